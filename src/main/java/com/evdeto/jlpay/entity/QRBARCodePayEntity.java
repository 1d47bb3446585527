package com.evdeto.jlpay.entity;

/**
 * Public static fields make this one process-wide request. Values stay until overwritten by the
 * next request.
 */
public class QRBARCodePayEntity {
	// 版本ID
	public static String versionId;
	// 商户号
	public static String mchtNo;
	// 服务编码
	public static String service;
	// 支付渠道
	public static String payCode;
	// 门店号
	public static String storeNo;
	// 订单金额
	public static String payMoney;
	// 商品描述
	public static String goodsDes;
	// 授权码
	public static String authCode;
	// 支付宝账号
	public static String alipayAcc;
	// 订单流水号
	public static String orderNo;
	// 订单标题
	public static String orderTitle;
	// 透传字段
	public static String alipayPanter;
	// 支付宝秘钥
	public static String alipayKey;
	// 数字签名
	public static String sign;
}
