/*
 * Builds a map of field names to text from a JSON object, turning every top-level value into its
 * string form and reporting bad JSON as a SAXException rather than a JSONException.
 */
package com.evdeto.jlpay.net.json;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;

/**
 * 把请求 json（一层对象）转成 字段名-字符串值 的表；"NoParams" 表示无参数
 */
public class Jsonparse {

    public HashMap<String, String> parse(String json) throws SAXException, ParserConfigurationException {
        HashMap<String, String> map = new HashMap<String, String>();
        // Checked before parsing because this marker is not JSON and would fail in the JSONObject
        // constructor.
        if ("NoParams".equals(json)) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested values are not flattened: {"a":1,"b":{"c":2}} gives a="1" and
                // b="{"c":2}".
                map.put(key, obj.get(key).toString());
            }
        } catch (JSONException e) {
            // Keeps the declared exception types, with the JSON error kept as the cause.
            throw new SAXException(e);
        }
        return map;
    }
}
