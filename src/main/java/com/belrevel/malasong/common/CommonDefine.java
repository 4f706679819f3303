/*
 * Maps each filter label to the value sent for it in shop queries: taste codes, sort keys and
 * offer codes.
 */
package com.belrevel.malasong.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 商家列表筛选: 弹出框中的选项文字 -> 请求参数
 */
public class CommonDefine {
    /** 口味 */
    public static final Map<String, String> SHOP_TASTES_DATA = new LinkedHashMap<String, String>();
    /** 排序 */
    public static final Map<String, String> SHOP_ORDER = new LinkedHashMap<String, String>();
    /** 优惠 */
    public static final Map<String, String> SHOP_SPECIAL_OFFER = new LinkedHashMap<String, String>();

    static {
        // LinkedHashMap keeps insertion order, so iterating a map gives the labels in the order
        // they are put here, with the all-option first where the map has one.
        SHOP_TASTES_DATA.put("全部口味", "0");
        SHOP_TASTES_DATA.put("川菜", "1");
        SHOP_TASTES_DATA.put("湘菜", "2");
        SHOP_TASTES_DATA.put("粤菜", "3");
        SHOP_TASTES_DATA.put("快餐", "4");

        SHOP_ORDER.put("距离", "distance");
        SHOP_ORDER.put("送餐速度", "arrivedelay");
        SHOP_ORDER.put("配送费", "addprice");

        SHOP_SPECIAL_OFFER.put("全部餐厅", "0");
        SHOP_SPECIAL_OFFER.put("新店开业", "1");
        SHOP_SPECIAL_OFFER.put("优惠活动", "2");
    }
}
