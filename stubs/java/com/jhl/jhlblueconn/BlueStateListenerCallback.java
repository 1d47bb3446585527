package com.jhl.jhlblueconn;

import com.jhl.bluetooth.ibridge.BluetoothIBridgeDevice;

import java.util.ArrayList;
import java.util.Map;

/**
 * Stand-in for the JHL reader SDK's BlueStateListenerCallback: the callbacks that
 * BluetoothCommmanager makes to the app (DeviceType 10).
 */
public interface BlueStateListenerCallback {
    void onBluetoothIng();

    void onBluetoothConected();

    void onBluetoothConectedFail();

    void onBluetoothDisconnected();

    void onBluetoothPowerOn();

    void onBluetoothPowerOff();

    void onScanTimeout();

    void onDeviceFound(ArrayList<BluetoothIBridgeDevice> devices);

    void onDeviceInfo(Map<String, String> info);

    void onDetectIC();

    void swipCardSucess(String cardInfo);

    void getMacSucess(String mac);

    void onLoadMasterKeySucc(Boolean ok);

    void onLoadWorkKeySucc(Boolean ok);
}
