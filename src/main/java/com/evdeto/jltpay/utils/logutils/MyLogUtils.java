/*
 * Records exceptions for crash logging. sendBoardCast logs the exception and broadcasts it as an
 * intent extra to MyExceptionLogBoardCast. collectDeviceInfo fills the shared static map with the
 * package version and each declared Build field. saveCrashInfo2File then writes that map, followed
 * by the stack trace, to a timestamped file. Call collectDeviceInfo first, or the file holds only
 * the trace.
 */
package com.evdeto.jltpay.utils.logutils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jltpay.utils.Utils;
import com.evdeto.jltpay.utils.boardcastutils.MyExceptionLogBoardCast;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 异常日志：发广播给 MyExceptionLogBoardCast，由其收集设备信息并写入日志文件
 */
public class MyLogUtils {

    private static final String TAG = "MyLogUtils";
    /**
     * Insertion order is kept, so the file lists the version entries before the Build fields;
     * collecting again overwrites by key instead of duplicating.
     */
    private static final Map<String, String> infos = new LinkedHashMap<String, String>();

    /** 把异常交给 MyExceptionLogBoardCast 记录 */
    public static void sendBoardCast(Context context, Exception e) {
        Log.e(TAG, "exception", e);
        Intent intent = new Intent(context, MyExceptionLogBoardCast.class);
        // Exception is Serializable, so it travels through the putExtra Serializable overload.
        intent.putExtra("exception", e);
        context.sendBroadcast(intent);
    }

    /** 收集版本和设备信息 */
    public static void collectDeviceInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            infos.put("versionName", String.valueOf(pi.versionName));
            infos.put("versionCode", String.valueOf(pi.versionCode));
        } catch (Exception e) {
            Log.e(TAG, "collect package info", e);
        }
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                // Null is passed as the receiver because Build's fields are read as statics; a
                // field that fails is logged and skipped.
                infos.put(field.getName(), String.valueOf(field.get(null)));
            } catch (Exception e) {
                Log.e(TAG, "collect build info", e);
            }
        }
    }

    /** 设备信息和异常堆栈写入 JLPAY_PATH 下的 crash-时间.log */
    public static void saveCrashInfo2File(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        sb.append(writer.toString());
        // The timestamp has one-second precision: two crashes in the same second share a name, and
        // the later write replaces the earlier file.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // JLPAY_PATH is concatenated directly, so it must end with a separator.
        String fileName = FinalConstant.JLPAY_PATH + "crash-" + time + ".log";
        try {
            Utils.setOutputDir(FinalConstant.JLPAY_PATH);
            FileOutputStream fos = new FileOutputStream(fileName);
            try {
                fos.write(sb.toString().getBytes("UTF-8"));
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // Any failure to write is only logged, so the caller never sees an exception.
            Log.e(TAG, "write crash file", e);
        }
    }
}
