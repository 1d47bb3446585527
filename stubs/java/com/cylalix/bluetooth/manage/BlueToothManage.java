package com.cylalix.bluetooth.manage;

import com.cylalix.comm.inter.UnreachableReader;

/**
 * Stand-in for the cylalix SDK's BlueToothManage: the Bluetooth transport to a reader.
 * No reader can be reached: init succeeds, connect fails, and every command answers an error.
 */
public class BlueToothManage<T, V, D> extends UnreachableReader<T, V, D> {
    private String model;

    /** Selects the connection settings of a reader model (called by AdiPlugin through reflection). */
    private void setConnFromConfig(String model) {
        this.model = model;
    }
}
