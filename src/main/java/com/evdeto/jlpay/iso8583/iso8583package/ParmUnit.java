/*
 * Loads terminal parameters from properties through PropertiesUtil and normalises each one in its
 * setter. Each setter caches the result in a static field, writes it back through
 * PropertiesUtil.WriteValue and mirrors it into ParmInfoEntity, so the properties store and
 * ParmInfoEntity stay in step. readParm drives the whole load, and the timeout goes straight to
 * ParmInfoEntity. Because the cache fields are static, all ParmUnit instances see the same values.
 */
package com.evdeto.jlpay.iso8583.iso8583package;

import com.evdeto.jlpay.iso8583.utils.PropertiesUtil;

public final class ParmUnit {
	/**
	 * The util field is built from "properties.properties" whenever a ParmUnit is created, before
	 * readParm can run.
	 */
	PropertiesUtil util = new PropertiesUtil("properties.properties");

	/**
	 * read public parameters. POS地址、端口、批次号、流水号、密钥等
	 */
	public void readParm() {

		// Each value read here is also written back by its setter, so the load rewrites the
		// properties it has just read.
		setposp(PropertiesUtil.getValue("posp"));
		setport(PropertiesUtil.getValue("pospport"));

		setTraceNo(PropertiesUtil.getValue("TraceNo"));
		setNowBatchNum(PropertiesUtil.getValue("NowBatchNum"));
		setkek1(PropertiesUtil.getValue(""));
		setkek3(PropertiesUtil.getValue(""));
		setPinkey(PropertiesUtil.getValue(""));
		setMackey(PropertiesUtil.getValue("zakkey"));
		setZekKey(PropertiesUtil.getValue(""));
		ParmInfoEntity.setTimeOut(PropertiesUtil.getValue("posptimeout"));

	}
	

	/**
	 * Add zero. 补零
	 * 
	 * @param inStr
	 *            The String to be padded[待补零字符串]
	 * @param intValue
	 *            Number of zeros to prepend[需补0的个数]
	 * @return String The padded string[补零后的字符串]
	 */
	public static String addZero(String inStr, int intValue) {
		// The loop prepends one "0" per step. For example, addZero("12", 4) gives "000012", and a
		// zero or negative count returns the input unchanged.
		for (int i = 0; i < intValue; i++) {
			inStr = "0" + inStr;
		}
		return inStr;
	}

	private static String strposp = "";

	public void setposp(String value) {
		// The setter writes through to the properties store on every call, and a null value is
		// cached and written as given.
		strposp = value;
		PropertiesUtil.WriteValue("posp", value);
	}

	/**
	 * 
	 * @return 交易地址
	 */
	public String getposp() {
		return strposp;
	}

	private static String strport = "";

	public void setport(String value) {
		strport = value;
		PropertiesUtil.WriteValue("pospport", value);
	}

	/**
	 * 
	 * @return 交易端口
	 */
	public String getport() {
		return strport;
	}

	private static String szTraceNo = "";

	public void setTraceNo(String value) {

		// A missing property leaves the cached trace number and ParmInfoEntity unchanged.
		if (value == null) {
			return;
		}

		// The stored number is increased by one before formatting, so every load advances and
		// persists the trace number. Integer.parseInt throws NumberFormatException on non-numeric
		// text.
		String TraceNo = String.format("", Integer.parseInt(value) + 1);

		// The padding count is 6 minus the length. A result that is already six or more characters
		// long gets no zeros.
		int i = 6 - TraceNo.length();

		TraceNo = ParmUnit.addZero(TraceNo, i);

		szTraceNo = TraceNo;
		PropertiesUtil.WriteValue("TraceNo", TraceNo);
		ParmInfoEntity.setTraceNo(TraceNo);
	}

	public String getTraceNo() {
		return szTraceNo;
	}

	private static String szNowBatchNum = "";

	public void setNowBatchNum(String value) {

		if (value == null) {
			return;
		}

		// For example, a value of "123" gives i = 3, so "000123" is cached, persisted and
		// mirrored; "1234567" gives i = -1 and stays unchanged.
		int i = 6 - value.length();

		value = ParmUnit.addZero(value, i);

		szNowBatchNum = value;
		PropertiesUtil.WriteValue("NowBatchNum", value);
		ParmInfoEntity.setNowBatchNum(value);
	}

	public String getNowBatchNum() {
		return szNowBatchNum;
	}

	private static String key1 = "";

	public void setkek1(String value) {
		if (value == null) {
			return;
		}

		// The value is left-padded to 16 characters, so "ABCD" becomes twelve zeros followed by
		// "ABCD"; setkek3 applies the same rule.
		int i = 16 - value.length();

		value = ParmUnit.addZero(value, i);

		key1 = value;
		PropertiesUtil.WriteValue("", value);
		ParmInfoEntity.setMainkey(key1);

	}

	public String getkek1() {
		return key1;
	}

	private static String key3 = "";

	public void setkek3(String value) {
		if (value == null) {
			return;
		}

		int i = 16 - value.length();

		value = ParmUnit.addZero(value, i);

		key3 = value;
		PropertiesUtil.WriteValue("key3", value);
		ParmInfoEntity.setkey3(value);

	}

	public String getkek3() {
		return key3;
	}

	private static String zpkkey = "";

	public void setPinkey(String value) {
		zpkkey = value;
		PropertiesUtil.WriteValue("", value);
		ParmInfoEntity.setPinkey(value);
	}

	public String getPinkey() {
		return zpkkey.toString();
	}

	private static String zakkey = "";

	public void setMackey(String value) {
		zakkey = value;
		PropertiesUtil.WriteValue("zakkey", value);
		ParmInfoEntity.setMackey(value);
	}

	public String getMackey() {
		return zakkey.toString();
	}

	private static String zekKey = "";

	public void setZekKey(String value) {

		if (value == null) {
			return;
		}

		zekKey = value;
		PropertiesUtil.WriteValue("", value);
		// The same value feeds both the random field and the ZEK key in ParmInfoEntity.
		ParmInfoEntity.setRandom(value);
		ParmInfoEntity.setZekKey(value);
	}

	public String getZekKey() {
		return zekKey.toString();
	}

	private static String blueUIID = "";

	public void setBlueUIID(String value) {

		if (value == null) {
			return;
		}

		blueUIID = value;
		PropertiesUtil.WriteValue("", value);
	}

	public String getBlueUIID() {

		// This reads from PropertiesUtil on each call instead of returning the cached blueUIID
		// field.
		return PropertiesUtil.getValue("").toString();
	}

}
