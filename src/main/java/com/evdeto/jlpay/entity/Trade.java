/*
 * Holds one card transaction record as plain strings, covering when the sender sent it, who took
 * the card, the amount, status flags, the response and later settlement details. It only stores
 * values: they enter through the all-argument constructor or the setters and leave through the
 * getters or toString, with no parsing, validation or conversion in between, so amounts and dates
 * keep whatever text format the caller supplied.
 */
package com.evdeto.jlpay.entity;

public class Trade {
	/**
	 * Every field is a String, amounts and dates included, so nothing here checks format or range
	 * and null is accepted for each of them.
	 */
	private String instDate;	// 发送方日期
	private String instTime;	// 发送方时间
	private String sysSeqNum;	// 交易流水号
	private String pan;			// 交易卡号
	private String cardAccpId;	// 商户代码
	private String cardAccpName;// 商户名称
	private String cardAccpTermId;// 终端号
	private String retrivlRef;	// 参考号
	private String amtTrans;	// 交易金额
	private String acqInstIdCode;// 收单机构代码
	private String cancelFlag;	// 撤销标志
	private String revsal_flag;	// 冲正标志

	private String txnNum;		// 交易类型
	private String respCode;	// 应答码
	private String fldReserved;	// 自定义域
	
    /**
     * The four settlement fields below are set by the constructor and by their setters, but
     * toString leaves them out.
     */
    private String clearType;	// 清算类型
    private String settleFlag;	// 结算标志
    private String refuseReason;// 拒绝原因
    private String settleMoney;	// 结算金额

	/**
	 * Leaves every field null, so each getter returns null until its matching setter has run.
	 */
	public Trade() {
		super();
	}

	/**
	 * Parameters follow a different order from the field declarations, starting with respCode and
	 * ending with settleMoney. All nineteen are String, so a swapped pair of arguments compiles
	 * without any error and callers must match this exact order.
	 */
	public Trade(String respCode, String instDate, String cardAccpTermId, String sysSeqNum, String retrivlRef, String instTime, 
			String acqInstIdCode, String cancelFlag, String pan, String cardAccpId, String txnNum, String fldReserved,
			String revsal_flag, String cardAccpName, String amtTrans, String clearType, String settleFlag, String refuseReason, String settleMoney) {
		super();
		this.respCode = respCode;
		this.instDate = instDate;
		this.cardAccpTermId = cardAccpTermId;
		this.sysSeqNum = sysSeqNum;
		this.retrivlRef = retrivlRef;
		this.instTime = instTime;
		this.acqInstIdCode = acqInstIdCode;
		this.cancelFlag = cancelFlag;
		this.pan = pan;
		this.txnNum = txnNum;
		this.cardAccpId = cardAccpId;
		this.fldReserved = fldReserved;
		this.revsal_flag = revsal_flag;
		this.cardAccpName = cardAccpName;
		this.amtTrans = amtTrans;
		this.clearType = clearType;
		this.settleFlag = settleFlag;
		this.refuseReason = refuseReason;
		// settleMoney goes through its setter rather than a direct assignment; the setter only
		// assigns, so the result is the same as the lines above.
		this.setSettleMoney(settleMoney);
	}
	
	public String getRespCode() {
		return respCode;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	public String getInstDate() {
		return instDate;
	}
	public void setInstDate(String instDate) {
		this.instDate = instDate;
	}
	public String getCardAccpTermId() {
		return cardAccpTermId;
	}
	public void setCardAccpTermId(String cardAccpTermId) {
		this.cardAccpTermId = cardAccpTermId;
	}
	public String getSysSeqNum() {
		return sysSeqNum;
	}
	public void setSysSeqNum(String sysSeqNum) {
		this.sysSeqNum = sysSeqNum;
	}
	public String getRetrivlRef() {
		return retrivlRef;
	}
	public void setRetrivlRef(String retrivlRef) {
		this.retrivlRef = retrivlRef;
	}
	public String getInstTime() {
		return instTime;
	}
	public void setInstTime(String instTime) {
		this.instTime = instTime;
	}
	public String getAcqInstIdCode() {
		return acqInstIdCode;
	}
	public void setAcqInstIdCode(String acqInstIdCode) {
		this.acqInstIdCode = acqInstIdCode;
	}
	public String getCancelFlag() {
		return cancelFlag;
	}
	public void setCancelFlag(String cancelFlag) {
		this.cancelFlag = cancelFlag;
	}
	public String getPan() {
		return pan;
	}
	public void setPan(String pan) {
		this.pan = pan;
	}
	public String getTxnNum() {
		return txnNum;
	}
	public void setTxnNum(String txnNum) {
		this.txnNum = txnNum;
	}
	public String getCardAccpId() {
		return cardAccpId;
	}
	public void setCardAccpId(String cardAccpId) {
		this.cardAccpId = cardAccpId;
	}
	public String getFldReserved() {
		return fldReserved;
	}
	public void setFldReserved(String fldReserved) {
		this.fldReserved = fldReserved;
	}
	public String getRevsal_flag() {
		return revsal_flag;
	}
	public void setRevsal_flag(String revsal_flag) {
		this.revsal_flag = revsal_flag;
	}
	public String getCardAccpName() {
		return cardAccpName;
	}
	public void setCardAccpName(String cardAccpName) {
		this.cardAccpName = cardAccpName;
	}
	public String getAmtTrans() {
		return amtTrans;
	}
	public void setAmtTrans(String amtTrans) {
		this.amtTrans = amtTrans;
	}

	/**
	 * Builds a bracketed name=value list of fifteen fields, with pan shown as stored. Two records
	 * that differ only in clearType, settleFlag, refuseReason or settleMoney print identically.
	 */
	@Override
	public String toString() {
		return "Trade [instDate=" + instDate + ", instTime=" + instTime + ", sysSeqNum=" + sysSeqNum + ", pan=" + pan + ", cardAccpId="
				+ cardAccpId + ", cardAccpName=" + cardAccpName + ", cardAccpTermId=" + cardAccpTermId + ", retrivlRef=" + retrivlRef+ ", amtTrans=" 
				+ amtTrans + ", acqInstIdCode=" + acqInstIdCode + ", cancelFlag=" + cancelFlag + ", revsal_flag=" + revsal_flag + ", txnNum=" + txnNum + ", respCode=" 
				+ respCode + ", fldReserved=" + fldReserved + "]";
	}

	public String getClearType() {
		return clearType;
	}

	public void setClearType(String clearType) {
		this.clearType = clearType;
	}

	public String getSettleFlag() {
		return settleFlag;
	}

	public void setSettleFlag(String settleFlag) {
		this.settleFlag = settleFlag;
	}

	public String getRefuseReason() {
		return refuseReason;
	}

	public void setRefuseReason(String refuseReason) {
		this.refuseReason = refuseReason;
	}

	public String getSettleMoney() {
		return settleMoney;
	}

	public void setSettleMoney(String settleMoney) {
		this.settleMoney = settleMoney;
	}

}
