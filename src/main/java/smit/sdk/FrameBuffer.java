/*
 * Accumulates bytes given to append in a 2048-byte buffer and checks whether they start with one
 * complete, verified frame. A type 2 frame has a one-byte XOR check and a type 3 frame has a
 * two-byte CRC, and both end in 0x40. A verified frame goes to the FrameListener together with the
 * owner passed to append. The FinishListener2 is called after every parse attempt, and if the
 * buffer was not cleared, a 4-second timeout empties it.
 */
package smit.sdk;

import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

import smit.app.lib.TypeConvert;

public class FrameBuffer {
    /**
     * Static, so every FrameBuffer instance shares the same bytes and length.
     */
    private static byte[] buffer = new byte[2048];
    private static int length = 0;
    private FrameListener frameListener;
    private FinishListener2 finishListener;
    /**
     * Bound to the looper of the constructing thread, where the timeout runs.
     */
    private Handler handler = new Handler();

    private boolean pending = false;
    private long timeoutMs = 4000L;

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public interface FrameListener {
        void onFrame(byte[] frame, Object owner);
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public void reset() {
        byte[] temp = buffer;
        Arrays.fill(temp, TypeConvert.intToByte(0));
        length = 0;
        pending = false;
    }

    public void append(byte[] data, Object owner) {
        if (data == null) {
            return;
        }

        Log.i("FrameBuffer", "read: " + data.length + " bytes");

        int dataLen = data.length;
        // A chunk larger than the whole buffer is ignored.
        if (dataLen > buffer.length) {
            return;
        }
        // A chunk that would not fit after the buffered bytes replaces them, starting at index 0.
        if (length + dataLen > 2048) {
            System.arraycopy(data, 0, buffer, 0, dataLen);
            length = dataLen;
        } else {
            System.arraycopy(data, 0, buffer, length, dataLen);
            length += dataLen;
        }

        pending = true;
        parseFrames(owner);

        // Each append that leaves data buffered restarts the 4000 ms timeout.
        if (pending) {
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, timeoutMs);
        }
    }

    private void parseFrames(Object owner) {
        if (length < 6) {
            // Not enough data to parse
        } else {
            int high = buffer[2] & 255;
            byte lowByte = buffer[3];
            int low = lowByte & 255;
            // size is the payload length plus 4, the index of the check right after the payload;
            // for example, length 3 gives size 7, so a type 2 frame has its XOR at 7 and 0x40 at
            // 8.
            int size = (high << 8) + low + 4;
            if (size - 4 > 2042) {
                // Data size exceeds limit
            } else {

                byte startFlag = buffer[0];
                int checkStart = TypeConvert.byteToInt(startFlag);
                if (checkStart == 2) {
                    if (length >= size + 2 && TypeConvert.byteToInt(buffer[size + 1]) == 64) {
                        // XOR over the two length bytes and the payload.
                        byte crcValue = xorRange(buffer, 2, size - 2);
                        if (crcValue == buffer[size]) {
                            byte[] completePacket = new byte[size + 2];
                            System.arraycopy(buffer, 0, completePacket, 0, size + 2);
                            if (frameListener != null) {
                                frameListener.onFrame(completePacket, owner);
                            }
                            reset();
                        }
                    }
                } else  if (checkStart== 3) {
                    if (length >= size + 3 && TypeConvert.byteToInt(buffer[size + 2]) == 64) {
                        byte[] packetData = new byte[size - 2];
                        System.arraycopy(buffer, 2, packetData, 0, size - 2);
                        String crcValue = Crc16.crc16Hex(TypeConvert.bytesToHexString(packetData));
                        byte[] crcBytes = new byte[2];
                        // The bytes at size and size + 1 are compared as hex text with the
                        // uppercased computed CRC.
                        crcBytes[0] = buffer[size ];
                        crcBytes[1] = buffer[size + 1];
                        String crcHexStr = TypeConvert.bytesToHexString(crcBytes);

                        if (crcValue != null && crcValue.toUpperCase().equals(crcHexStr)) {
                            byte[] completePacket = new byte[size + 3];
                            System.arraycopy(buffer, 0, completePacket, 0, size + 3);
                            if (frameListener != null) {
                                frameListener.onFrame(completePacket, owner);
                            }
                            reset();
                        }
                    }
                }
                // Once the declared frame's bytes are all present, the buffer is cleared whether
                // or not the check passed, so a frame that fails its check is dropped.
                if(checkStart==3&&length>=size+3)
                    reset();
                if(checkStart==2&&length>=size+2)
                    reset();
            }
        }
        // Called even when fewer than six bytes are buffered.
        if(finishListener!=null){
            finishListener.onFinished();
        }
    }

    private byte xorRange(byte[] data, int start, int length) {
        byte result = 0;
        for (int i = start; i < length + start; i++) {
            result = (byte) (result ^ data[i]);
        }
        return result;
    }
    public interface FinishListener2{
        void onFinished();
    }
    public void setFinishListener(FinishListener2 listener){
        this.finishListener=listener;
    }

}
