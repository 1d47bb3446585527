/*
 * Serializes one description value into a one-key JSON object in the constructor; getMessage then
 * returns that fixed text.
 */
package com.evdeto.jlpay.net.json.api;

import android.content.Context;

import org.json.JSONObject;

public class AreaEntity {
    String message = "";

    public AreaEntity(Context context, String descr) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("descr", descr);
        message = obj.toString();
    }

    public String getMessage() {
        return message;
    }
}
