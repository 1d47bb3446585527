package com.newland.mtype.event;

import android.os.Handler;

/**
 * Stand-in for the Newland SDK's DeviceEventListener: receives reader events of type E on the
 * handler the listener names (or on the SDK's thread when it names none).
 */
public interface DeviceEventListener<E> {
    void onEvent(E event, Handler handler);

    Handler getUIHandler();
}
