/*
 * Gathers byte chunks handed to process until one frame is complete, then gives the frame and the
 * chunk's owner to the FrameBuffer. The first 2 or 3 byte marks a frame start, and the length
 * field after it gives the total frame size. A frame is complete when that many bytes are buffered
 * and the last one is 0x40. When a chunk ends without a complete frame, the FilterListener hears
 * that the chunk is consumed, and a retry is scheduled.
 */
package smit.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;

import smit.app.lib.TypeConvert;

public class ContentFilter {
    private static ContentFilter instance;
    private static FilterListener listener;
    private static FrameBuffer frameBuffer;
    private final String tag = "ContentFilter";

    private Handler handler=new Handler(Looper.getMainLooper());
    /**
     * Runs 200 ms after a chunk left the frame incomplete, unless a new chunk cancels it first. It
     * drops the first buffered byte and feeds the rest back through process, which rescans for the
     * next 2 or 3.
     */
    private Runnable retryRunnable=new Runnable() {
        @Override
        public void run() {
            if(bufferLength>0&&bufferLength>1) {
                byte[] retryBytes = new byte[bufferLength - 1];
                System.arraycopy(buffer, 1, retryBytes, 0, bufferLength - 1);
                bufferLength--;

                Arrays.fill(buffer, (byte) 0);
                bufferLength = 0;
                dataLength = 0;
                headerParsed = false;
                Log.i("ContentFilter"," read runnable data: "+ TypeConvert.bytesToHexString(retryBytes));
                process(retryBytes,owner);

            }
        }
    };

    private byte[] buffer = new byte[512];
    private int bufferLength;

    private final int maxBufferSize = 512;
    private int position = 0;
    private int dataLength = 0;
    private boolean headerParsed = false;

    private ContentFilter() {
        bufferLength = 0;
        buffer = new byte[maxBufferSize];
    }

    public static ContentFilter getInstance() {
        if (instance == null) {
            instance = new ContentFilter();
        }
        return instance;
    }

    public void setFrameBuffer(FrameBuffer buffer) {
        frameBuffer = buffer;
        frameBuffer.setFinishListener(finishListener);
    }
    private Object owner;

    public void process(byte[] data, Object owner) {
        // A new chunk cancels any pending retry.
        handler.removeCallbacks(retryRunnable);
        this.owner = owner;
        position = 0;
        byte ctrl = data.length > 0 ? data[position] : 0;

        // Without a parsed header, bytes before the first 2 or 3 are skipped; a chunk with no such
        // byte is dropped and reported as consumed.
        if (!headerParsed) {
            resetFilter();
            while (position < data.length) {
                ctrl = data[position];
                if (ctrl == 2 || ctrl == 3) {
                    break;
                }
                position++;
            }
            if (ctrl == 3) {
                parseLongHeader(data);
            } else if (ctrl == 2) {
                parseShortHeader(data);
            } else {
                resetFilter();
                if (listener != null) {
                    listener.onFiltered();
                }
                return;
            }
        }


        appendToBuffer(data);
        deliverFrame();
    }

    /**
     * Total size is the payload length plus four header bytes, two CRC bytes and the terminator.
     * The header is parsed only if both length bytes lie inside this chunk; otherwise headerParsed
     * stays false.
     */
    private void parseLongHeader(byte[] data) {
        if (position + 3 < data.length) {
            dataLength += data[position + 2] << 8;
            dataLength += TypeConvert.byteToInt(data[position + 3]);
            dataLength = dataLength + 4 + 3;
            headerParsed = true;
        }
    }

    /**
     * Like the long header, but with a one-byte check, so six bytes of framing.
     */
    private void parseShortHeader(byte[] data) {
        if (position + 3 < data.length) {
            dataLength += data[position + 2] << 8;
            dataLength += TypeConvert.byteToInt(data[position + 3]);
            dataLength = dataLength + 4 + 2;
            headerParsed = true;
        }
    }

    /**
     * Once a header is parsed, the chunk is appended after the buffered bytes; otherwise it is
     * copied to index 0. A chunk that would overflow 512 bytes resets the filter and is dropped.
     */
    private void appendToBuffer(byte[] data) {
        int count = data.length - position;
        int offset = headerParsed ? bufferLength : 0;
        if (count < 0 || count > maxBufferSize - offset) {
            resetFilter();
            return;
        }
        if (headerParsed) {
            System.arraycopy(data, position, buffer, bufferLength, data.length - position);
            bufferLength += data.length - position;
        } else {
            System.arraycopy(data, position, buffer, 0, data.length - position);
            bufferLength += data.length - position;
        }
    }

    private void deliverFrame() {
        if(dataLength<=512&&dataLength>1){
            Log.i(tag,"backupBuff[dataLength - 1]: "+TypeConvert.byteToHexString(buffer[dataLength-1]));


        }



        // Example: type 2 with length 3 needs 9 bytes and 0x40 at index 8. All buffered bytes are
        // passed on, including any beyond dataLength.
        if ((dataLength > 0&&bufferLength!=0) && bufferLength >= dataLength && dataLength <= 512 && buffer[dataLength - 1] == 64) {

            byte[] completeFrame = new byte[bufferLength];
            System.arraycopy(buffer, 0, completeFrame, 0, bufferLength);
            resetFilter();
            Log.i(tag,"get enough data: "+TypeConvert.bytesToHexString(completeFrame));
            if (frameBuffer != null) {
                frameBuffer.append(completeFrame, owner);
                return;
            }
            Log.e(tag, "frameBuffer is null");
            return;
        }
        // The frame is incomplete, so the retry is scheduled and the chunk is reported as
        // consumed, which lets the next one be processed.
        handler.postDelayed(retryRunnable,200);
        if (listener != null) {
            Log.i(tag, "onReadFinished");
            listener.onFiltered();
        }
    }

    private void resetFilter() {
        position = 0;
        dataLength = 0;
        headerParsed = false;
        bufferLength = 0;
        Arrays.fill(buffer, (byte) 0);
    }

    public interface FilterListener {
        void onFiltered();
    }

    public static void setFilterListener(FilterListener listener1) {
        listener = listener1;
    }

    /**
     * FrameBuffer calls this after each parse attempt; it clears this filter and reports the chunk
     * as consumed.
     */
    private FrameBuffer.FinishListener2 finishListener = new FrameBuffer.FinishListener2() {
        @Override
        public void onFinished() {
            resetFilter();
            if (listener != null) {
                listener.onFiltered();
            }
        }
    };
}
