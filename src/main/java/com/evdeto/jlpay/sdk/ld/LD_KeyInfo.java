/*
 * Shared static holders for the main, PIN and MAC keys, each empty until assigned.
 */
package com.evdeto.jlpay.sdk.ld;

public class LD_KeyInfo {
    public static String mainKey = "";
    public static String pinKey = "";
    public static String macKey = "";
}
