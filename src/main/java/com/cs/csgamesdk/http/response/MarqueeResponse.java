/*
 * Maps the marquee answer: a code plus a data object holding the message text and its font colour.
 */
package com.cs.csgamesdk.http.response;

/**
 * The login box's marquee (/v2/sdk/loginMarquee): its message and font colour ("red").
 */
public class MarqueeResponse {
    private int code;
    private Marquee data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Marquee getData() {
        return data;
    }

    public void setData(Marquee data) {
        this.data = data;
    }

    public static class Marquee {
        private String message;
        /**
         * Colour is kept as text such as "red"; turning it into a colour value is left to the
         * reader.
         */
        private String fontColor;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getFontColor() {
            return fontColor;
        }

        public void setFontColor(String fontColor) {
            this.fontColor = fontColor;
        }
    }
}
