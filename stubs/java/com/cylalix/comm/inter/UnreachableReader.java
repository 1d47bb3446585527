package com.cylalix.comm.inter;

/**
 * Part of the cylalix SDK stand-in: a transport through which no reader can be reached. Init
 * succeeds, connect fails, and every command answers an error. The audio, Bluetooth and USB
 * transports of the stand-in are this.
 */
public class UnreachableReader<T, V, D> implements ICommunication<T, V, D> {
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
