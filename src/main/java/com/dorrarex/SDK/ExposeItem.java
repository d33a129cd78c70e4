/*
 * Serializable record of a stored expose entry: a token and the raw JSON of the item. fromMap
 * builds one from a database row map, leaving a field null when its key is absent; a present value
 * that is not a String throws ClassCastException.
 */
package com.dorrarex.SDK;

import java.io.Serializable;
import java.util.HashMap;

public class ExposeItem implements Serializable {

    private static final long serialVersionUID = -1788300747228623259L;
    private String token;
    private String exposeItemJson;

    public static ExposeItem fromMap(HashMap map) {
        ExposeItem item = new ExposeItem();
        if (map.containsKey("token")) {
            item.setToken((String) map.get("token"));
        }
        if (map.containsKey("exposeitem_json")) {
            item.setExposeItemJson((String) map.get("exposeitem_json"));
        }

        return item;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExposeItemJson() {
        return exposeItemJson;
    }

    public void setExposeItemJson(String event) {
        this.exposeItemJson = event;
    }
}
