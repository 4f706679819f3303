/*
 * Maps one saved location to a row of the ORMLite table history_location, with each field marked
 * DatabaseField stored as a column. Coordinates and ids are kept as strings, and Serializable lets
 * a row be put in a Bundle or Intent extra. ORMLite builds rows through the implicit no-arg
 * constructor, so adding a constructor needs a no-arg one beside it.
 */
package com.belrevel.malasong.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 历史位置
 */
@DatabaseTable(tableName = "history_location")
public class HistoryLocationModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the database on insert; stays 0 on an object not yet created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String address;
    @DatabaseField
    private String address1;
    @DatabaseField
    private String lat;
    @DatabaseField
    private String lng;
    @DatabaseField
    private String city;
    @DatabaseField
    private String poiId;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }
}
