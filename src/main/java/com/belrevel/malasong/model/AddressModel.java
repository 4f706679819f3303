/*
 * Serializable bean describing one address record as twelve String fields, each read and written
 * only through its own getter and setter, with no validation, trimming or conversion. Every field
 * starts as null and stays null until its setter runs, and the setters accept null as well. Ids,
 * phone numbers and the sex value are all held as text, so a caller that needs a number or a fixed
 * set of values must parse and check it itself.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;

public class AddressModel implements Serializable {
    /**
     * Java serialization compares this value when reading a stored instance, so changing it makes
     * earlier serialized copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = 6463434324013234681L;

    private String info_tel;
    private String info_mobile;
    private String info_sex;
    private String info_louhao1;
    /**
     * The identifier is held as a String, so comparisons must use equals rather than ==.
     */
    private String info_id;
    private String info_area_id;
    private String info_company;
    private String info_name;
    private String info_telext;
    private String info_area_allid;
    private String info_depart;
    private String info_area;

    public String getInfo_tel() {
        return info_tel;
    }

    public void setInfo_tel(String info_tel) {
        this.info_tel = info_tel;
    }

    public String getInfo_mobile() {
        return info_mobile;
    }

    public void setInfo_mobile(String info_mobile) {
        this.info_mobile = info_mobile;
    }

    public String getInfo_sex() {
        return info_sex;
    }

    public void setInfo_sex(String info_sex) {
        this.info_sex = info_sex;
    }

    public String getInfo_louhao1() {
        return info_louhao1;
    }

    public void setInfo_louhao1(String info_louhao1) {
        this.info_louhao1 = info_louhao1;
    }

    public String getInfo_id() {
        return info_id;
    }

    public void setInfo_id(String info_id) {
        this.info_id = info_id;
    }

    public String getInfo_area_id() {
        return info_area_id;
    }

    public void setInfo_area_id(String info_area_id) {
        this.info_area_id = info_area_id;
    }

    public String getInfo_company() {
        return info_company;
    }

    public void setInfo_company(String info_company) {
        this.info_company = info_company;
    }

    public String getInfo_name() {
        return info_name;
    }

    public void setInfo_name(String info_name) {
        this.info_name = info_name;
    }

    public String getInfo_telext() {
        return info_telext;
    }

    public void setInfo_telext(String info_telext) {
        this.info_telext = info_telext;
    }

    public String getInfo_area_allid() {
        return info_area_allid;
    }

    public void setInfo_area_allid(String info_area_allid) {
        this.info_area_allid = info_area_allid;
    }

    public String getInfo_depart() {
        return info_depart;
    }

    public void setInfo_depart(String info_depart) {
        this.info_depart = info_depart;
    }

    public String getInfo_area() {
        return info_area;
    }

    public void setInfo_area(String info_area) {
        this.info_area = info_area;
    }
}
