package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothAdapter;

/**
 * Stand-in for the cylalix SDK's BlueToothConfig: the Bluetooth transport's state and settings.
 * The stand-in transport never connects, so BT_CONN_STATE stays false.
 */
public class BlueToothConfig {
    public static boolean BT_CONN_STATE = false;
    private static String targetDeviceType;

    public static void cancelDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    /** The reader model the connection is set up for. */
    public static void setTargetDeviceType(String type) {
        targetDeviceType = type;
    }
}
