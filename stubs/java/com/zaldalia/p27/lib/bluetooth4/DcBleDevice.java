package com.zaldalia.p27.lib.bluetooth4;

/**
 * Stand-in for the reader SDK's DcBleDevice: a reader found by BlueManager's scan.
 */
public class DcBleDevice {
    private final String name;
    private final String address;

    public DcBleDevice(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
