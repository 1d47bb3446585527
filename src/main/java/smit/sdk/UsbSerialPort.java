/*
 * Sets up a USB-to-serial device once its interface is known. It picks the bulk OUT and IN
 * endpoints by address, queues a fixed series of vendor control requests, sets the line to 9600
 * baud, and then reports the device as attached. Every transfer goes through the UsbTransceiver
 * queue methods, so each one runs as a pool task rather than inline.
 */
package smit.sdk;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.util.Log;

public class UsbSerialPort extends UsbTransceiver {

    public UsbSerialPort(int vendorID, int productID, Context context, UsbEventListener listener) {
        super(vendorID, productID, context, listener);
    }

    @Override
    protected void findEndpoints(UsbDeviceConnection connection, UsbInterface intf) {
        // An interface with no endpoints is reported through onError with a text result. Setup
        // then stops, so no init requests are sent and onDeviceAttached never fires.
        int mCount = intf.getEndpointCount();
        Log.d(logTag, "count="+mCount);

        if (mCount < 1) {
            if (callback != null) {
                UnsupportedOperationException e = new UnsupportedOperationException();
                callback.onError(e, "get EndPoint fail");
            }
            return;
        }

        int i, type, addr;
        for (i=0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            type = ep.getType();
            addr = ep.getAddress();
            Log.d(logTag, "type="+type+",address="+addr);
            // Only bulk endpoints at these two addresses are taken. If one is not found, its field
            // stays as it was, and the bulk queue methods do nothing while it is null.
            if (type == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (addr == 0x02) { //address=2为输出端点
                    outEndpoint = ep;
                } else if (addr == 0x83) {//address=131为输入端点
                    inEndpoint = ep;
                }
            }
        }

        // onDeviceAttached fires once these requests are queued, not once they finish.
        initialize();
        setBaudRate(9600);

        if (callback != null) {
            callback.onDeviceAttached(device);
        }
    }

    private void initialize() {
        // 依次发送厂商控制请求完成串口初始化
        sendControlIn(1, 0x8484, 0x0000, 1);
        sendControlOut(1, 0x0404, 0x0000, null);

        sendControlIn(1, 0x8484, 0x0000, 1);
        sendControlIn(1, 0x8383, 0x0000, 1);

        sendControlIn(1, 0x8484, 0x0000, 1);
        sendControlOut(1, 0x0404, 0x0001, null);

        sendControlIn(1, 0x8484, 0x0000, 1);
        sendControlIn(1, 0x8383, 0x0000, 1);

        sendControlOut(1, 0x0000, 0x0001, null);
        sendControlOut(1, 0x0001, 0x0000, null);

        int portNumber = detectDeviceType();
        sendControlOut(1,
                0x0002,
                portNumber == 0 ? 0x0044 : 0x0042, null);
    }

    private void setBaudRate(int baudrate) {
        // The rate is packed little-endian into the first four bytes, followed by 0, 0 and 8. For
        // 9600 (0x2580) the bytes are 80 25 00 00 00 00 08.
        byte[] msg = {
                (byte)(baudrate & 0xff),
                (byte)((baudrate >> 8) & 0xff),
                (byte)((baudrate >> 16) & 0xff),
                (byte)((baudrate >> 24) & 0xff),
                (byte)0,
                (byte)0,
                (byte)8
        };
        // Under the USB bmRequestType encoding, 33 is a host-to-device class request to an
        // interface, unlike the vendor requests in initialize.
        queueControlWrite(TransferType.CONTROL,
                33,
                32, 0, 0, msg, 5000);
    }

    private void sendControlOut(int request, int value, int index, byte[] buffer) {
        // Request type 64 is a host-to-device vendor request. A null buffer is sent with length 0.
        queueControlWrite(TransferType.CONTROL, 64,
                request,
                value, index, buffer, 5000);
    }

    private void sendControlIn(int request, int value, int index, int length) {
        byte[] buffer = new byte[length];
        // Request type 192 is the device-to-host vendor form. The reply goes into a fresh buffer
        // of the given length, which this method does not return.
        queueControlRead(TransferType.CONTROL, 192,
                request,
                value, index, buffer, 5000);
    }
}
