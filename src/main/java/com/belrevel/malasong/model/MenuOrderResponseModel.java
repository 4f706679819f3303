/*
 * Serializable holder for two Strings, order and payid, which both stay null until set;
 * MenuOrderResponseMsgModel carries one of these as its msg payload.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;

public class MenuOrderResponseModel implements Serializable {
    private static final long serialVersionUID = -5473549210987074421L;

    private String order;
    private String payid;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getPayid() {
        return payid;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }
}
