package com.landicorp.mpos.reader.model;

/**
 * Stand-in for the Landi SDK's MPosDeviceInfo: the reader's serial number.
 */
public class MPosDeviceInfo {
    public String deviceSN;
}
