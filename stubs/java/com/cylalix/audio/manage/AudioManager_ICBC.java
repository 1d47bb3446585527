package com.cylalix.audio.manage;

import android.content.Context;

import com.cylalix.comm.inter.ICommunication;

/**
 * Stand-in for the cylalix SDK's AudioManager_ICBC: the audio-jack transport with the ICBC
 * driver. No reader can be reached: init succeeds, connect fails, and every command answers an
 * error.
 */
public class AudioManager_ICBC implements ICommunication<Boolean, Context, Object> {
    private static final int ERROR_NOT_CONNECTED = -1;

    @Override
    public Boolean init(Context context, Object... args) {
        return Boolean.TRUE;
    }

    @Override
    public boolean connect(Object device) {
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
