/*
 * Describes one dish on a shop's menu with six string fields and getters only; the same six names
 * appear as columns in ShopCarModel, which adds a count and shop details.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;

/**
 * 商家菜单中的一道菜品
 */
public class ShopMenuResponseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String menu_id;
    private String menu_title;
    private String menu_price;
    private String menu_unit;
    private String menu_group_id;
    private String group_name;

    public String getMenu_id() {
        return menu_id;
    }

    public String getMenu_title() {
        return menu_title;
    }

    public String getMenu_price() {
        return menu_price;
    }

    public String getMenu_unit() {
        return menu_unit;
    }

    public String getMenu_group_id() {
        return menu_group_id;
    }

    public String getGroup_name() {
        return group_name;
    }
}
