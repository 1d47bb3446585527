/*
 * Process-wide static holder for the card data of the transaction in progress. Every reader and
 * writer in the app sees the same fields, and reset sets them all back to null so that values from
 * one card are not left for the next.
 */
package com.evdeto.jltpay.utils;

/**
 * 当前交易读到的卡数据
 */
public class DataPackage {
    public static String Pan;                // 卡号
    public static String ExpirDate;          // 有效期
    public static String EntryTrack2;        // 二磁道
    public static String EntryTrack2length;
    public static String EntryTrack3;        // 三磁道
    public static String EntryTrack3length;
    public static String PanSeqNo;           // 卡序列号
    public static String Track55;            // IC 卡 55 域
    public static String Track55len;
    public static String Pinblock;           // 密码密文
    public static StringBuffer EntryMode;    // 输入方式

    /** 清空卡数据 */
    public static void reset() {
        Pan = null;
        ExpirDate = null;
        EntryTrack2 = null;
        EntryTrack2length = null;
        EntryTrack3 = null;
        EntryTrack3length = null;
        PanSeqNo = null;
        Track55 = null;
        Track55len = null;
        Pinblock = null;
        EntryMode = null;
    }
}
