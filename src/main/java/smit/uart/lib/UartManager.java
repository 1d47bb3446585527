/*
 * Tracks SerialPort instances by name, keeps one as the current port, and forwards received data
 * from every registered port to a single manager listener. A port joins the list only through
 * setCurrentSerialPort, which open calls after a successful native open. It leaves the list when
 * close succeeds for its name.
 */
package smit.uart.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UartManager {

    private OnMainManagerListener mainListener;
    private SerialPort currentSerialPort;

    private List<SerialPort> serialPorts = new ArrayList<>();

    /**
     * One listener instance is shared by all registered ports; data is dropped when no main
     * listener is set.
     */
    private SerialPort.OnSerialPortListener portListener = new SerialPort.OnSerialPortListener() {
        @Override
        public void onReceive(String name, int baudRate, byte[] data) {
            if (mainListener != null) {
                mainListener.onReceive(name, baudRate, data);
            }
        }
    };

    public SerialPort getCurrentSerialPort() {
        return currentSerialPort;
    }

    public String[] getSerialPorts() {
        // Creating a LibUart triggers its static initializer, which loads the native library on
        // first use.
        LibUart libUart = new LibUart();
        return libUart.getPortNames();
    }

    public boolean isOpened(String name, int baudRate) {
        SerialPort serialPort = findPort(name);
        if(serialPort != null) {
            int fd = serialPort.getFd();
            Log.d("UartManager","isOpened fd:"+fd);
            // Only a positive fd counts as open, and a name that is not registered returns false.
            if (fd > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean open(String name, int baudRate) {
        // Reuses a registered port with the same name; otherwise a new port is created and is
        // registered only if its open succeeds.
        SerialPort serialPort = findPort(name);
        if (serialPort == null) {
            serialPort = new SerialPort(name, baudRate);
        }
        int fd = serialPort.open(name, baudRate);
        Log.d("UartManager","open fd:"+fd);
        // Success requires fd > 0; for example, -1 returns false and leaves the port out of the
        // list.
        if (fd > 0) {
            setCurrentSerialPort(serialPort);
            return true;
        }
        return false;
    }

    public boolean close(String name) {
        SerialPort serialPort = findPort(name);
        // A name that is not registered is reported as already closed.
        if (serialPort == null) {
            return true;
        }
        Log.d("UartManager","close fd:"+serialPort.getFd());
        int result = serialPort.close();
        if (result == 0) {
            serialPorts.remove(serialPort);
            return true;
        }
        return false;
    }

    public boolean closeAll() {
        for(SerialPort serialPort:serialPorts) {
            int result = serialPort.close();
            // Stops at the first non-zero result, leaving later ports unclosed. Closed ports stay
            // in the list.
            if (result != 0) {
                return false;
            }
        }

        return true;
    }

    public void setOnMainManagerListener(OnMainManagerListener listener) {
        mainListener = listener;
    }

    public void setCurrentSerialPort (SerialPort serialPort) {
        // SerialPort does not override equals, so contains compares identity, and the listener is
        // attached once per instance.
        if (!serialPorts.contains(serialPort)) {
            serialPort.setOnSerialPortListener(portListener);
            serialPorts.add(serialPort);
        }
        currentSerialPort = serialPort;
    }

    private SerialPort findPort(String name) {
        // A null name never matches, even a port whose name is null.
        if (name == null) {
            return null;
        }
        for (SerialPort port : serialPorts) {
            if (port.getName().equals(name)) {
                return port;
            }
        }
        return null;
    }

    public interface OnMainManagerListener {
        void onReceive (String name, int baudRate, byte[] data);
    }
}
