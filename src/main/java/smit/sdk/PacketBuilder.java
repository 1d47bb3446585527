/*
 * Frames payloads into byte packets. Each frame has a 10-byte header: marker 0x6F, a 4-byte
 * little-endian length counting every byte after the header, and five zero bytes. This is followed
 * by a 5-byte data header: 0x6F, a fixed byte, frame count, frame index, and payload length (or
 * command). The payload comes last. buildCommandPacket carries just a command byte, wrapPacket
 * frames one payload whole, and splitPackets cuts a payload into frames of at most 49 data bytes.
 */
package smit.sdk;

import android.util.Log;

import java.util.LinkedList;

/**
 * 通讯协议数据包构建器
 */
public class PacketBuilder {

    private static final String TAG = "p";

    public static byte[] buildCommandPacket(int command) {
        // Zero or negative commands give null. Larger values keep only their low eight bits, e.g.
        // 0x1FF is sent as 0xFF.
        if (command <= 0) {
            return null;
        }
        byte[] dataBuff = new byte[15];

        dataBuff[0] = (byte) 0x6F;
        // The length of 5 covers only the data header, since a command frame has no payload after
        // it.
        byte[] sendBuff = ByteUtils2.intToBytes(5, 4);
        System.arraycopy(sendBuff, 0, dataBuff, 1, sendBuff.length);
        dataBuff[5] = 0x00;
        dataBuff[6] = 0x00;
        dataBuff[7] = 0x00;
        dataBuff[8] = 0x00;
        dataBuff[9] = 0x00;
        //===========以下为数据
        dataBuff[10] = (byte) 0x6F;
        dataBuff[11] = (byte) 0x38;
        dataBuff[12] = (byte) 0x00;
        dataBuff[13] = (byte) 0x00;
        dataBuff[14] = ByteUtils2.toByte(command);
        return dataBuff;
    }

    public static byte[] wrapPacket(byte[] packet) {
        try {
            // The length counts the data header plus the payload, e.g. a 20-byte payload gives
            // length 25 in a 35-byte frame. Byte 14 holds only the low eight bits of the payload
            // length.
            int length = packet.length + 5;
            byte[] buffer = new byte[packet.length + 15];
            buffer[0] = (byte) 0x6f;
            byte[] lenbuffer = ByteUtils2.intToBytes(length, 4);
            System.arraycopy(lenbuffer, 0, buffer, 1, lenbuffer.length);
            buffer[5] = 0x00;
            buffer[6] = 0x00;
            buffer[7] = 0x00;
            buffer[8] = 0x00;
            buffer[9] = 0x00;
            //===========以下为数据
            buffer[10] = (byte) 0x6F;
            buffer[11] = 0x36;
            buffer[12] = 0x00;
            buffer[13] = 0x00;
            buffer[14] = ByteUtils2.toByte(packet.length);
            System.arraycopy(packet, 0, buffer, 15, packet.length);
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static LinkedList<byte[]> splitPackets(byte[] packet) {
        LinkedList<byte[]> list = new LinkedList<>();
        try {
            int length = packet.length;
            int length2 = length + 5;
            // The payload is cut into full 49-byte pieces plus a remainder. For example, 110 bytes
            // gives packetNum 2 and packetLast 12: two 64-byte frames and one 27-byte frame, with
            // count 3 and indices 1 to 3.
            int packetNum = length / 49;
            int packetLast = length % 49;
            Log.i(TAG, "sendbytes=" + length + ", adpuPacketNum=" + packetNum + ",apduLast=" + packetLast);
            // Under 49 bytes, the result is one frame laid out like wrapPacket's, with count and
            // index left at 0. Exactly 49 bytes already takes the split path and gets count 1,
            // index 1.
            if (packetNum == 0) {
                byte[] buffer = new byte[packet.length + 15];
                buffer[0] = (byte) 0x6f;
                byte[] lenbuffer = ByteUtils2.intToBytes(length2, 4);
                System.arraycopy(lenbuffer, 0, buffer, 1, lenbuffer.length);
                buffer[5] = 0x00;
                buffer[6] = 0x00;
                buffer[7] = 0x00;
                buffer[8] = 0x00;
                buffer[9] = 0x00;
                //===========以下为数据
                buffer[10] = (byte) 0x6F;
                buffer[11] = 0x36;
                buffer[12] = 0x00;
                buffer[13] = 0x00;
                buffer[14] = ByteUtils2.toByte(packet.length);
                System.arraycopy(packet, 0, buffer, 15, packet.length);
                list.add(buffer);
            } else {
                for (int i = 0; i < packetNum; i++) {
                    // Full frames are 64 bytes, 15 header bytes plus 49 data bytes, so their
                    // length field is 54.
                    byte[] buffer = new byte[64];
                    buffer[0] = (byte) 0x6f;
                    byte[] lenbuffer = ByteUtils2.intToBytes(54, 4);
                    System.arraycopy(lenbuffer, 0, buffer, 1, lenbuffer.length);
                    buffer[5] = 0x00;
                    buffer[6] = 0x00;
                    buffer[7] = 0x00;
                    buffer[8] = 0x00;
                    buffer[9] = 0x00;
                    //===========以下为数据
                    buffer[10] = (byte) 0x6F;
                    buffer[11] = 0x36;
                    // The count includes the remainder frame when one exists. Byte 13 is the
                    // 1-based index.
                    if (packetLast > 0) {
                        buffer[12] = ByteUtils2.toByte(packetNum + 1);
                    } else {
                        buffer[12] = ByteUtils2.toByte(packetNum);
                    }
                    buffer[13] = ByteUtils2.toByte(i + 1);
                    buffer[14] = ByteUtils2.toByte(49);
                    System.arraycopy(packet, i * 49, buffer, 15, 49);
                    list.add(buffer);
                }
                if (packetLast > 0) {
                    byte[] buffer = new byte[packetLast + 15];
                    buffer[0] = (byte) 0x6f;
                    byte[] lenbuffer = ByteUtils2.intToBytes(packetLast + 5, 4);
                    System.arraycopy(lenbuffer, 0, buffer, 1, lenbuffer.length);
                    buffer[5] = 0x00;
                    buffer[6] = 0x00;
                    buffer[7] = 0x00;
                    buffer[8] = 0x00;
                    buffer[9] = 0x00;
                    //===========以下为数据
                    buffer[10] = (byte) 0x6F;
                    buffer[11] = 0x36;
                    buffer[12] = ByteUtils2.toByte(packetNum + 1);
                    // The last frame's index equals the total count.
                    buffer[13] = buffer[12];
                    buffer[14] = ByteUtils2.toByte(packetLast);
                    System.arraycopy(packet, packetNum * 49, buffer, 15, packetLast);
                    list.add(buffer);
                }
            }
        } catch (Exception e) {
            // Any exception discards the partly built list and returns null.
            e.printStackTrace();
            return null;
        }
        return list;
    }
}
