/*
 * Asks the user to turn Bluetooth on when the given adapter is off, and does nothing when it is
 * already on.
 */
package com.evdeto.jltpay.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * 蓝牙开关
 */
public class BluetoothMannager {

    /**
     * 蓝牙未开启时请求用户开启
     */
    public static void startBluetooth(BluetoothAdapter adapter, Activity activity) {
        if (!adapter.isEnabled()) {
            // The request is started with startActivity rather than for a result, so the caller
            // learns nothing of the user's choice and must check isEnabled again.
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }
}
