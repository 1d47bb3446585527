/*
 * Handles a broadcast carrying a Throwable in its "exception" extra and passes it to MyLogUtils,
 * which first collects device information and then writes the crash details to a file.
 */
package com.evdeto.jltpay.utils.boardcastutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdeto.jltpay.utils.logutils.MyLogUtils;

/**
 * 应用异常日志广播处理
 */

public class MyExceptionLogBoardCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MyLogUtils.collectDeviceInfo(context);
        MyLogUtils.saveCrashInfo2File((Throwable) intent.getSerializableExtra("exception"));
    }
}
