/*
 * Pairs a String code with one MenuOrderResponseModel in msg; readers must check msg for null
 * before using it, since it is null until setMsg runs.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;

public class MenuOrderResponseMsgModel implements Serializable {
    private static final long serialVersionUID = -400774283507403423L;

    private String code;
    private MenuOrderResponseModel msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public MenuOrderResponseModel getMsg() {
        return msg;
    }

    public void setMsg(MenuOrderResponseModel msg) {
        this.msg = msg;
    }
}
