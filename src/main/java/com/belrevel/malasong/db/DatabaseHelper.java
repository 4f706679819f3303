/*
 * Opens the local SQLite database through OrmLite, creating the cart and location-history tables
 * on first use, and hands out a cached DAO for cart rows.
 */
package com.belrevel.malasong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belrevel.malasong.model.HistoryLocationModel;
import com.belrevel.malasong.model.ShopCarModel;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库: 购物车与历史位置
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "malasong.db";
    private static final int DATABASE_VERSION = 1;

    private Dao<ShopCarModel, Integer> shopCarDao;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // onCreate runs only when the database file does not exist yet, so both tables are
            // created together here.
            TableUtils.createTable(connectionSource, ShopCarModel.class);
            TableUtils.createTable(connectionSource, HistoryLocationModel.class);
        } catch (SQLException e) {
            // onCreate cannot throw SQLException, so the failure is rethrown unchecked and the
            // database opening stops.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
    }

    public Dao<ShopCarModel, Integer> getShopCarDao() throws SQLException {
        // The DAO is looked up once per helper and then reused; the history table has no accessor
        // here.
        if (shopCarDao == null) {
            shopCarDao = getDao(ShopCarModel.class);
        }
        return shopCarDao;
    }
}
