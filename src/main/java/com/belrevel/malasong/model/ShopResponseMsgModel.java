/*
 * Pairs a String code with a single ShopResponseModel in msg. toString prints both, using that
 * model's own toString for msg, and prints null for either one left unset.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;

public class ShopResponseMsgModel implements Serializable {
    private static final long serialVersionUID = -6971671361436896945L;

    private String code;
    private ShopResponseModel msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ShopResponseModel getMsg() {
        return msg;
    }

    public void setMsg(ShopResponseModel msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ShopResponseMsgModel [code=" + code + ", msg=" + msg + "]";
    }
}
