package com.landicorp.robert.comm.api;

/**
 * Stand-in for the Landi SDK's DeviceInfo: a reader found by LandiMPos.startSearchDev, identified
 * by its Bluetooth address. The stand-in search finds none.
 */
public class DeviceInfo {
    private String identifier;

    public String getIdentifier() {
        return identifier;
    }
}
