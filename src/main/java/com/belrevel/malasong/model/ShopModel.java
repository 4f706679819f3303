/*
 * Serializable bean for one shop, with eight String fields, each with a plain getter and setter,
 * and a toString that lists all of them. Flags and measures such as is_open, distance,
 * shop_addprice and arrivedelay are kept as text, so any test or arithmetic on them needs parsing
 * by the caller. Every field is null until it is set.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;

public class ShopModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String shop_id;
    private String shop_name;
    private String shop_pic_small;
    private String shop_pic;
    private String shop_addprice;
    private String distance;
    private String is_open;
    private String arrivedelay;

    /**
     * Public no-argument constructor; it only calls Object's constructor and leaves all fields
     * null, so an instance holds data only after its setters have run.
     */
    public ShopModel() {
        super();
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

    public String getShop_pic_small() {
        return shop_pic_small;
    }

    public void setShop_pic_small(String shop_pic_small) {
        this.shop_pic_small = shop_pic_small;
    }

    public String getShop_pic() {
        return shop_pic;
    }

    public void setShop_pic(String shop_pic) {
        this.shop_pic = shop_pic;
    }

    public String getShop_addprice() {
        return shop_addprice;
    }

    public void setShop_addprice(String shop_addprice) {
        this.shop_addprice = shop_addprice;
    }


    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIs_open() {
        return is_open;
    }

    public void setIs_open(String is_open) {
        this.is_open = is_open;
    }

    public String getArrivedelay() {
        return arrivedelay;
    }

    public void setArrivedelay(String arrivedelay) {
        this.arrivedelay = arrivedelay;
    }

    /**
     * Concatenates all eight fields in declaration order, and any unset field appears as the text
     * null.
     */
    @Override
    public String toString() {
        return "ShopModel [shop_id=" + shop_id + ", shop_name=" + shop_name
                + ", shop_pic_small=" + shop_pic_small + ", shop_pic="
                + shop_pic + ", shop_addprice=" + shop_addprice
                + ", distance=" + distance + ", is_open=" + is_open
                + ", arrivedelay=" + arrivedelay + "]";
    }


}
