/*
 * Groups the shared int codes, and one long, as compile-time constants. Because each is a static
 * final primitive with a literal value, every class that reads one has the number copied in when
 * it is compiled, so changing a value needs those classes rebuilt as well. Several names here
 * share the same number, so code comparing against these ints cannot tell those pairs apart.
 */
package com.evdeto.jlpay.entity;

public class StaticContent {

    // 中转线程消息中心常量
    public static final int NFC = 60;
    public static final int TOAST = 1;
    /**
     * Same value as TOAST (1), so the two cannot both be case labels in one switch statement; Java
     * rejects duplicate case constants.
     */
    public static final int TERMINAL_ONITEMCLICK = 1;
    /**
     * Shares 2 with DISCONNECT_DEVICE below, with the same switch restriction.
     */
    public static final int SNO_ONITEMCLICK = 2;
    public static final int DISCONNECT_DEVICE = 2;
    public static final int CONNECT_DEVICE = 3;
    public static final int ERROR = 4;
    public static final int SET_MAINKEY = 5;
    public static final int SET_WORKKEY = 6;
    public static final int BIND_SUCCESS = 7;
    public static final int REMOVE_DISCON_DEVICE = 8;
    //天喻
    public static final int TY_GETSNVERSION = 9;
    public static final int ADAPTER_UPDATE = 10;
    public static final int SHOW_PROGRESSDIALOG = 11;
    public static final int CLOSE_PROGRESSDIALOG = 12;
    public static final int SWIPING_CARD = 13;
    public static final int COUNT_MODE2 = 14;
    public static final int COUNT_MODE3 = 15;
    public static final int CLOSE_ACTIVITY = 16;
    public static final int INITSDK = 17;
    public static final int UPDATE_UI = 18;
    public static final int GETPINLOCK = 19;
    public static final int SHOWINPUT_DIALOG = 20;
    public static final int GETMACLOCK = 21;
    public static final int ERROR_FAILED = 22;
    public static final int TRADE_NETHANDLER = 23;
    public static final int BIND_FAILED = 24;
    public static final int TRADE_SUCCESS = 25;
    public static final int TRADE_FAILED = 26;
    public static final int MSG_DISMISS = 27;
    public static final int DOWNLOADPUBLICKEY = 28;
    public static final int SIGNATURED = 29;
    public static final int TAKESHOT = 30;
    /**
     * Shares 30 with TAKESHOT just above.
     */
    public static final int DL_CARDHEAD = 30;
    public static final int LD_CARDHEAD = 40;

    public static final int TYMPOS = 50;
    public static final int WORKEY = 56;
    /**
     * Shares 56 with WORKEY.
     */
    public static final int NL_CARDHEAD = 56;
    public static final int MAINKEY = 52;
    public static final int GETMAC = 55;
    /**
     * Shares 20 with SHOWINPUT_DIALOG.
     */
    public static final int SMIT_CARDHEAD = 20;
    public static final int GETTRACKDATA_CMD = 34;
    public static final int GETSNVERSION = 64;
    /**
     * Shares 10 with ADAPTER_UPDATE.
     */
    public static final int JHLMPOS_A80 = 10;

    public static final long WAIT_TIMEOUT = 60000;

    // 对中间的线程的读取时间设置，该时间包含POS机器操作时间
    private static final String POSPTIMEOUT = "60";

    // 密钥空间配置主密钥
    private static final String KEY1 = "YOUR_KEY1_HERE";

    private static final String KEY3 = "YOUR_KEY3_HERE";

    //ZAK
    private static final String ZAKKEY = "YOUR_ZAK_KEY_HERE";
    //ZEK
    private static final String ZEKKEY = "YOUR_ZEK_KEY_HERE";
    //ZPK
    private static final String ZPKKEY = "YOUR_ZPK_KEY_HERE";

}
