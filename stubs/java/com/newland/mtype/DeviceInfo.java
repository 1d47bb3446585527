package com.newland.mtype;

/**
 * Stand-in for the Newland SDK's DeviceInfo: the connected reader's serial number.
 */
public class DeviceInfo {
    private String sn;

    public String getSN() {
        return sn;
    }
}
