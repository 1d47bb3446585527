/*
 * Process-wide key-value store for passing objects between screens; both methods lock on the
 * class, so threads see consistent entries.
 */
package com.evdeto.jltpay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内的会话数据（界面间传递对象）
 */
public class DataSession {

    /**
     * Entries stay until their key is overwritten; storing null keeps the key, and get then
     * returns null, just as it does for an absent key.
     */
    private static final Map<String, Object> DATA = new HashMap<String, Object>();

    public static synchronized void Set(String key, Object value) {
        DATA.put(key, value);
    }

    public static synchronized Object get(String key) {
        return DATA.get(key);
    }
}
