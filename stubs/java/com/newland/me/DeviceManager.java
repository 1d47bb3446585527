package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Newland SDK's DeviceManager (DeviceType 56): the link to one reader and its
 * commands. No Newland reader can be reached: connect() fails, and every reader command throws
 * as for a reader that is not connected.
 */
public class DeviceManager {
    private BlueToothV100ConnParams connParams;

    DeviceManager() {
    }

    public int getDriverMajorVersion() {
        return 1;
    }

    public int getDriverMinorVersion() {
        return 0;
    }

    /** Prepares the link to the reader at the given address, with the listener for its close event. */
    public void init(Context context, String driverName, BlueToothV100ConnParams connParams,
            DeviceEventListener<ConnectionCloseEvent> listener) {
        this.connParams = connParams;
    }

    public void connect() throws IOException {
        throw new IOException("无法连接设备 " + (connParams == null ? "" : connParams.getAddress()));
    }

    public String getDeviceConnState() {
        return "DEVICE_CONN_STATE_DISCONNECTED";
    }

    public void disconnect() {
    }

    public void destroy() {
        connParams = null;
    }

    public DeviceInfo getDeviceInfo() {
        throw notConnected();
    }

    public void loadMainKey(byte[] key, byte[] checkValue) {
        throw notConnected();
    }

    public void updateWorkingKey(WorkingKeyType type, byte[] key, byte[] checkValue) {
        throw notConnected();
    }

    /** Waits for a card swipe; null if none came within the timeout. */
    public SwipResult swipCard(String prompt, long timeout, TimeUnit unit) {
        throw notConnected();
    }

    /** Track data of the card in the reader, read from its chip if ic. */
    public SwipResult getTrackData(boolean ic) {
        throw notConnected();
    }

    /** The PIN typed on the reader, as a PIN block (hex) for the card number. */
    public String inputPin(String prompt, String pan) {
        throw notConnected();
    }

    public byte[] calcMac(byte[] data) {
        throw notConnected();
    }

    private static IllegalStateException notConnected() {
        return new IllegalStateException("设备未连接");
    }
}
