package smit.sdk;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * Stand-in for the SMIT SDK's BluetoothHelper: the Bluetooth transport Pos drives, and the
 * listener it reports to.
 */
public interface BluetoothHelper {

    void setSecureMode(boolean secure);

    void setListener(BluetoothListener listener);

    void addListener(BluetoothListener listener);

    void removeListener(BluetoothListener listener);

    void start(String deviceOnly, String filterType, String filterData, String filterServices);

    void stop();

    void scan();

    void cancelScan();

    void connectByAddress(String address);

    boolean connect(BluetoothDevice device);

    void disconnect(String address);

    boolean isBonded(String address);

    void send(byte[] data, String address);

    interface BluetoothListener {
        void onScanFinished(List<BluetoothDevice> devices);

        void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device, int rssi, byte[] scanRecord);

        void onRead(byte[] buffer, BluetoothDevice device);

        /** device is null when the connection failed. */
        void onDeviceConnected(BluetoothDevice device);

        void onDeviceDisconnected(BluetoothDevice device);

        void onTick(int percent, boolean flag, boolean online, List<BluetoothDevice> devices);

        void onUpdateDeviceRssi(BluetoothDevice device, short rssi);
    }
}
