package com.jhl.jhlblueconn;

import android.content.Context;

/**
 * Stand-in for the JHL reader SDK's BluetoothCommmanager (DeviceType 10). No JHL reader can be
 * reached: connecting reports onBluetoothConectedFail, and the device commands report
 * onBluetoothDisconnected, as for a reader that is not connected.
 */
public class BluetoothCommmanager {
    private static BluetoothCommmanager instance;
    private BlueStateListenerCallback callback;

    private BluetoothCommmanager() {
    }

    public static synchronized BluetoothCommmanager getInstance(Context context, BlueStateListenerCallback callback) {
        if (instance == null) {
            instance = new BluetoothCommmanager();
        }
        instance.callback = callback;
        return instance;
    }

    public void ConnectDevice(String mac) {
        callback.onBluetoothConectedFail();
    }

    public void GetDeviceInfo() {
        callback.onBluetoothDisconnected();
    }

    public void MagnCard(long timeoutMs, long amountCents, int mode) {
        callback.onBluetoothDisconnected();
    }

    /** The PIN goes to the reader; with none connected nothing answers. */
    public static void InputPassword(String pin, int length) {
    }

    public void GetMac(byte[] data) {
        callback.onBluetoothDisconnected();
    }

    public void DisConnectBlueDevice() {
    }

    public void closeResource() {
    }
}
