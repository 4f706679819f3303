/*
 * Pairs a response code, which has no getter, with a UserModel read through getMsg; both classes
 * are Serializable and can be put in a Bundle.
 */
package com.belrevel.malasong.model;

import java.io.Serializable;

/**
 * 登录/注册返回: code 与用户信息 msg
 */
public class UserLoginResponseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;
    private UserModel msg;

    public UserModel getMsg() {
        return msg;
    }

    /**
     * Static nested, so it needs no enclosing instance; the id, mobile and name are strings with
     * getters only.
     */
    public static class UserModel implements Serializable {
        private static final long serialVersionUID = 1L;

        private String user_id;
        private String user_mobile;
        private String user_name;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_mobile() {
            return user_mobile;
        }

        public String getUser_name() {
            return user_name;
        }
    }
}
