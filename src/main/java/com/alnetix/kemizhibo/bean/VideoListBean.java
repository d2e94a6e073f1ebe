/*
 * Holds one kpoint's play addresses parsed from JSON, one string per quality key. The field names
 * must match the reply's keys exactly, upper case included. PageVideoActivity plays only DEFAULT.
 */
package com.alnetix.kemizhibo.bean;

/**
 * The play addresses of a kpoint, one per quality.
 */
public class VideoListBean {
    private ContentBean content;

    public ContentBean getContent() {
        return content;
    }

    public static class ContentBean {
        private String DEFAULT;
        private String LD;
        private String SD;
        private String HD;

        public String getDEFAULT() {
            return DEFAULT;
        }

        public String getLD() {
            return LD;
        }

        public String getSD() {
            return SD;
        }

        public String getHD() {
            return HD;
        }
    }
}
