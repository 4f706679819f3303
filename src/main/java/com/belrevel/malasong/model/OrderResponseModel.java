/*
 * Serializable bean for one order record, with twelve String fields and a list of
 * OrderMenuDetailModel entries in menu. The accessors only read or assign each field. Totals,
 * times and ids are kept as text, so any arithmetic or sorting on them needs explicit parsing by
 * the caller. OrderResponseMsgModel holds a list of these as its msg payload.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;
import java.util.List;

public class OrderResponseModel implements Serializable {
    private static final long serialVersionUID = -2318253651144996534L;

    private String order_id;
    private String order_state;
    private String order_name;
    private String order_sex;
    private String order_mobile;
    private String order_arrive;
    private String order_time;
    private String order_total;
    private String order_addprice;
    private String order_ids;
    /**
     * Holds whatever list reference setMenu received; it is null until set, so iterate over it
     * only after a null check.
     */
    private List<OrderMenuDetailModel> menu;
    private String order_louhao1;
    private String order_area;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_state() {
        return order_state;
    }

    public void setOrder_state(String order_state) {
        this.order_state = order_state;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public String getOrder_sex() {
        return order_sex;
    }

    public void setOrder_sex(String order_sex) {
        this.order_sex = order_sex;
    }

    public String getOrder_mobile() {
        return order_mobile;
    }

    public void setOrder_mobile(String order_mobile) {
        this.order_mobile = order_mobile;
    }

    public String getOrder_arrive() {
        return order_arrive;
    }

    public void setOrder_arrive(String order_arrive) {
        this.order_arrive = order_arrive;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getOrder_total() {
        return order_total;
    }

    public void setOrder_total(String order_total) {
        this.order_total = order_total;
    }

    public String getOrder_addprice() {
        return order_addprice;
    }

    public void setOrder_addprice(String order_addprice) {
        this.order_addprice = order_addprice;
    }

    public String getOrder_ids() {
        return order_ids;
    }

    public void setOrder_ids(String order_ids) {
        this.order_ids = order_ids;
    }

    public List<OrderMenuDetailModel> getMenu() {
        return menu;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes made through the caller's
     * reference or through getMenu show up in this object.
     */
    public void setMenu(List<OrderMenuDetailModel> menu) {
        this.menu = menu;
    }

    /**
     * Builds a debug string by plain concatenation. Null fields print as the text null, and menu
     * is rendered by List.toString, which calls toString on each element.
     */
    @Override
    public String toString() {
        return "OrderResponseModel [order_id=" + order_id + ", order_state="
                + order_state + ", order_name=" + order_name + ", order_sex="
                + order_sex + ", order_mobile=" + order_mobile
                + ", order_arrive=" + order_arrive + ", order_time="
                + order_time + ", order_total=" + order_total
                + ", order_addprice=" + order_addprice + ", order_ids="
                + order_ids + ", menu=" + menu + "]";
    }

    /**
     * order_louhao1 and order_area are absent from the toString output above; a field added here
     * shows in that output only once it is also concatenated there.
     */
    public String getOrder_louhao1() {
        return order_louhao1;
    }

    public void setOrder_louhao1(String order_louhao1) {
        this.order_louhao1 = order_louhao1;
    }

    public String getOrder_area() {
        return order_area;
    }

    public void setOrder_area(String order_area) {
        this.order_area = order_area;
    }
}
