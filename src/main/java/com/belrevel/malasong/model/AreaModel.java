/*
 * Models one area as an id, a name and a list of child areas, so provinces and their cities form a
 * tree.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 区域: 省及其下属的市, 没有下属时 child 为空列表
 */
public class AreaModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String area_id;
    private String area_name;
    private List<AreaModel> child;

    public String getArea_id() {
        return area_id;
    }

    public String getArea_name() {
        return area_name;
    }

    public List<AreaModel> getChild() {
        // Created on first call, so callers never get null; the returned list is the stored one,
        // so adding to it changes this area.
        if (child == null) {
            child = new ArrayList<AreaModel>();
        }
        return child;
    }
}
