package com.evdeto.jlpay.entity;

/**
 * Same shared static layout as the pay request. Fields keep the last values assigned.
 */
public class QRBARCodeQueryEntity {
	// 版本ID
	public static String versionId;
	// 服务编码
	public static String service;
	// 商户号
	public static String mchtNo;
	// 支付订单号
	public static String orderNo;
	// 授权码
	public static String authCode;
	// 数字签名
	public static String sign;
}
