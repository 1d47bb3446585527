package com.cylalix.usb.manage;

import com.cylalix.comm.inter.ICommunication;

/**
 * Stand-in for the cylalix SDK's USBManage: the USB transport to a reader.
 * No reader can be reached: init succeeds, connect fails, and every command answers an error.
 */
public class USBManage<T, V, D> implements ICommunication<T, V, D> {
    private static final int ERROR_NOT_CONNECTED = -1;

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
}
