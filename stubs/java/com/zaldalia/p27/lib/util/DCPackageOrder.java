package com.zaldalia.p27.lib.util;

/**
 * Stand-in for the reader SDK's DCPackageOrder: builds the PIN field of an ISO 9564 format 0
 * PIN block, before the reader XORs it with the card number.
 */
public class DCPackageOrder {

    /** "0" + PIN length (one hex digit) + PIN, padded with F to 16 hex: "123456" gives "06123456FFFFFFFF". */
    public static String getPinBlockNoPan(String pin) {
        StringBuilder sb = new StringBuilder("0").append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
        while (sb.length() < 16) {
            sb.append('F');
        }
        return sb.toString();
    }
}
