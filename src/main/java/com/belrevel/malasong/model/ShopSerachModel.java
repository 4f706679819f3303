/*
 * Carries a found shop's id, name and shop_addprice as strings with getters only; the same three
 * names are columns in ShopCarModel.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;

/**
 * 按名称搜索到的商家
 */
public class ShopSerachModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String shop_id;
    private String shop_name;
    private String shop_addprice;

    public String getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getShop_addprice() {
        return shop_addprice;
    }
}
