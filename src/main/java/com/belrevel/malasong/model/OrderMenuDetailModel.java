/*
 * Holds one ordered dish as id, name and price strings plus an int count num, which stays 0 until
 * setNum is called; being Serializable, it can be put in a Bundle.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;

/**
 * 订单中的一道菜品
 */
public class OrderMenuDetailModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private int num;
    private String name;
    private String price;

    public void setId(String id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
