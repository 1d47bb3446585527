/*
 * Wraps outgoing commands in the CCID frame and pulls incoming frames from a queue shared with
 * CommThread. Card-on and card-off notifications that arrive in that queue are skipped here, so
 * callers receive only data frames.
 */
package com.cylalix.bluetoothsdk.util;

import android.util.Log;

import com.cylalix.bluetoothsdk.connect.CommThread;

public class Protocols
{
    private static final String TAG = "Protocols";
    private static final String STATE_CARD_ON = "5002";
    private static final String STATE_CARD_OFF = "5003";
    private static final int MAX_BYTE_BUFFER = 1024;

    /**
     * These are ready-made command bodies. POWERON_CMD, POWEROFF_CMD and CANCEL_CMD are 10 bytes
     * each, while SETDEVICEPARAM_CMD is 15 bytes.
     */
    public static final byte[] POWERON_CMD = {0x62, 0, 0, 0, 0, 0, 2, 3, 0, 0};

    public static final byte[] POWEROFF_CMD = {99, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final byte[] SETDEVICEPARAM_CMD = {0x61, 5, 0, 0, 0, 0, 3, 0, 0, 0, 17, 0, 0, 10, 0};

    public static final byte[] CANCEL_CMD = {114, 0, 0, 0, 0, 0x10, 0, 0, 0, 0};

    /**
     * Copies only the header plus len bytes out of fillCmd's 1024-byte buffer. A 5-byte command
     * therefore yields a 15-byte array.
     */
    public static byte[] CCIDProtocol(byte[] cmd, int len){
        byte[] ret = CCID.fillCmd(cmd, len);
        byte[] cmd1 = new byte[len + CCID.TRANS_CMD_HEAD_LEN];
        System.arraycopy(ret, 0, cmd1, 0, len + CCID.TRANS_CMD_HEAD_LEN);
        return cmd1;
    }

    /**
     * Returns the length of the next data frame after copying it into recvbuf. recvbuf must be at
     * least that long. Returns -3 when the queue holds no data frame.
     */
    public static int getNextCCID(byte[] recvbuf){
        if (CommThread.ccidCache.size() > 0) {
            byte[] buf = CommThread.ccidCache.poll();
            Log.d(TAG, "ccidCache:" + Utils.bytesToHexString(buf, buf.length));

            // Frames whose hex text equals the card-on or card-off state code are status messages.
            // They are discarded, and the method recurses to fetch the following entry.
            if(Utils.bytesToHexString(buf, buf.length).equals(Protocols.STATE_CARD_ON)){
                Log.d(TAG, "card on");

                return getNextCCID(recvbuf);
            }

            if(Utils.bytesToHexString(buf, buf.length).equals(Protocols.STATE_CARD_OFF)){
                Log.d(TAG, "card off");

                return getNextCCID(recvbuf);
            }

            if(buf != null){
                int bufferLen = buf.length;
                System.arraycopy(buf, 0, recvbuf, 0, bufferLen);
                return bufferLen;
            }
        }

        return -3;
    }
}
