/*
 * Looks up one top-level value in a JSON text. The private helper parses the string into an
 * org.json JSONObject and yields null when parsing fails. getValue turns every failure into an
 * empty string rather than null or an exception.
 */
package com.evdeto.jltpay.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析工具类
 */

public class JsonParseUtils {

    /**
     * 创建一个JSONObject
     *
     * @param jsonString
     * @return
      */
    private static JSONObject getJSONObject(String jsonString) {
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            jsonObj = null;
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * 获取Json值
     *
     * @param jsonString
     * @param key
     * @return
     */
    public static Object getValue(String jsonString, String key) {
        // A missing key, unparseable text and a lookup error all return "", so a caller cannot
        // tell them apart from a key whose stored value is "".
        JSONObject jsonObj = getJSONObject(jsonString);
        if (jsonObj != null) {
            try {
                if (jsonObj.has(key)) {
                    return jsonObj.get(key);
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }
}
