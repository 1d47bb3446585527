/*
 * Carries one merchant's details as plain fields with getters and setters, and can also turn
 * another instance into a JSON text. The copy constructor reads the source object's getters and
 * stores the resulting JSON in message, which getMessage returns, while the new object's own
 * fields stay null. A caller fills a source instance through the setters first, then constructs a
 * new one from it and reads getMessage().
 */
package com.evdeto.jlpay.entity;

import org.json.JSONObject;

public class MchtInforEntity {
	/** 新商户号 */
	private String mchtNo;
	/** 商户名称 */
	private String mchtNm;
	/** 商户邮箱 */
	private String commEmail;
	/** 商户状态 */
	private String mchtStatus;
	/** 商户终端列表 */
	private String TermNoList;
	/** 商户终端个数 */
	private String termCount;
	/** 账户集合类型 */
	private String allowType;
	/** 所在地区 */
	private String areaNo;
	/** 商户地址 */
	private String addr;
	/** 负责人名字 */
	private String ageUserName;
	/** 法人联系方式 */
	private String telNo;
	/** 法人身份证号码 */
	private String identifyNo;
	/** 结算类型 */
	private String speSettleDs;
	/** 开户支行联行号 */
	private String openStlno;
	/** 结算账户 */
	private String settleAcct;
	/** 账户名称或银行卡持卡人姓名 */
	private String settleAcctNm;
	/** 用户名称 */
	private String userName;
	/** 返回值message */
	String message = "";

	public MchtInforEntity() {
		super();
	}

	/**
	 * Builds the JSON text from the given instance instead of copying its fields, so every getter
	 * on the new object returns null and only message is set. mchtNo, mchtStatus and allowType are
	 * not written. A null argument makes the first getter call throw NullPointerException.
	 */
	public MchtInforEntity(MchtInforEntity mchtInforEntity) throws Exception {
		super();
		// org.json removes a key when put is given a null value, so unset source fields are absent
		// from the output rather than written as JSON null; for example a source with only mchtNm
		// set to Shop yields {"mchntNm":"Shop"}.
		JSONObject jsonObject = new JSONObject();
		// The JSON keys do not always match the field names: mchtNm is written under mchntNm and
		// commEmail under mail, while every other key is the field name itself.
		jsonObject.put("mchntNm", mchtInforEntity.getMchtNm());
		jsonObject.put("mail", mchtInforEntity.getCommEmail());
		jsonObject.put("TermNoList", mchtInforEntity.getTermNoList());
		jsonObject.put("termCount", mchtInforEntity.getTermCount());
		jsonObject.put("userName", mchtInforEntity.getUserName());
		jsonObject.put("identifyNo", mchtInforEntity.getIdentifyNo());
		jsonObject.put("telNo", mchtInforEntity.getTelNo());
		jsonObject.put("speSettleDs", mchtInforEntity.getSpeSettleDs());
		jsonObject.put("openStlno", mchtInforEntity.getOpenStlno());
		jsonObject.put("settleAcct", mchtInforEntity.getSettleAcct());
		jsonObject.put("settleAcctNm", mchtInforEntity.getSettleAcctNm());
		jsonObject.put("areaNo", mchtInforEntity.getAreaNo());
		jsonObject.put("addr", mchtInforEntity.getAddr());
		jsonObject.put("ageUserName", mchtInforEntity.getAgeUserName());
		// toString gives compact JSON on one line, and this assignment replaces the default empty
		// string.
		message = jsonObject.toString();
	}

	/**
	 * Returns an empty string for objects made with the no-argument constructor, since only the
	 * copy constructor assigns message.
	 */
	public String getMessage() {
		return message;
	}

	public String getMchtNo() {
		return mchtNo;
	}

	public void setMchtNo(String mchtNo) {
		this.mchtNo = mchtNo;
	}

	public String getMchtNm() {
		return mchtNm;
	}

	public void setMchtNm(String mchtNm) {
		this.mchtNm = mchtNm;
	}

	public String getCommEmail() {
		return commEmail;
	}

	public void setCommEmail(String commEmail) {
		this.commEmail = commEmail;
	}

	public String getMchtStatus() {
		return mchtStatus;
	}

	public void setMchtStatus(String mchtStatus) {
		this.mchtStatus = mchtStatus;
	}

	public String getTermNoList() {
		return TermNoList;
	}

	public void setTermNoList(String TermNoList) {
		this.TermNoList = TermNoList;
	}

	public String getTermCount() {
		return termCount;
	}

	public void setTermCount(String termCount) {
		this.termCount = termCount;
	}

	public String getAllowType() {
		return allowType;
	}

	public void setAllowType(String allowType) {
		this.allowType = allowType;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getIdentifyNo() {
		return identifyNo;
	}

	public void setIdentifyNo(String identifyNo) {
		this.identifyNo = identifyNo;
	}

	public String getTelNo() {
		return telNo;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public String getSpeSettleDs() {
		return speSettleDs;
	}

	public void setSpeSettleDs(String speSettleDs) {
		this.speSettleDs = speSettleDs;
	}

	public String getOpenStlno() {
		return openStlno;
	}

	public void setOpenStlno(String openStlno) {
		this.openStlno = openStlno;
	}

	public String getSettleAcct() {
		return settleAcct;
	}

	public void setSettleAcct(String settleAcct) {
		this.settleAcct = settleAcct;
	}

	public String getSettleAcctNm() {
		return settleAcctNm;
	}

	public void setSettleAcctNm(String settleAcctNm) {
		this.settleAcctNm = settleAcctNm;
	}

	public String getAreaNo() {
		return areaNo;
	}

	public void setAreaNo(String areaNo) {
		this.areaNo = areaNo;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getAgeUserName() {
		return ageUserName;
	}

	public void setAgeUserName(String ageUserName) {
		this.ageUserName = ageUserName;
	}
}
