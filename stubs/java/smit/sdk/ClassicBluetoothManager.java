package smit.sdk;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the SMIT SDK's ClassicBluetoothManager: the classic Bluetooth transport. No SMIT
 * reader can be reached: a scan finds nothing, connecting fails (onDeviceConnected(null)), and
 * nothing is sent.
 */
public class ClassicBluetoothManager implements BluetoothHelper {
    private final Set<BluetoothListener> listeners = new LinkedHashSet<BluetoothListener>();

    public ClassicBluetoothManager(Context context) {
    }

    @Override
    public void setSecureMode(boolean secure) {
    }

    @Override
    public synchronized void setListener(BluetoothListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    @Override
    public synchronized void addListener(BluetoothListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void removeListener(BluetoothListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void start(String deviceOnly, String filterType, String filterData, String filterServices) {
    }

    @Override
    public void stop() {
    }

    @Override
    public void scan() {
        for (BluetoothListener l : snapshot()) {
            l.onScanFinished(new ArrayList<BluetoothDevice>());
        }
    }

    @Override
    public void cancelScan() {
    }

    @Override
    public void connectByAddress(String address) {
        for (BluetoothListener l : snapshot()) {
            l.onDeviceConnected(null);
        }
    }

    @Override
    public boolean connect(BluetoothDevice device) {
        return false;
    }

    @Override
    public void disconnect(String address) {
    }

    @Override
    public boolean isBonded(String address) {
        return false;
    }

    @Override
    public void send(byte[] data, String address) {
    }

    private synchronized ArrayList<BluetoothListener> snapshot() {
        return new ArrayList<BluetoothListener>(listeners);
    }
}
