package com.jhl.bluetooth.ibridge;

/**
 * Stand-in for the JHL reader SDK's BluetoothIBridgeDevice: the element type of the device list
 * that BlueStateListenerCallback.onDeviceFound reports. The stand-in finds no device.
 */
public class BluetoothIBridgeDevice {
}
