/*
 * Carries one dispatch record for a transaction as plain strings: merchant, date, serial and
 * terminal numbers, reference, card number, amount, upload and check flags, dispatch and refusal
 * reasons, and the data to be uploaded. Values are supplied all at once through the single
 * constructor and may be replaced later through setters. Nothing is parsed or validated.
 */
package com.evdeto.jlpay.entity;

/**
 * There is no no-argument constructor, so every instance has to be built with all thirteen values,
 * null allowed. The class defines no toString, equals or hashCode of its own.
 */
public class TradeDispatchEntity {
	private String mchtNo;			// 商户号
	private String mchtNm;
	private String updtDate;		// 日期
	private String sysSeqNum;
	private String termNo;
	private String retrivlRef;		// 参考号
	private String pan;
	/**
	 * Kept as text, so any arithmetic or comparison on the amount needs parsing by the caller.
	 */
	private String amtTrans;		// 金额
	/**
	 * The upload and check flags accept any string; this class does not restrict or interpret
	 * their values.
	 */
	private String uploadFlag;		// 上送标志
	private String checkFlag;		// 核查标志
	private String dispatchReason;	// 调单原因
	
	private String refuseReason;	// 拒绝理由
	
	/**
	 * Held as a single String; any structure inside it is defined by the code that fills and reads
	 * it.
	 */
	private String needUploadData;	// 上送数据

	public String getMchtNo() {
		return mchtNo;
	}
	public void setMchtNo(String mchtNo) {
		this.mchtNo = mchtNo;
	}
	public String getUpdtDate() {
		return updtDate;
	}
	public void setUpdtDate(String updtDate) {
		this.updtDate = updtDate;
	}
	public String getSysSeqNum() {
		return sysSeqNum;
	}
	public void setSysSeqNum(String sysSeqNum) {
		this.sysSeqNum = sysSeqNum;
	}
	public String getTermNo() {
		return termNo;
	}
	public void setTermNo(String termNo) {
		this.termNo = termNo;
	}
	public String getRetrivlRef() {
		return retrivlRef;
	}
	public void setRetrivlRef(String retrivlRef) {
		this.retrivlRef = retrivlRef;
	}
	public String getPan() {
		return pan;
	}
	public void setPan(String pan) {
		this.pan = pan;
	}
	public String getAmtTrans() {
		return amtTrans;
	}
	public void setAmtTrans(String amtTrans) {
		this.amtTrans = amtTrans;
	}
	public String getUploadFlag() {
		return uploadFlag;
	}
	public void setUploadFlag(String uploadFlag) {
		this.uploadFlag = uploadFlag;
	}
	public String getCheckFlag() {
		return checkFlag;
	}
	public void setCheckFlag(String checkFlag) {
		this.checkFlag = checkFlag;
	}
	public String getDispatchReason() {
		return dispatchReason;
	}
	public void setDispatchReason(String dispatchReason) {
		this.dispatchReason = dispatchReason;
	}
	
	public String getNeedUploadData() {
		return needUploadData;
	}
	public void setNeedUploadData(String needUploadData) {
		this.needUploadData = needUploadData;
	}
	/**
	 * Arguments follow the field declaration order. Since all are String, swapping two neighbours
	 * such as mchtNo and mchtNm still compiles, so the order must be matched exactly.
	 */
	public TradeDispatchEntity(String mchtNo, String mchtNm, String updtDate,
			String sysSeqNum, String termNo, String retrivlRef, String pan,
			String amtTrans, String uploadFlag, String checkFlag,
			String dispatchReason, String refuseReason, String needUploadData) {
		super();
		this.mchtNo = mchtNo;
		this.mchtNm = mchtNm;
		this.updtDate = updtDate;
		this.sysSeqNum = sysSeqNum;
		this.termNo = termNo;
		this.retrivlRef = retrivlRef;
		this.pan = pan;
		this.amtTrans = amtTrans;
		this.uploadFlag = uploadFlag;
		this.checkFlag = checkFlag;
		this.dispatchReason = dispatchReason;
		this.refuseReason = refuseReason;
		this.needUploadData = needUploadData;
	}
	public String getMchtNm() {
		return mchtNm;
	}
	public void setMchtNm(String mchtNm) {
		this.mchtNm = mchtNm;
	}
	public String getRefuseReason() {
		return refuseReason;
	}
	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

	
}
