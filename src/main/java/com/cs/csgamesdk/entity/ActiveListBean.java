/*
 * Maps the activity list answer from JSON: a code and a data wrapper whose list holds one
 * ActiveItem per activity. No method here reads or checks the values.
 */
package com.cs.csgamesdk.entity;

import java.util.List;

/**
 * The game's activities (/v2/sdk/activity): each with its id, how it is pushed ("1", "2", "3") and
 * how many times.
 */
public class ActiveListBean {
    /**
     * Only stored here; whoever reads the answer decides whether the value means success.
     */
    private int code;
    private ActiveData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ActiveData getData() {
        return data;
    }

    public void setData(ActiveData data) {
        this.data = data;
    }

    public static class ActiveData {
        private List<ActiveItem> list;

        public List<ActiveItem> getList() {
            return list;
        }

        public void setList(List<ActiveItem> list) {
            this.list = list;
        }
    }

    public static class ActiveItem {
        private int id;
        /**
         * Text rather than a number, so callers compare it with "1", "2" or "3" as strings.
         */
        private String pushType;
        /**
         * Also text: it must be parsed before it can be counted down or compared.
         */
        private String pushNum;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPushType() {
            return pushType;
        }

        public void setPushType(String pushType) {
            this.pushType = pushType;
        }

        public String getPushNum() {
            return pushNum;
        }

        public void setPushNum(String pushNum) {
            this.pushNum = pushNum;
        }
    }
}
