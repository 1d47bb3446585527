package com.cylalix.comm.inter;

/**
 * Stand-in for the cylalix SDK's ICommunication: one transport to a reader (audio, Bluetooth or
 * USB). T is init's result, V its context, D the device passed to connect.
 */
public interface ICommunication<T, V, D> {
    T init(V context, Object... args);

    boolean connect(D device);

    boolean disConnect();

    /** Sends command[0..length) and waits up to timeout ms; returns the reply length in out, or a negative error. */
    int transCommand(byte[] command, int length, byte[] out, long timeout);

    boolean cancel();

    Object callMethod(Object[] args);
}
