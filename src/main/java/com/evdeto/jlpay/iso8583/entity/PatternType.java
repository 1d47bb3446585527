package com.evdeto.jlpay.iso8583.entity;

public enum PatternType {
	/**
	 * 长度为BCD码；
	 * 左靠BCD码
	 */
	L_BCD,
	/**
	 * 长度为ASC码；
	 * 左靠ASC码
	 */
	L_ASC,
	
	/**
	 * 长度为BCD码；
	 * 右靠BCD码
	 */
	R_BCD,
	R_ASC,
	BINARY;
}
