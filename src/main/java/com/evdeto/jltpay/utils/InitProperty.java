/*
 * Seeds the ISO 8583 counters in SharedPreferences once, guarded by the initISO8583 flag.
 */
package com.evdeto.jltpay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 首次运行（或清除账户数据后）初始化 8583 参数：流水号、批次号
 */
public class InitProperty {

    public static void initSharePProperty(Context context, SharedPreferences sharep,
                                          SharedPreferences.Editor editor) {
        // Runs only while the flag is empty; once it holds "1", later calls leave the stored
        // TraceNo and NowBatchNum untouched.
        if (!Utils.isNotEmpty(sharep.getString("initISO8583", ""))) {
            editor.putString("TraceNo", "000000");
            editor.putString("NowBatchNum", "000001");
            editor.putString("initISO8583", "1");
            // commit writes synchronously, so the values are stored before the method returns.
            editor.commit();
        }
    }
}
