package com.newland.mtype.util;

/**
 * Stand-in for the Newland SDK's Dump: a hex dump, upper-case bytes separated by spaces.
 */
public class Dump {

    public static String getHexDump(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.toString();
    }
}
