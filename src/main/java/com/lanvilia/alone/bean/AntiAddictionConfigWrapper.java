/*
 * Gson target for the login configuration reply: fields are filled by reflection, so their names
 * must match the JSON keys, and a reply without data leaves getData null.
 */
package com.lanvilia.alone.bean;

/**
 * The game's login configuration JSON: {"data": {"loginPicPath": ..., "wIndex": ...}}.
 */
public class AntiAddictionConfigWrapper {

    public static class Data {
        private String loginPicPath;
        private String wIndex;

        public String getLoginPicPath() {
            return loginPicPath;
        }

        public String getwIndex() {
            return wIndex;
        }
    }

    private Data data;

    public Data getData() {
        return data;
    }
}
