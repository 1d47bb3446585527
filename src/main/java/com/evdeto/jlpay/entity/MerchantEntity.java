/*
 * Holds merchant, terminal, organization and key-status values as static fields, so there is one
 * shared copy for the whole process and every caller reads whatever the last setter wrote. Every
 * member is static, so the class needs no instance. setTermNo is the one setter with logic: it
 * splits a comma-separated terminal string into the array that getTermNo returns and logs each
 * entry through Utils.LogShow.
 */
package com.evdeto.jlpay.entity;

import com.evdeto.jltpay.utils.Utils;

public class MerchantEntity {
	private static String mchtNm;
	private static String mchtNo;
	private static String commEmail;
	private static String code;
	private static String message;
	private static String termCount;
	/**
	 * Kept apart from the TermNo array: setting this string does not refill TermNo, and setTermNo
	 * does not change this string.
	 */
	private static String TermNoList;
	private static String accountNm;
	/**
	 * Written only by setTermNo, and null until that method is called with a string that
	 * Utils.isNotEmpty accepts.
	 */
	private static String[] TermNo;
	private static String Siginstr;
	private static String BindTermNo;
	private static String OrganizationTerNo;
	private static String BindSno;
	private static String OrganizationNo;
	private static String OrganizationName;
	/**
	 * The two key flags start as false and feesetting as 0 until a setter runs, while the String
	 * fields start as null.
	 */
	private static boolean SetMainkey;
	private static boolean SetWorkkey;
	private static String feeSelect;
	private static String areaSelect;
	private static int feesetting;
	private static String areaCode;
	private static String allowType;

	public static String getOrganizationNo() {
		return OrganizationNo;
	}

	public static void setOrganizationNo(String organizationNo) {
		OrganizationNo = organizationNo;
	}

	public static String getOrganizationTerNo() {
		return OrganizationTerNo;
	}

	public static void setOrganizationTerNo(String organizationTerNo) {
		OrganizationTerNo = organizationTerNo;
	}

	public static String getBindTermNo() {
		return BindTermNo;
	}

	public static void setBindTermNo(String bindTermNo) {
		BindTermNo = bindTermNo;
	}

	public static String getMchtNo() {
		return mchtNo;
	}

	public static void setMchtNo(String mchtNo) {
		MerchantEntity.mchtNo = mchtNo;
	}

	public static String getMchtNm() {
		return mchtNm;
	}

	public static void setMchtNm(String mchtNm) {
		MerchantEntity.mchtNm = mchtNm;
	}

	public static String getTermNoList() {
		return TermNoList;
	}

	public static void setTermNoList(String termNoList) {
		TermNoList = termNoList;
	}

	public static String getTermCount() {
		return termCount;
	}

	public static void setTermCount(String termCount) {
		MerchantEntity.termCount = termCount;
	}

	public static String getCommEmail() {
		return commEmail;
	}

	public static void setCommEmail(String commEmail) {
		MerchantEntity.commEmail = commEmail;
	}

	public static String getCode() {
		return code;
	}

	public static void setCode(String code) {
		MerchantEntity.code = code;
	}

	public static String getMessage() {
		return message;
	}

	public static void setMessage(String message) {
		MerchantEntity.message = message;
	}

	public static String getAccountNm() {
		return accountNm;
	}

	public static void setAccountNm(String accountNm) {
		MerchantEntity.accountNm = accountNm;
	}

	/**
	 * Returns the stored array itself, so a change a caller makes to one of its elements is seen
	 * by every other reader.
	 */
	public static String[] getTermNo() {
		return TermNo;
	}

	/**
	 * Replaces the array on each call; an input that Utils.isNotEmpty rejects clears it to null
	 * instead of keeping the previous terminals.
	 */
	public static void setTermNo(String termNo) {
		if (Utils.isNotEmpty(termNo)) {
			// All spaces are removed before splitting, so " A1, B2 ,C3" gives ["A1","B2","C3"].
			// String.split drops trailing empty entries, so "A1,B2," gives two entries, but an
			// empty entry in the middle, as in "A1,,B2", is kept.
			TermNo = termNo.replaceAll(" ", "").trim().split(",");
			for (int i = 0; i < TermNo.length; i++) {
				// Logs each entry under the tag TermNo, one call per terminal.
				Utils.LogShow("TermNo", TermNo[i]);
			}
		} else {
			TermNo = null;
		}
	}

	public static String getSiginstr() {
		return Siginstr;
	}

	public static void setSiginstr(String siginstr) {
		Siginstr = siginstr;
	}

	public static boolean isSetMainkey() {
		return SetMainkey;
	}

	public static void setSetMainkey(boolean setMainkey) {
		SetMainkey = setMainkey;
	}

	public static boolean isSetWorkkey() {
		return SetWorkkey;
	}

	public static void setSetWorkkey(boolean setWorkkey) {
		SetWorkkey = setWorkkey;
	}

	public static String getBindSno() {
		return BindSno;
	}

	public static void setBindSno(String bindSno) {
		BindSno = bindSno;
	}

	public static String getOrganizationName() {
		return OrganizationName;
	}

	public static void setOrganizationName(String organizationName) {
		OrganizationName = organizationName;
	}

	public static int getFeesetting() {
		return feesetting;
	}

	public static void setFeesetting(int feesetting) {
		MerchantEntity.feesetting = feesetting;
	}

	public static String getAreaSelect() {
		return areaSelect;
	}

	public static void setAreaSelect(String areaSelect) {
		MerchantEntity.areaSelect = areaSelect;
	}

	public static String getFeeSelect() {
		return feeSelect;
	}

	public static void setFeeSelect(String feeSelect) {
		MerchantEntity.feeSelect = feeSelect;
	}

	public static String getAreaCode() {
		return areaCode;
	}

	public static void setAreaCode(String areaCode) {
		MerchantEntity.areaCode = areaCode;
	}

	public static String getAllowType() {
		return allowType;
	}

	public static void setAllowType(String allowType) {
		MerchantEntity.allowType = allowType;
	}
}
