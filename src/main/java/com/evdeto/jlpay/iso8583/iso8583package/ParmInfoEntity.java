/*
 * Holds process-wide terminal parameters in static fields: result code, message, trace number,
 * unit name, terminal id, batch number, several keys, a random value and a timeout. There are no
 * instances, so every caller reads and writes the same values. ParmUnit fills most of these fields
 * while it loads and persists properties, and other code reads them back through the static
 * getters. Most setters and getters call toString on the stored value, so their behaviour depends
 * on what they were given.
 */
package com.evdeto.jlpay.iso8583.iso8583package;

import com.evdeto.jlpay.iso8583.utils.HexUtils;

public final class ParmInfoEntity {

	private static Integer nTimeout = 60;

	private static String Message = "";
	private static String restultcode = "";
	private static String TraceNo = "";


	public  static void setResultCode(String value){
		// Calling toString on the argument means a null value throws NullPointerException rather
		// than being stored; the setters below that use value.toString() share this rule.
		restultcode = value.toString();
	}
	public static String getResultCode(){
		return restultcode.toString();
	}
	public  static void setMessage(String value){
		Message = value.toString();
	}
	public static String getMessage(){
		return Message.toString();
	}
	public  static void setTraceNo(String value){
		TraceNo = value.toString();
	}
	public static String getTraceNo(){
		return TraceNo.toString();
	}

	private static String szUnitName = "";

	public static void setPosUnitName(String value) {
		szUnitName = value.toString();
	}

	public static String getPosUnitName() {
		return szUnitName.toString();
	}

	// POS系统中唯一确定一台收款业务终端的值--综合终端号
	private static String szPosId = "";

	public static void setPosId(String value) {
		szPosId = value.toString();
	}

	public static String getPosId() {
		return szPosId.toString();
	}

	private static String szUnitNum = "";

	public static void setUnitNum(String value) {
		szUnitNum = value.toString();
	}

	public static String getUnitNum() {
		return szUnitNum.toString();
	}

	// 当前批次号
	private static String szNowBatchNum = "";

	public static void setNowBatchNum(String value) {
		szNowBatchNum = value.toString();
	}

	public static String getNowBatchNum() {
		return szNowBatchNum.toString();
	}

	private static String szpkkey = "";

	public static void setPinkey(String szpkkey) {
		// This setter stores the argument directly, unlike most others, so a null can be stored
		// here; a later toString on it would then fail.
		ParmInfoEntity.szpkkey = szpkkey;
	}

	private static String szakkey = "";

	public static void setMackey(String szakkey) {
		ParmInfoEntity.szakkey = szakkey;
	}

	public static String getMackey() {
		return szakkey.toString();
	}

	private static String szekKey = "";

	public static void setZekKey(String szekKey) {
		ParmInfoEntity.szekKey = szekKey;
	}

	public static String getZekKey() {
		return szekKey.toString();
	}

	private static String skey62 = "";

	public static void setKey62(String skey62) {
		ParmInfoEntity.skey62 = skey62;
	}

	public static String getKey62() {
		return skey62.toString();
	}

	private static String szrandom = "";

	public static void setRandom(String value) {
		szrandom = value.toString();
	}

	public static String getRandom() {
		return szrandom.toString();
	}

	private static String szmainkey = "";

	public static void setMainkey(String value) {
		szmainkey = value.toString();
	}

	public static String getMainkey() {
		return szmainkey.toString();
	}

	private static String skek3 = "";

	public static void setkey3(String value) {
		skek3 = value.toString();
	}

	public static String getkey3() {
		return skek3.toString();
	}

	public static void setTimeOut(String value) {
		// Any value that HexUtils.isNumeric rejects is replaced by the default of 60 seconds
		// before parsing.
		if (!HexUtils.isNumeric(value)) {
			value = "60";
		}
		ParmInfoEntity.nTimeout = Integer.parseInt(value=="0"?"60":value);
	}

	public static Integer getTimeOut() {

		// The range check happens on read, not on write, so setTimeOut("90") stores 90, but the
		// first getTimeOut call returns 60 and overwrites the stored value with it.
		if (nTimeout < 20 || nTimeout > 60) {
			nTimeout = 60;
		}
		return ParmInfoEntity.nTimeout;
	}

}
