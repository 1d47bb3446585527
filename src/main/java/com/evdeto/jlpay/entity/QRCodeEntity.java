package com.evdeto.jlpay.entity;

/**
 * The answer to a dynamic QR order: pic is the content to show as a QR code.
 */
public class QRCodeEntity {

	private String buyerId;
	private String orderNo;
	private String tradeNo;
	private String totalAmount;
	private String receiptAmount;
	private String pic;

	public QRCodeEntity(String buyerId, String orderNo, String tradeNo,
			String totalAmount, String receiptAmount, String pic) {
		this.buyerId = buyerId;
		this.orderNo = orderNo;
		this.tradeNo = tradeNo;
		this.totalAmount = totalAmount;
		this.receiptAmount = receiptAmount;
		this.pic = pic;
	}

	public String getPic() {
		return pic;
	}
}
