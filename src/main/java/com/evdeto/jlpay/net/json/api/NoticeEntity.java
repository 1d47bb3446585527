/*
 * Builds JSON holding the merchant number and a fixed type of "query", returned unchanged by
 * getMessage.
 */
package com.evdeto.jlpay.net.json.api;

import org.json.JSONObject;

public class NoticeEntity {

    String message = "";

    public NoticeEntity(String mchtNO) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("mchtNo", mchtNO);
        obj.put("type", "query");

        message = obj.toString();
    }

    public String getMessage() {
        return message;
    }
}
