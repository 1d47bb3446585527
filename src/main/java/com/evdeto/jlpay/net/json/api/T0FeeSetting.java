/*
 * Builds JSON holding only the merchant number, passes it to Utils.LogShow under the tag "login",
 * and returns it through getMessage.
 */
package com.evdeto.jlpay.net.json.api;

import android.content.Context;

import com.evdeto.jltpay.utils.Utils;

import org.json.JSONObject;

public class T0FeeSetting {
    private static String sysFlag = "1";
    String message = "";

    /**
     * @param mchtNo
     *            商户号
     */
    public T0FeeSetting(Context context, String mchtNo) throws Exception {

        JSONObject obj = new JSONObject();
        // A null mchtNo yields {}, since org.json's put removes null-valued keys.
        obj.put("mchtNo", mchtNo);
        message = obj.toString();

        Utils.LogShow("login", message + "");
    }

    public String getMessage() {
        return message;
    }

}
