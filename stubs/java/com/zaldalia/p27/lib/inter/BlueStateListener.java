package com.zaldalia.p27.lib.inter;

import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;

/**
 * Stand-in for the reader SDK's BlueStateListener: how BlueManager reports scan and connection
 * state to CDCSwiperController.
 */
public interface BlueStateListener {
    /** state 1: a device was found; 0: the scan ended (device is then null). */
    void scanDeviceState(int state, DcBleDevice device);

    /** state 0: connect failed; 1: connected; any other value: disconnected. */
    void conDeviceState(int state, DcBleDevice device);

    void deviceNoConnect();
}
