package com.alnetix.kemizhibo.bean;

/**
 * An EventBus event; code Contents.CODE_UPDATE_DAYMINUTE asks the home page to reload.
 */
public class EvenMessageBean {
    private String message;
    private int code;

    public EvenMessageBean(String message, int code) {
        this.message = message;
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
