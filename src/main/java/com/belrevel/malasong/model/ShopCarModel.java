/*
 * Maps one dish in the cart to a row of the ORMLite table shop_car, with each DatabaseField stored
 * as a column. Each row pairs menu fields named as in ShopMenuResponseModel with shop fields named
 * as in ShopSerachModel, so a shop's details repeat on each of its dishes. ORMLite creates
 * instances through the implicit no-arg constructor, so any new constructor needs a no-arg one
 * kept beside it.
 */
package com.belrevel.malasong.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 购物车中的一道菜品, 连同所属商家的信息
 */
@DatabaseTable(tableName = "shop_car")
public class ShopCarModel {

    /**
     * Set by the database when a row is created; it is 0 on an object not yet saved, so it cannot
     * identify an unsaved dish.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Number of this dish in the cart; 0 until setBuy_count is called.
     */
    @DatabaseField
    private int buy_count;
    @DatabaseField
    private String distance;
    @DatabaseField
    private String group_name;
    @DatabaseField
    private String is_open;
    @DatabaseField
    private String menu_group_id;
    @DatabaseField
    private String menu_id;
    /**
     * Price kept as text, as in the menu model; parse it before any arithmetic.
     */
    @DatabaseField
    private String menu_price;
    @DatabaseField
    private String menu_title;
    @DatabaseField
    private String menu_unit;
    @DatabaseField
    private String shop_addprice;
    /**
     * Shop that owns this dish; rows with equal shop_id belong to the same shop.
     */
    @DatabaseField
    private String shop_id;
    @DatabaseField
    private String shop_name;
    @DatabaseField
    private String shop_pic;
    @DatabaseField
    private String shop_pic_small;

    public int getBuy_count() {
        return buy_count;
    }

    public void setBuy_count(int buy_count) {
        this.buy_count = buy_count;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public void setMenu_group_id(String menu_group_id) {
        this.menu_group_id = menu_group_id;
    }

    public String getMenu_id() {
        return menu_id;
    }

    public void setMenu_id(String menu_id) {
        this.menu_id = menu_id;
    }

    public String getMenu_price() {
        return menu_price;
    }

    public void setMenu_price(String menu_price) {
        this.menu_price = menu_price;
    }

    public String getMenu_title() {
        return menu_title;
    }

    public void setMenu_title(String menu_title) {
        this.menu_title = menu_title;
    }

    public String getMenu_unit() {
        return menu_unit;
    }

    public void setMenu_unit(String menu_unit) {
        this.menu_unit = menu_unit;
    }

    public String getShop_addprice() {
        return shop_addprice;
    }

    public void setShop_addprice(String shop_addprice) {
        this.shop_addprice = shop_addprice;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public void setShop_pic(String shop_pic) {
        this.shop_pic = shop_pic;
    }

    public void setShop_pic_small(String shop_pic_small) {
        this.shop_pic_small = shop_pic_small;
    }
}
