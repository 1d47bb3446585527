package com.evdeto.nfcpay.nfcutils;

import android.nfc.tech.IsoDep;

/**
 * Stand-in for the native NFC card kernel NFCMannage (DeviceType 60, the phone's NFC). There is
 * no kernel: init succeeds, but reading a card fails (ReadCard returns non-zero, which the caller
 * reports as "NFC读卡失败"), so no card data, PIN block or MAC is ever produced.
 */
public class NFCMannage {
    /** The tag being read, set by the caller before NDKInit. */
    public static IsoDep isodep;

    private static final int READ_FAILED = -1;

    public static int NDKInit() {
        return 0;
    }

    public static int ReadCard(String time, String amount) {
        return READ_FAILED;
    }

    public static String GetTrack2() {
        return null;
    }

    public static String GetIndex() {
        return null;
    }

    public static String GetF55() {
        return null;
    }

    public static String EnPin(String pin, String pan) {
        return null;
    }

    public static String EnMAC(String hex) {
        return null;
    }
}
