/*
 * Run-time permission helpers. checkPermissions either confirms that every permission is held or
 * requests the missing ones; verifyPermissions judges the results delivered to the activity's
 * onRequestPermissionsResult; and startAppSettings opens this app's settings page for permissions
 * the user has refused.
 */
package com.evdeto.jltpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查
 */
public class PermissionUtils {

    /**
     * checkPermissions calls this synchronously, and only when nothing needs requesting; after a
     * request, the activity must check the results itself.
     */
    public interface OnPermissionsPass {
        void onPermissionsPass();
    }

    /** 全部已授权则回调 onPermissionsPass()，否则申请未授权的权限（结果回到 onRequestPermissionsResult） */
    public static void checkPermissions(Activity activity, int requestCode,
                                        OnPermissionsPass callback, String... permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            // Activity.checkSelfPermission and requestPermissions exist only from API 23, so
            // callers must run at that level or higher.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When no permissions are passed, the list is empty and the callback fires at once.
        if (denied.isEmpty()) {
            callback.onPermissionsPass();
        } else {
            activity.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    /** 全部授权返回 true */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result array counts as refused, e.g. when the request dialog was interrupted.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** 打开本应用的设置页 */
    public static void startAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
