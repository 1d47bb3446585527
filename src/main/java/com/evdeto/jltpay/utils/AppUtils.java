/*
 * Hands an apk file to the system package installer through a content URI from the app's
 * FileProvider.
 */
package com.evdeto.jltpay.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 应用安装
 */
public class AppUtils {

    /** 打开系统安装界面安装 apk */
    public static void installNormal(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // getUriForFile needs a FileProvider registered under this authority whose configured
        // paths include apkPath; otherwise it throws IllegalArgumentException.
        Uri apk = FileProvider.getUriForFile(context, "com.evdeto.jltpay.fileprovider", new File(apkPath));
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        // NEW_TASK allows the start from a non-Activity context, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
