package com.cylalix.bluetooth.manage.util;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the cylalix SDK's BluetoothStruct: a found device and its name.
 */
public class BluetoothStruct {
    private String name;
    private BluetoothDevice device;

    public String getName() {
        return name;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
