/*
 * Immutable routing-merchant record, built once and read through the getters; all three values are
 * kept as given, null included.
 */
package com.evdeto.jlpay.entity;

/**
 * A routing merchant: merchant number, name and terminal number.
 */
public class OrganizationEntity {

	private String mchtNo;
	private String mchtNm;
	private String termNo;

	public OrganizationEntity(String mchtNo, String mchtNm, String termNo) {
		this.mchtNo = mchtNo;
		this.mchtNm = mchtNm;
		this.termNo = termNo;
	}

	public String getMchtNo() {
		return mchtNo;
	}

	public String getMchtNm() {
		return mchtNm;
	}

	public String getTermNo() {
		return termNo;
	}
}
