package com.evrobex.mitebex.model;

/**
 * An EventBus message: what happened (key) and its value (obj).
 */
public class EventMsg {
    private final String key;
    private final Object obj;

    public EventMsg(String key, Object obj) {
        this.key = key;
        this.obj = obj;
    }

    public String getKey() {
        return key;
    }

    public Object getObj() {
        return obj;
    }
}
