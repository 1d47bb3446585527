/*
 * Runs USB transfers on a thread pool, with one task class for reading and one for writing, each
 * handling bulk or control transfers. When the device is ready, a bulk read loop starts and polls
 * the IN endpoint until disconnect stops it. An outgoing command is split into packets held in
 * pendingQueue. Only the first packet is sent at once; the loop sends each next one when the
 * device acknowledges the previous one. When the device announces a reply length, the loop
 * requests the reply, then copies it from the following packet and hands it to onData through
 * postToMain.
 */
package smit.sdk;

import android.content.Context;
import android.util.Log;

import java.util.LinkedList;

public class
UsbTransceiver extends UsbDeviceManager {
    private static Object sLock = new Object();
    /**
     * sBusy is static, so every instance shares it. It is cleared on disconnect, by resetTask, and
     * when a reply or the final acknowledgement arrives.
     */
    private static boolean sBusy = false;
    private static boolean sPending = false;
    /**
     * Holds the packets still to send for the current command. dispatchPackets replaces it, the
     * read loop's posted runnables take from it, and disconnect and resetTask clear it.
     */
    private LinkedList<byte[]> pendingQueue = new LinkedList<>();
    /**
     * Set by queueRead on every call; disconnect stops the task held here.
     */
    private ReadTask currentTask;

    public UsbTransceiver(int vendorID, int productID, Context context, UsbEventListener listener) {
        super(vendorID, productID, context, listener);
    }

    @Override
    public void onDeviceReady() {
        // Starts the receive loop. The short ReadTask constructor does not keep this buffer, so
        // doInBackground allocates its own 1024 bytes.
        sendBlankBulk(1024);
    }

    /**
     * 关闭
     */
    @Override
    public void disconnect() {
        // If no read task was ever started, disconnect skips stopping, clearing and pool shutdown
        // and only runs the parent's disconnect. The loop sees stop only after its current
        // bulkTransfer returns, which can take up to 1000 ms.
        if (currentTask != null) {
            currentTask.stop();
            sBusy = false;
            pendingQueue.clear();
            ThreadPools.getPool().shutdown();
        }
        super.disconnect();
    }

    /**
     * 将指令拆分成多个数据包，依次发送
     * @param bulkData
     */
    public void dispatchPackets(TransferType transferType, byte[] bulkData, int timeout) {
        // Replacing the queue drops any packets left from an earlier command. Only the first
        // packet uses the given transferType and timeout; the read loop later sends the rest as
        // BULK with a 5000 ms timeout.
        pendingQueue = PacketBuilder.splitPackets(bulkData);
        if (pendingQueue == null || pendingQueue.size() == 0) {
            return;
        }

        queueBulkSend(transferType, pendingQueue.pollFirst(), timeout);
    }

    public void sendBlankBulk(int length){
        queueRead(TransferType.BULK,
                new byte[length], 5000);
    }

    /**
     * 发送类型为Bulk的数据包
     * @param transferType
     * @param bulkData
     * @param timeout
     */
    public void queueBulkSend(TransferType transferType, byte[] bulkData, int timeout) {
        // Without a connection or an OUT endpoint, the data is dropped with no error callback.
        if (null == connection || outEndpoint == null) {
            return;
        }

        WriteTask task = new WriteTask(transferType, bulkData, timeout, this);
        ThreadPools.getPool().execute(task);
    }

    /**
     * 收取数据包
     * @param transferType
     * @param bulkData
     * @param timeout
     */
    public void queueRead(TransferType transferType, byte[] bulkData, int timeout) {
        // Without a connection or an IN endpoint, no read loop starts and currentTask keeps its
        // old value.
        if (null == connection || inEndpoint == null) {
            return;
        }

        currentTask = new ReadTask(transferType, bulkData, timeout, this);
        ThreadPools.getPool().execute(currentTask);
    }

    /**
     * Clears the pending packets and the busy flag, acting on the same pendingQueue as the read
     * loop's posted runnables.
     */
    Runnable resetTask = new Runnable() {
        @Override
        public void run() {
            pendingQueue.clear();
            sBusy = false;
        }
    };

    /**
     * Depending on transferType, either polls the bulk IN endpoint in a loop until stop is called,
     * or performs one control IN transfer.
     */
    class ReadTask extends BackgroundTask {
        private TransferType transferType;
        private UsbTransceiver owner;
        private byte[] buffer;
        private int timeout;
        private int requestType;
        private int request;
        private int value;
        private int index;
        private boolean running = true;
        /**
         * Holds the last transfer's byte count, or a negative value on failure; it is -1 before
         * any transfer.
         */
        private int result = -1;

        public ReadTask(TransferType transferType, int requestType, int request, int value, int index, byte[] data, int timeout, UsbTransceiver owner) {
            this.transferType = transferType;
            this.owner = owner;
            this.timeout = timeout;
            this.requestType = requestType;
            this.request = request;
            this.value = value;
            this.index = index;
            this.buffer = data;
        }

        /**
         * The data argument is not stored, so buffer stays null until doInBackground allocates
         * 1024 bytes.
         */
        public ReadTask(TransferType transferType, byte[] data, int timeout, UsbTransceiver owner) {
            this.transferType = transferType;
            this.owner = owner;
            this.timeout = timeout;
        }

        public void stop() {
            running = false;
        }

        @Override
        public void doInBackground() {
            if (buffer == null) {
                buffer = new byte[1024];
            }
            if (transferType == TransferType.BULK || transferType == TransferType.BULK_DATA) {
                // 长度只对紧接在长度包之后收到的那个数据包有效
                int dataLen = 0;

                while (running) {
                    if (owner != null && owner.inEndpoint != null) {
                        // The loop uses a fixed 1000 ms timeout instead of the task's timeout,
                        // which bounds how long stop takes to act.
                        result = owner.connection.bulkTransfer(owner.inEndpoint,
                                buffer,
                                buffer == null ? 0 : buffer.length,
                                1000);
                        Log.d(logTag, "recv mRet="+result);
                    }

                    if (result > 0) {
                        if (ByteUtils2.toUnsigned(buffer[0]) != 128) {//首字节不为0x80则丢弃
                            dataLen = 0;
                            continue;
                        }

                        // resp is a trimmed copy used only for the log line.
                        byte[] resp = new byte[result];
                        System.arraycopy(buffer, 0, resp, 0, resp.length);
                        Log.d(logTag, "recv bytes ="+ByteUtils2.toHexString(resp));

                        // A 12-byte packet with 0x61 at offset 10 carries the reply length, 0 to
                        // 255, in byte 11. The loop answers with PacketBuilder's command packet
                        // for that length, sent through postToMain, and keeps dataLen for the next
                        // packet.
                        if (result == 12 && ByteUtils2.toUnsigned(buffer[10]) == 0x61) { //返回为接收的长度数据包
                            dataLen = ByteUtils2.toUnsigned(buffer[11]);
                            Log.d(logTag, "recv data len="+dataLen);

                            byte[] data = PacketBuilder.buildCommandPacket(dataLen);

                            postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    queueBulkSend(TransferType.BULK, data, 5000);
                                }
                            });
                        } else {
                            // The status byte is looked for just after the expected data, at
                            // offset 10 plus dataLen. For example, after a length packet whose
                            // byte 11 is 5, a packet with 0x90 at offset 15 yields bytes 10 to 14
                            // as the reply.
                            if (ByteUtils2.toUnsigned(buffer[10 + dataLen]) == 0x90) {
                                if (dataLen > 0) {
                                    sBusy = false;
                                    final byte[] data = new byte[dataLen];
                                    System.arraycopy(buffer, 10, data, 0, data.length);
                                    Log.d(logTag, "rec data= "+ByteUtils2.toHexString(data));

                                    postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onData(data);
                                            }
                                        }
                                    });
                                } else {
                                    // With no announced length, 0x90 at offset 10 counts as an
                                    // acknowledgement. The next queued packet goes out, or, if
                                    // none is left, sBusy is cleared.
                                    postToMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            byte[] next = pendingQueue.pollFirst();
                                            if (next != null) {
                                                queueBulkSend(TransferType.BULK, next, 5000);
                                            } else {
                                                sBusy = false;
                                            }
                                        }
                                    });
                                }
                            }
                            dataLen = 0;
                        }
                    } else {
                        // A failed or empty read, including a timeout, also discards any announced
                        // length.
                        dataLen = 0;
                    }
                }
            } else if (transferType == TransferType.CONTROL) {
                // A single control IN transfer; the reply stays in buffer, and result gets the
                // byte count or a negative value.
                result = owner.connection.controlTransfer(requestType, request, value, index, buffer, buffer == null ? 0 : buffer.length, timeout);
            }

            Log.i(logTag, "Receive mRet="+result);
        }

        @Override
        public void onComplete(boolean success) {

        }
    }

    /**
     * Performs one OUT transfer per run: the bulk payload, a length command for BULK_DATA, or a
     * control request.
     */
    class WriteTask extends BackgroundTask {

        private TransferType transferType;
        private int result = 0;
        private byte[] payload;
        private UsbTransceiver owner;
        private int timeout;
        private int requestType;
        private int request;
        private int value;
        private int index;
        StringBuffer log = new StringBuffer();

        public WriteTask(TransferType transferType, int requestType, int request, int value, int index, byte[] data, int timeout, UsbTransceiver owner) {
            this.transferType = transferType;
            this.payload = data;
            this.timeout = timeout;
            this.owner = owner;
            this.requestType = requestType;
            this.request = request;
            this.value = value;
            this.index = index;
        }

        public WriteTask(TransferType transferType, byte[] data, int timeout, UsbTransceiver owner) {
            this.transferType = transferType;
            this.payload = data;
            this.timeout = timeout;
            this.owner = owner;
        }

        @Override
        public void doInBackground() {
            if (transferType == TransferType.BULK) {
                if (owner != null && owner.outEndpoint != null) {

                    try {
                        Log.d(logTag, "send data ="+ByteUtils2.toHexString(payload));
                        // A null payload is sent with length 0. An exception is printed and leaves
                        // result at 0.
                        result = owner.connection.bulkTransfer(
                                owner.outEndpoint, payload,
                                payload == null ? 0 : payload.length,
                                timeout
                        );

                        Log.d(logTag, "Usb send mRet="+result);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (transferType == TransferType.BULK_DATA) {
                // BULK_DATA sends only the command packet built for the payload's length, not the
                // payload bytes themselves.
                byte[] out = PacketBuilder.buildCommandPacket(payload.length);
                result = result + owner.connection.bulkTransfer(
                        owner.outEndpoint, out,
                        out == null ? 0 : out.length,
                        timeout
                );
            } else if (transferType == TransferType.CONTROL) {
                // A null payload gives a request with no data stage, which is how UsbSerialPort's
                // sendControlOut calls it.
                result = owner.connection.controlTransfer(requestType, request, value, index, payload, payload == null ? 0 : payload.length, timeout);
            }
        }

        @Override
        public void onComplete(boolean success) {

        }
    }

    public void queueControlRead(TransferType transferType, int requestType, int request, int value, int index, byte[] payload, int timeout) {
        // Control transfers use the default control endpoint, so only the connection is checked,
        // not inEndpoint or outEndpoint.
        if (connection == null) {
            return;
        }

        ReadTask task = new ReadTask(transferType, requestType, request, value, index, payload, timeout, UsbTransceiver.this);
        ThreadPools.getPool().execute(task);
    }

    public void queueControlWrite(TransferType transferType, int requestType, int request, int value, int index, byte[] payload, int timeout) {
        if (connection == null) {
            return;
        }

        WriteTask task = new WriteTask(transferType, requestType, request, value, index, payload, timeout, UsbTransceiver.this);
        ThreadPools.getPool().execute(task);
    }
}
