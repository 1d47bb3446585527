package com.newland.me;

/**
 * Stand-in for the Newland SDK's ConnUtils: hands out the device manager.
 */
public class ConnUtils {
    private static final DeviceManager deviceManager = new DeviceManager();

    public static DeviceManager getDeviceManager() {
        return deviceManager;
    }
}
