package com.evdeto.jlpay.entity;

/**
 * Trace and batch numbers of the current terminal.
 */
public class ISO8583 {

	// 流水号
	public static String TraceNo = "";
	// 批次号
	public static String NowBatchNum;
}
