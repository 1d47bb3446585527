/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 uppercase hex digits, the same format
 * that Utils.getMD5Encrypt produces.
 */
package com.evdeto.jltpay.utils;

import java.security.MessageDigest;

/**
 * 密码加密：MD5，大写十六进制（32 位）。只用 JDK，服务端用同一个类。
 */
public class Encryption {

    public static String encrypt(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null str, surfaces as an unchecked RuntimeException that
            // wraps the cause.
            throw new RuntimeException(e);
        }
    }
}
