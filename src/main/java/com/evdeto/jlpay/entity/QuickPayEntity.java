/*
 * Carries the data for one card payment request as strings: two merchant keys, the order number
 * and amount, credit and settlement card details, phone numbers, fee, SMS code and callback
 * address. The long constructor fills every field except mchtKey and mchtAnotherKey, which are set
 * only through their setters. The no-argument constructor leaves everything null for filling one
 * setter at a time. toString gives a one-line view that hides card and identity numbers through
 * mask.
 */
package com.evdeto.jlpay.entity;

public class QuickPayEntity {
	/** 交易密钥 */
	private String mchtKey;
	/** 另一交易密钥 */
	private String mchtAnotherKey;
	/** 请求流水号 */
	private String outtradeno;
	/** 交易金额 */
	private String totalfee;
	/** 短信验证码 */
	private String msgCode;
	/** 信用卡CVN2 */
	private String cvn2;
	/** 信用卡有效期EXPDATE */
	private String expdate;
	/** 信用卡卡号 */
	private String creditcardno;
	/**
	 * Filled by the twelfth argument of the long constructor and masked in toString.
	 */
	private String identityno;
	/**
	 * Set from the last constructor argument and printed unmasked by toString.
	 */
	private String debitbankname;
	/** 请求支付订单 */
	private String payorderno;
	/** 结算卡卡号 */
	private String debitcardno;
	/** 信用卡预留手机号 */
	private String credittel;
	/** 结算卡预留手机号 */
	private String debittel;
	/** 费用额值 */
	private String feevalue;
	/** 信用卡用户姓名 */
	private String username;
	/** 回调地址 */
	private String notifyurl;

	public String getMchtAnotherKey() {
		return mchtAnotherKey;
	}

	public void setMchtAnotherKey(String mchtAnotherKey) {
		this.mchtAnotherKey = mchtAnotherKey;
	}

	public String getMchtKey() {
		return mchtKey;
	}

	public void setMchtKey(String mchtKey) {
		this.mchtKey = mchtKey;
	}

	public String getDebitbankname() {
		return debitbankname;
	}

	public void setDebitbankname(String debitbankname) {
		this.debitbankname = debitbankname;
	}

	public String getMsgCode() {
		return msgCode;
	}

	public void setMsgCode(String msgCode) {
		this.msgCode = msgCode;
	}

	public String getPayorderno() {
		return payorderno;
	}

	public void setPayorderno(String payorderno) {
		this.payorderno = payorderno;
	}

	public String getIdentityno() {
		return identityno;
	}

	/**
	 * All fifteen parameters are Strings passed by position, so swapping two of them, such as
	 * creditcardno and debitcardno, still compiles and silently stores each value in the other
	 * field. toString prints the fields in this same order.
	 */
	public QuickPayEntity(String outtradeno, String totalfee, String cvn2,
			String expdate, String creditcardno, String debitcardno,
			String credittel, String debittel, String feevalue,
			String username, String notifyurl, String identityno,
			String payorderno, String msgCode, String debitbankname) {
		super();
		this.outtradeno = outtradeno;
		this.totalfee = totalfee;
		this.cvn2 = cvn2;
		this.expdate = expdate;
		this.creditcardno = creditcardno;
		this.debitcardno = debitcardno;
		this.credittel = credittel;
		this.debittel = debittel;
		this.feevalue = feevalue;
		this.username = username;
		this.notifyurl = notifyurl;
		this.identityno = identityno;
		this.payorderno = payorderno;
		this.msgCode = msgCode;
		this.debitbankname = debitbankname;
	}

	public void setIdentityno(String identityno) {
		this.identityno = identityno;
	}

	/**
	 * Leaves every field null, including both keys, until the setters fill them.
	 */
	public QuickPayEntity() {
		super();
	}

	public String getOuttradeno() {
		return outtradeno;
	}

	public void setOuttradeno(String outtradeno) {
		this.outtradeno = outtradeno;
	}

	public String getTotalfee() {
		return totalfee;
	}

	public void setTotalfee(String totalfee) {
		this.totalfee = totalfee;
	}

	public String getCvn2() {
		return cvn2;
	}

	public void setCvn2(String cvn2) {
		this.cvn2 = cvn2;
	}

	public String getExpdate() {
		return expdate;
	}

	public void setExpdate(String expdate) {
		this.expdate = expdate;
	}

	public String getCreditcardno() {
		return creditcardno;
	}

	public void setCreditcardno(String creditcardno) {
		this.creditcardno = creditcardno;
	}

	public String getDebitcardno() {
		return debitcardno;
	}

	public void setDebitcardno(String debitcardno) {
		this.debitcardno = debitcardno;
	}

	public String getCredittel() {
		return credittel;
	}

	public void setCredittel(String credittel) {
		this.credittel = credittel;
	}

	public String getDebittel() {
		return debittel;
	}

	public void setDebittel(String debittel) {
		this.debittel = debittel;
	}

	public String getFeevalue() {
		return feevalue;
	}

	public void setFeevalue(String feevalue) {
		this.feevalue = feevalue;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNotifyurl() {
		return notifyurl;
	}

	public void setNotifyurl(String notifyurl) {
		this.notifyurl = notifyurl;
	}

	/**
	 * Lists every field except mchtKey and mchtAnotherKey, with cvn2, expdate, creditcardno,
	 * debitcardno and identityno masked. The order follows the constructor, not
	 * the declarations.
	 */
	@Override
	public String toString() {
		return "QuickPayEntity [outtradeno=" + outtradeno + ", totalfee="
				+ totalfee + ", cvn2=" + mask(cvn2) + ", expdate=" + mask(expdate)
				+ ", creditcardno=" + mask(creditcardno) + ", debitcardno="
				+ mask(debitcardno) + ", credittel=" + credittel + ", debittel="
				+ debittel + ", feevalue=" + feevalue + ", username="
				+ username + ", notifyurl=" + notifyurl + ", identityno="
				+ mask(identityno) + ", payorderno=" + payorderno + ", msgCode="
				+ msgCode + ", debitbankname=" + debitbankname + "]";
	}

	/**
	 * Any non-null value, even an empty string, becomes the same four asterisks, so the length of
	 * the hidden value is not shown either; mask("123") and mask("") both return ****. null is
	 * passed through, and string concatenation then prints it as null, so an unset field can still
	 * be told apart from a set one.
	 */
	private static String mask(String value) {
		return value == null ? null : "****";
	}
}
