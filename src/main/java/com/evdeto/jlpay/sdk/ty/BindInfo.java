/*
 * Holds the bound reader's serial number, MAC address and terminal number in static fields, so the
 * whole process shares one copy; CallBackImp writes the serial and reads the serial and MAC.
 */
package com.evdeto.jlpay.sdk.ty;

public class BindInfo {

	public static String deviceSNo;
	public static String deviceMac;
	public static String deviceTermNo;

	public static String getDeviceMac() {
		return deviceMac;
	}

	public static void setDeviceMac(String deviceMac) {
		BindInfo.deviceMac = deviceMac;
	}

	public static String getDeviceSNo() {
		return deviceSNo;
	}

	public static void setDeviceSNo(String deviceSNo) {
		BindInfo.deviceSNo = deviceSNo;
	}

	public static String getDeviceTermNo() {
		return deviceTermNo;
	}

	public static void setDeviceTermNo(String deviceTermNo) {
		BindInfo.deviceTermNo = deviceTermNo;
	}
}
