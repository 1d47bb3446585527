/*
 * Keeps six public static strings shared process-wide; none has an initial value.
 */
package com.evdeto.jlpay.entity;

public class QR_BARCodeEntity {
	public static String tradeHandlerType;
	public static String tradeChannel;
	public static String tradeType;
	public static String strMac;
	public static String date;
	public static String time;
}
