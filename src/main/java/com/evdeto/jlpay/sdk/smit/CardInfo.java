/*
 * Holds the fields gathered from one card read as plain strings, which a device reply fills
 * through the setters. Callers then take them one by one or as a single map. Until reset is first
 * called every field is null; after reset every field is an empty string.
 */
package com.evdeto.jlpay.sdk.smit;

import java.util.HashMap;

public class CardInfo {

	private String errorCode;
	private String cardNo;
	private String cardType;
	private String trace2;
	private String trace3;
	/**
	 * Encrypted forms of the track data, kept apart from trace2 and trace3; nothing in this class
	 * links the two.
	 */
	private String encTrace2;
	private String encTrace3;
	private String expiryData;
	private String icSeq;
	private String icData;
	private String encPpin;
	
	public static final String CARD_TYPE_MAG_CARD = "00";
	public static final String CARD_TYPE_IC_CARD = "01";

	/**
	 * Blanks every field to "" rather than null, so values from an earlier card never leak into
	 * the next read. The getters and the map return no null after this unless a setter later
	 * stores one.
	 */
	public void reset(){
		errorCode = "";
		cardType = "";
		cardNo = "";
		trace2 = "";
		trace3 ="";
		encTrace2 = "";
		encTrace3 = "";
		expiryData = "";
		icSeq = "";
		icData = "";
		encPpin = "";
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setEncPpin(String encPpin) {
		this.encPpin = encPpin;
	}

	public void setEncTrace2(String encTrace2) {
		this.encTrace2 = encTrace2;
	}

	public void setEncTrace3(String encTrace3) {
		this.encTrace3 = encTrace3;
	}

	public void setExpiryData(String expiryData) {
		this.expiryData = expiryData;
	}

	public void setIcData(String icData) {
		this.icData = icData;
	}

	public void setIcSeq(String icSeq) {
		this.icSeq = icSeq;
	}

	public void setTrace2(String trace2) {
		this.trace2 = trace2;
	}

	public void setTrace3(String trace3) {
		this.trace3 = trace3;
	}

	public String getEncTrace2() {
		return encTrace2;
	}

	public String getEncTrace3() {
		return encTrace3;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getCardType() {
		return cardType;
	}

	public String getTrace2() {
		return trace2;
	}

	public String getTrace3() {
		return trace3;
	}	

	public String getExpiryData() {
		return expiryData;
	}

	public String getIcSeq() {
		return icSeq;
	}

	public String getIcData() {
		return icData;
	}

	public String getEncPpin() {
		return encPpin;
	}

	/**
	 * Builds a new HashMap on each call, so a caller that edits the returned map does not change
	 * this object. The values are the current field references; if reset was never run they may be
	 * null. Callers must match the string keys used here exactly.
	 */
	public HashMap<String, String> getCardInfoHM() {
		HashMap<String, String> cardBundle = new HashMap<String, String>();
		cardBundle.put("errorCode", errorCode);
		cardBundle.put("cardType", cardType);
		cardBundle.put("cardNo", cardNo);
		cardBundle.put("trace2", trace2);
		cardBundle.put("trace3", trace3);
		cardBundle.put("encTrace2", encTrace2);
		cardBundle.put("encTrace3", encTrace3);
		cardBundle.put("expiryData", expiryData);
		cardBundle.put("icSeq", icSeq);
		cardBundle.put("icData", icData);
		cardBundle.put("", encPpin);
		return cardBundle;
	}
}
