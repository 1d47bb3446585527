package com.cylalix.bluetooth.manage;

import com.cylalix.comm.inter.ICommunication;

/**
 * Stand-in for the cylalix SDK's BlueToothManage: the Bluetooth transport to a reader.
 * No reader can be reached: init succeeds, connect fails, and every command answers an error.
 */
public class BlueToothManage<T, V, D> implements ICommunication<T, V, D> {
    private static final int ERROR_NOT_CONNECTED = -1;
    private String model;

    @SuppressWarnings("unchecked")
    @Override
    public T init(V context, Object... args) {
        return (T) Boolean.TRUE;
    }

    @Override
    public boolean connect(D device) {
        return false;
    }

    @Override
    public boolean disConnect() {
        return false;
    }

    @Override
    public int transCommand(byte[] command, int length, byte[] out, long timeout) {
        return ERROR_NOT_CONNECTED;
    }

    @Override
    public boolean cancel() {
        return true;
    }

    @Override
    public Object callMethod(Object[] args) {
        return null;
    }

    /** Selects the connection settings of a reader model (called by AdiPlugin through reflection). */
    private void setConnFromConfig(String model) {
        this.model = model;
    }
}
