/*
 * Defines integer result codes and command codes. Like all interface fields, they are implicitly
 * final, so the values are fixed constants.
 */
package com.cylalix.qhjl.utils;

public interface SharedMSG {
	/**
	 * Results use SUCCESS (0), GETENCARDDATA (0x00FF) and the 0x00E1–0x00E7 block.
	 */
	public static int SUCCESS =0x0000;
	public static int GETENCARDDATA =0x00FF;
	public static int TIMEOUT=0x00E2;
	public static int CANCEL=0x00E1;
	public static int IC_FAIL=0x00E3;
	public static int TRADE_STOP=0x00E5;
	public static int FAIL_TRYAGAIN=0x00E6;
	public static int PARAM_LEN_ERROR =0x00E7;
	public static int NOICPARAM =0x00E4;
	/*发送命令*/
	public static int IC_GETSTATUS =0x0013;
	/**
	 * From here on the values are command codes. The IC commands run from 0x0013 to 0x0016, and
	 * the others sit between 0x0022 and 0x0045.
	 */
	public static int IC_OPEN=0x0014;
	public static int IC_CLOSE=0x0015;
	public static int IC_WRITEAPDU =0x0016;
	public static int SETPUBKEYPARM=0x0032;
	
	public static int SETAIDPAMR=0x0033;
	public static int MAINKEY=0x0034;
	public static int GETTRACKDATA_CMD=0x0022;
	public static int PROOFICPARM=0x0023;
	public static int  WORKEY=0x0038;
	public static int  CLEARPUBKEY=0x0039;
	public static int  CLEARAID=0x003A;
	public static int  GETMAC=0x0037;
	public static int  GETSNVERSION=0x0040;
	public static int  BATTERY=0x0045;
	public static int  GETTERNO=0x0041;
	public static int  SETTERNO=0x0042;
}
