/*
 * Wraps a String code with a list of OrderResponseModel entries in msg; msg is null until setMsg
 * runs and then holds exactly the list reference passed in.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;
import java.util.List;

public class OrderResponseMsgModel implements Serializable {
    private static final long serialVersionUID = -4500462655061641762L;

    private String code;
    private List<OrderResponseModel> msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<OrderResponseModel> getMsg() {
        return msg;
    }

    public void setMsg(List<OrderResponseModel> msg) {
        this.msg = msg;
    }

    /**
     * Prints msg through List.toString, so each order's own toString is included.
     */
    @Override
    public String toString() {
        return "OrderResponseMsgModel [code=" + code + ", msg=" + msg + "]";
    }
}
