/*
 * Immutable record of one QR-code trade as received from the server. Every value, the cent amount
 * and the status codes included, is kept as a String, so callers parse or compare the values
 * themselves.
 */
package com.evdeto.jlpay.entity;

/**
 * One QR-code trade record. Amounts are in cents; status values "00000" mean done.
 */
public class CodeTrade {

	private String mchtNo;
	private String orderNo;
	private String tradeMoney;
	private String tradeTime;
	private String goodsName;
	private String payStatus;
	private String payTime;
	private String orderType;
	private String revokeStatus;
	private String reverseStatus;
	private String refundStatus;

	/**
	 * All eleven arguments are Strings taken by position, so two swapped arguments still compile;
	 * call sites must keep this exact order.
	 */
	public CodeTrade(String mchtNo, String orderNo, String tradeMoney,
			String tradeTime, String goodsName, String payStatus,
			String payTime, String orderType, String revokeStatus,
			String reverseStatus, String refundStatus) {
		this.mchtNo = mchtNo;
		this.orderNo = orderNo;
		this.tradeMoney = tradeMoney;
		this.tradeTime = tradeTime;
		this.goodsName = goodsName;
		this.payStatus = payStatus;
		this.payTime = payTime;
		this.orderType = orderType;
		this.revokeStatus = revokeStatus;
		this.reverseStatus = reverseStatus;
		this.refundStatus = refundStatus;
	}

	public String getMchtNo() {
		return mchtNo;
	}

	public String getOrderNo() {
		return orderNo;
	}

	/**
	 * The amount is cent text with no conversion here; for example "1250" stands for 12.50.
	 */
	public String getTradeMoney() {
		return tradeMoney;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public String getGoodsName() {
		return goodsName;
	}

	/**
	 * Because the status is text, test it with equals against "00000", not with ==.
	 */
	public String getPayStatus() {
		return payStatus;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getRevokeStatus() {
		return revokeStatus;
	}

	public String getReverseStatus() {
		return reverseStatus;
	}

	public String getRefundStatus() {
		return refundStatus;
	}
}
