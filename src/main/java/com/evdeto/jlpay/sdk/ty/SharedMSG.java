/*
 * Integer codes used as Message.what values; only Device_Ensured and No_Device_Selected are sent
 * in the code here.
 */
package com.evdeto.jlpay.sdk.ty;

public class SharedMSG {

	public static final int SHOW_MSG = 31;
	public static final int SHOW_STATUS = 32;
	public static final int DEVICE_CONN_SUCCESS = 10;
	public static final int DEVICE_CONN_FAIL = 11;
	public static final int Device_Found = 97;
	public static final int No_Device = 98;
	public static final int Device_Ensured = 99;
	public static final int Device_Disconnected = 100;
	public static final int No_Device_Selected = 95;
}
