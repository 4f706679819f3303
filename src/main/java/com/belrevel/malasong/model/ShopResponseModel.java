/*
 * Because count covers all matches and shops holds only this page, count can exceed shops.size();
 * shops is null if never set.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商家列表的一页: count 为全部符合条件的商家数
 */
public class ShopResponseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private List<ShopModel> shops;

    public int getCount() {
        return count;
    }

    public List<ShopModel> getShops() {
        return shops;
    }
}
