/*
 * Maps the float menu answer: code, message and a list of entries, each naming a menu item and a
 * red-dot flag.
 */
package com.cs.csgamesdk.http.bean;

import java.util.List;

/**
 * The float menu's entries (/v2/sdk/menu): each with its name and whether it shows a red dot ("1").
 */
public class CSMenuBean {
    private int code;
    private String msg;
    private List<FloatMenuData> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<FloatMenuData> getData() {
        return data;
    }

    public void setData(List<FloatMenuData> data) {
        this.data = data;
    }

    public static class FloatMenuData {
        private String name;
        /**
         * A string, not a boolean: the value "1" marks a dot, so it has to be compared as text,
         * e.g. "1".equals(getShowRedPoint()).
         */
        private String showRedPoint;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getShowRedPoint() {
            return showRedPoint;
        }

        public void setShowRedPoint(String showRedPoint) {
            this.showRedPoint = showRedPoint;
        }
    }
}
