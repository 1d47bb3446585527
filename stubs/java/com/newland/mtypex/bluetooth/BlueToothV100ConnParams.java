package com.newland.mtypex.bluetooth;

/**
 * Stand-in for the Newland SDK's BlueToothV100ConnParams: the Bluetooth address of the reader to
 * connect to.
 */
public class BlueToothV100ConnParams {
    private final String address;

    public BlueToothV100ConnParams(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
