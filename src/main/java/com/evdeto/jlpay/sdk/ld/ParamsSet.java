/*
 * Static connection settings: a trade host and port, a KMSPORT port and a fixed password, plus a
 * login flag, cert and password that are set at runtime.
 */
package com.evdeto.jlpay.sdk.ld;

public class ParamsSet {
    public static int TERMLOGINFLAG = 0;
    public static final int SEARCHDEVICECODE = 100;
    public static final String TRADEIP = "203.0.113.10";
    public static final int TRADEPORT = 56400;
    public static final int KMSPORT = 55400;
    public static final String PASSWORD = "PASSWORD_PLACEHOLDER";
    public static String cert;
    public static String password;


}
