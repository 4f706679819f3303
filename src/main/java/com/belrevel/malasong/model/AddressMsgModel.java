/*
 * Wraps a response holding a code and a list of AddressModel entries; only the list is exposed,
 * and getMsg returns null if it was never set.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;
import java.util.List;

public class AddressMsgModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private List<AddressModel> msg;

    public List<AddressModel> getMsg() {
        return msg;
    }
}
