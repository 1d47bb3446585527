/*
 * Collects data for one card-reader payment request, together with values that describe the reader
 * and the current transaction. Order number, amount, merchant number, track data and chosen
 * function are kept per instance. Serial number, audio and device type, card number, packed bytes,
 * MAC data, fee and transfer card number are static, so they are shared by every instance. Setting
 * one of them through any object or through a static setter changes what all other instances read.
 */
package com.evdeto.jlpay.entity;

public class TradeInfo {
	private String orderId;// 订单编号
	private String orderAmount;
	public static final String KEY_ORDER_ID = "id";
	public static final String KEY_ORDER_AMOUNT = "amount";
	public static final String KEY_MERCHANT_NO = "merchant";
	public static final String KEY_FUNCTION = "function";
	public static final String KEY_TRANS_CARD = "transcard";
	public static final String KEY_POUN_FEE = "pounfee";
	public enum FUNCTION {
		SIGNIN,BALANCE, RECHARGE, COMMON_PAY, MERCHANDISE, GAME, RECORD, PHONE, CREPAY, BANKTRA,COLLECT,TRANSCANCEL,LOTTERY
	};

	public enum FUNCTIONSTATE {
		WAITNULL, WAITGETSN, WAITSETMAINKEY, WAITSETWORRKKEY, WAITBRUSHDATA, WAITGETPASSWORD, WAITGETENCRYDATA, WAITGETEMAC
	};

	private String trackData;
	/**
	 * Static: one value per loaded class, shared by all instances and never reset by the
	 * constructor. The same holds for every static field below.
	 */
	private static String sn;
	private static int ndevice;
	private FUNCTION function;
	private static int nAudio;
	private static String trackpan;
	private static byte[] packdata;								//	打包数据
	private static String sMac;											//	mac校验数据
	private static Double fee;
	private static String transcardnum;
	
	
	public String getMerchantNO() {
		// Null is returned as the string "0", so callers never get null here. getOrderId and
		// getOrderAmount apply the same default.
		return merchantNO == null ? "0" : merchantNO;
	}

	public void setMerchantNO(String merchantNO) {
		this.merchantNO = merchantNO;
	}

	private String merchantNO;

	public String getOrderId() {
		return orderId == null ? "0" : orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderAmount() {
		return orderAmount == null ? "0" : orderAmount;
	}

	/**
	 * Stores the double as its Java text form: 12.5 becomes "12.5", 100 becomes "100.0", and very
	 * large values use exponent form such as "1.0E10".
	 */
	public void setOrderAmount(double amount) {
		this.orderAmount = String.valueOf(amount);
	}

	public String getTrackData() {
		return trackData;
	}

	public void setTrackData(String trackData) {
		// Upper-cases the input before storing, so later reads always see upper case. A null
		// argument throws NullPointerException.
		this.trackData = trackData.toUpperCase();
	}

	public static String getSn() {
		return sn;
	}
	
	public static void setAudioType(int a) {
		nAudio = a;
	}
	
	public static int getAudioType() {
		return nAudio;
	}

	public static void setPan(String pan) {
		trackpan = pan;
	}

	public static String getPan() {
		// Calls toString on the stored value, which throws NullPointerException if setPan has not
		// run yet, so setPan must come first.
		return trackpan.toString();
	}

	public static void setSn(String s) {
		sn = s;
	}

	public TradeInfo() {
	}

	@Override
	public String toString() {
		// sn is static, so every instance prints the same serial number. Unset fields print as
		// null because the raw fields are used here, not the defaulting getters.
		return "订单编号\t" + orderId + "\n订单数量\t" + orderAmount
				+ "\n商户编号\t" + merchantNO + "\n刷卡器序列号\t" + sn + "\n加密数据\t"
				+ trackData;
	}

	public FUNCTION getFunction() {
		return function;
	}

	public void setFunction(FUNCTION function) {
		this.function = function;
	}

	/**
	 * This instance method writes a static field, so calling it on any instance changes the fee
	 * that getFee returns everywhere. setTranscard below works the same way.
	 */
	public void setFee(Double newFee) {
		fee = newFee;
	}

	public static Double getFee() {
		return fee;
	} 
	public void setTranscard(String cardNum) {
		transcardnum = cardNum;
	}

	public String getTranscard() {
		return transcardnum;
	}

	public static void setPackData(byte[] pack) {
		// Copies the argument, so later changes to the caller's array leave the stored bytes
		// untouched. getPackData, however, hands out the stored array itself. A null argument
		// throws NullPointerException.
		packdata = new byte[pack.length];
		System.arraycopy(pack, 0, packdata, 0, pack.length);
	}

	public static byte[] getPackData() {
		return packdata;
	}
	public static void setMacData(String s) {
		sMac =s;
	}

	public static String getMacData() {
		return sMac;
	}
	
	public static void setDevceType(int a) {
		ndevice = a;
	}
	
	public static int getDevceType() {
		return ndevice;
	}

}
