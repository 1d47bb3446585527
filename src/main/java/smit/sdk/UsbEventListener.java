/*
 * Callback contract for USB attach and detach events, received data, and errors that carry a typed
 * result.
 */
package smit.sdk;

import android.hardware.usb.UsbDevice;

/**
 * 设备回调接口
 */
public interface UsbEventListener<T> {
    void onDeviceAttached(UsbDevice device);

    void onData(byte[] data);

    void onError(Exception e, T result);

    void onDeviceDetached(UsbDevice device);
}
