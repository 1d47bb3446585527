/*
 * Builds an object of clazz from a JSON string by reflection, copying each declared non-static
 * field whose name is a non-null key in the JSON.
 */
package com.evdeto.jltpay.utils;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * json 转实体（按字段名赋值）
 */
public class JsonUtils {

    /** 失败返回 null */
    public static <T> T serializeObject(String json, Class<T> clazz) {
        try {
            JSONObject obj = new JSONObject(json);
            // newInstance needs an accessible no-argument constructor; without one, the call
            // returns null.
            T t = clazz.newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                // Only fields declared on clazz itself are set; inherited fields keep their
                // defaults, as do fields whose keys are absent or JSON null.
                if (Modifier.isStatic(field.getModifiers()) || !obj.has(field.getName())
                        || obj.isNull(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                Object value = obj.get(field.getName());
                // String fields take the value's text, so JSON 12 becomes "12". Other fields get
                // the raw value, and a type that cannot accept it, such as an int field given a
                // JSON string, makes the whole call return null.
                field.set(t, field.getType() == String.class ? String.valueOf(value) : value);
            }
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
