/*
 * Pairs a String code with a list of ShopMenuResponseModel entries in msg, the same
 * code-plus-payload shape as the other response wrappers.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;
import java.util.List;

public class ShopMenuResponseMsgModel implements Serializable {

    /**
     * This serialVersionUID of 1L is set by hand; changing it breaks the reading of earlier
     * serialized copies.
     */
    private static final long serialVersionUID = 1L;

    private String code;
    private List<ShopMenuResponseModel> msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ShopMenuResponseModel> getMsg() {
        return msg;
    }

    public void setMsg(List<ShopMenuResponseModel> msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ShopMenuResponseMsgModel [code=" + code + ", msg=" + msg + "]";
    }
}
