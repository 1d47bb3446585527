/*
 * Builds signed JSON for a merchant trade and its pictures, read back through getMessage.
 */
package com.evdeto.jlpay.net.json.api;

import com.evdeto.jltpay.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class DispatchEntity {
    String message = "";

    public DispatchEntity(String mchtNO, String retrivlRef, String tradeTime,
                          List<String> list, String sign) throws Exception {
        JSONObject obj = new JSONObject();

        obj.put("mchtNo", mchtNO);
        obj.put("tradeTime", tradeTime);
        obj.put("retrivlRef", retrivlRef);
        // picCount is list.size(), and the entries go under pic_1 up to pic_N: two entries give
        // pic_1 and pic_2, an empty list gives only picCount 0, and a null list throws.
        obj.put("picCount", list.size());
        for (int i = 0; i < list.size(); i++) {
            obj.put("pic_" + (i + 1), list.get(i));
            Utils.LogShow("pic_" + (i + 1), list.get(i) + "");
        }
        obj.put("sign", sign);

        message = obj.toString();

        Utils.LogShow("json msg", message);
    }

    public String getMessage() {
        return message;
    }
}
