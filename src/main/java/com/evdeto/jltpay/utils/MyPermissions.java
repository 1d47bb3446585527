/*
 * Names the dangerous permissions requested at run time, so that callers pass the same constants
 * to PermissionUtils.
 */
package com.evdeto.jltpay.utils;

import android.Manifest;

/**
 * 运行时申请的权限
 */
public class MyPermissions {
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /** 蓝牙扫描需要定位权限 */
    public static final String BLE = Manifest.permission.ACCESS_FINE_LOCATION;
}
