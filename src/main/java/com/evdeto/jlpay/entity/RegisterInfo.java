/*
 * Holds the thirteen values of a merchant registration as instance fields. They are filled either
 * all at once by the positional constructor or one by one through setters after the no-argument
 * constructor. toString builds a one-line summary in which the password and identity number are
 * always replaced by fixed asterisks.
 */
package com.evdeto.jlpay.entity;

public class RegisterInfo {
	private String mchntNm;// 商户名称
	private String userName;// 负责人姓名（法人或经办人）
	private String passWord;// 商户密码
	private String identifyNo;// 证件号码（法人或经办人）
	private String telNo;// 法人联系方式
	private String speSettleDs;// 结算类型
	private String settleAcct;// 结算账户
	private String settleAcctNm;// 账户名称或银行卡持卡人姓名
	private String areaNo;// 所在地区
	private String addr;// 商户地址
	private String mail;// 商户邮箱
	private String ageUserName;// 经办人姓名
	private String openStlno;// 开户银行联行号

	/**
	 * All parameters are Strings taken by position in the same order as the field declarations, so
	 * a swapped argument still compiles. Each value is stored as given, null included.
	 */
	public RegisterInfo(String mchntNm, String userName, String passWord,
			String identifyNo, String telNo, String speSettleDs,
			String settleAcct, String settleAcctNm, String areaNo, String addr,
			String mail, String ageUserName, String openStlno) {
		super();
		this.mchntNm = mchntNm;
		this.userName = userName;
		this.passWord = passWord;
		this.identifyNo = identifyNo;
		this.telNo = telNo;
		this.speSettleDs = speSettleDs;
		this.settleAcct = settleAcct;
		this.settleAcctNm = settleAcctNm;
		this.areaNo = areaNo;
		this.addr = addr;
		this.mail = mail;
		this.ageUserName = ageUserName;
		this.openStlno = openStlno;
	}

	public String getOpenStlno() {
		return openStlno;
	}

	public void setOpenStlno(String openStlno) {
		this.openStlno = openStlno;
	}

	/**
	 * Leaves all thirteen fields null until setters fill them.
	 */
	public RegisterInfo() {
		super();
	}

	public String getMchntNm() {
		return mchntNm;
	}

	@Override
	public String toString() {
		// The output begins with the label TestObject, not the class name. passWord and identifyNo
		// print as ****** even when they are null, so the text cannot show whether they were set.
		// openStlno is left out, and mail appears after ageUserName.
		return "TestObject [mchntNm=" + mchntNm + ", userName=" + userName
				+ ", passWord=******, identifyNo=******"
				+ ", telNo=" + telNo + ", speSettleDs=" + speSettleDs
				+ ", settleAcct=" + settleAcct + ", settleAcctNm="
				+ settleAcctNm + ", areaNo=" + areaNo + ", addr=" + addr
				+ ", ageUserName=" + ageUserName + ", mail=" + mail + "]";
	}

	public void setMchntNm(String mchntNm) {
		this.mchntNm = mchntNm;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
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

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getAgeUserName() {
		return ageUserName;
	}

	public void setAgeUserName(String ageUserName) {
		this.ageUserName = ageUserName;
	}

}
