/*
 * Wraps one native port descriptor with a background receive loop and an optional repeating send
 * loop. open starts ReceiveThread, which polls recv while fd is valid and posts each non-null
 * chunk to a main-looper Handler, so the listener runs on the main thread. startSend runs
 * SendThread, which resends sendData every sendInterval milliseconds until stopSend clears the
 * sending flag. fd, sendData and the two volatile flags are shared between the caller thread and
 * the worker threads.
 */
package smit.uart.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SerialPort {

    private String name;
    /**
     * name and baudRate are read when the message is delivered, not when the bytes arrived, so a
     * later setName or setBaudRate changes what the listener sees.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (listener != null) {
                listener.onReceive(name, baudRate, (byte[])msg.obj);
            }
        }
    };

    /**
     * Volatile so that clearing it on the caller thread is seen by the running ReceiveThread loop.
     */
    private volatile boolean receiving = false;
    private ReceiveThread receiveThread;

    private int baudRate = 9600;

    private OnSerialPortListener listener;

    private LibUart libUart = new LibUart();
    /**
     * -1 means no open port; open, close and both worker loops test for this sentinel.
     */
    private int fd = -1;

    /**
     * The maximum number of bytes requested per recv call; a change takes effect on the next loop
     * pass.
     */
    private int receiveBufferSize = 512;

    private volatile boolean sending = false;
    private SendThread sendThread;
    private byte[] sendData;
    private long sendInterval = 1000;

    public SerialPort () {

    }

    public SerialPort (String name) {
        this.name = name;
    }

    public SerialPort (String name, int baudRate) {
        this.name = name;
        this.baudRate = baudRate;
    }

    public int getReceiveBufferSize () {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize (int bytes) {
        receiveBufferSize = bytes;
    }

    public int getBaudRate () {
        return baudRate;
    }

    public void setBaudRate (int baudRate) {
     this.baudRate = baudRate;
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public int getFd () {
        return fd;
    }

    /**
     * A port that is still open is closed first. The receive thread starts before the native open
     * and skips reading while fd is -1. It is stopped again if open returns -1. The name and baud
     * given here are not stored in the fields.
     */
    public int open (String name, int baud) {
        if (fd != -1) {
            close();
        }
        startReceiving();
        fd = libUart.open(name, baud);
        if (fd == -1) {
            stopReceiving();
        }
        return fd;
    }

    public int close () {
        // Receiving stops before the native close, so the loop stops polling this descriptor.
        stopReceiving();
        int result = libUart.close(fd);
        // fd is reset only when the native close returns 0, so after a failed close the old
        // descriptor stays in use.
        if (result == 0) {
            fd = -1;
        }
        return result;
    }

    public int send (byte[] data) {
        // Also replaces sendData, so a running SendThread repeats this payload from its next pass.
        sendData = data;
        return libUart.send(fd, data);
    }

    /**
     * delay becomes the interval in milliseconds. The new thread sends once right away and then
     * sleeps between sends.
     */
    public void startSend (byte[] data, long delay) {
        sendData = data;
        sendInterval = delay;
        startSendThread();
    }

    public void stopSend() {
        sendData = null;
        stopSendThread();
    }

    private void startReceiving() {
        // Any previous receive thread is stopped first, so only one loop reads the port.
        stopReceiving();
        receiving = true;
        receiveThread = new ReceiveThread();
        receiveThread.start();
    }

    private void stopReceiving() {
        receiving = false;
        if (receiveThread != null) {
            // The thread is not joined, so it may still finish its current recv after this method
            // returns.
            receiveThread.interrupt();
            receiveThread = null;
        }
    }

    public void setOnSerialPortListener (OnSerialPortListener listener) {
        this.listener = listener;
    }

    public class ReceiveThread extends Thread {
        @Override
        public void run() {
            super.run();
            // While fd is -1, the loop only rechecks the condition and does not call recv.
            while (receiving && !isInterrupted()) {
                if (fd != -1) {
                    byte[] data = libUart.recv(fd, receiveBufferSize);
                    if (data != null) {
                        Message msg = handler.obtainMessage();
                        msg.obj = data;
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    }

    public interface OnSerialPortListener {
        void onReceive (String name, int baudRate, byte[] data);
    }

    private void startSendThread() {
        stopSendThread();
        sending = true;
        sendThread = new SendThread();
        sendThread.start();
    }

    private void stopSendThread() {
        sending = false;
        if (sendThread != null) {
            sendThread.interrupt();
            sendThread = null;
        }
    }

    public class SendThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Only the sending flag ends this loop. An interrupt during sleep is caught and
            // logged, and then the flag, already cleared by stopSendThread, stops the loop.
            while (sending) {
                if (fd != -1 && sendData != null) {
                    libUart.send(fd, sendData);
                }
                try {
                    Thread.sleep(sendInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int cfgBaudrate(int baudrate) {
        // Applies to the current fd, so before a successful open the native call receives -1.
        return libUart.cfgBaudrate(fd, baudrate);
    }

    public int cfg(int word_bits, char parity_type, int stop_bits) {
        return libUart.cfg(fd, word_bits, parity_type, stop_bits);
    }
}
