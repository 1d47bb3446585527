package com.evdeto.jlpay.entity;

/**
 * Shared static state, like the other QR/barcode requests. revokeOrder holds the original order
 * number.
 */
public class QRBARCodeRevokeEntity {
	// 版本ID
	public static String versionId;
	// 服务编码
	public static String service;
	// 商户号
	public static String mchtNo;
	// 透传字段
	public static String alipayPanter;
	// 支付订单号
	public static String orderNo;
	// 授权码
	public static String authCode;
	// 原交易订单号
	public static String revokeOrder;
	// 数字签名
	public static String sign;
}
