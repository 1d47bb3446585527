/*
 * Pairs merchant information with its signature in a two-key JSON object, serialized once in the
 * constructor and returned by getMessage.
 */
package com.evdeto.jlpay.net.json.api;

import org.json.JSONObject;

public class MchtInfoQueryEntity {

    String message = "";

    public MchtInfoQueryEntity(String mchtInf, String sign) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("mchtInf", mchtInf);
        obj.put("sign", sign);
        message = obj.toString();
    }

    public String getMessage() {
        return message;
    }

}
