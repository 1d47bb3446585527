/*
 * Hex-encodes bytes as two uppercase characters per byte.
 */
package com.evdeto.jlpay.sdk.ld;

/**
 * 字节数组工具
 */
public class ByteArrayUtils {

    /**
     * 字节数组转十六进制字符串（大写，无分隔）
     */
    public static String byteArray2HexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            // b & 0xFF gives 0 to 255, so byte -1 prints as FF and 10 as 0A.
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
