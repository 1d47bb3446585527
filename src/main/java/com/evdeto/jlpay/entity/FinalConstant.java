/*
 * Central list of server endpoint URLs and on-device folder paths. All fields are public, static
 * and non-final, so any code can repoint one at runtime. Each folder path is built by appending a
 * segment to the one above it, starting from JLPAY_PATH.
 */
package com.evdeto.jlpay.entity;

import android.os.Environment;

/**
 * Server endpoints and local folders. Every folder ends in "/".
 */
public class FinalConstant {

	/**
	 * Each endpoint repeats the same base followed by one action name, and no shared base constant
	 * is used, so moving to another server means editing every entry.
	 */
	public static String LOGINSERVICE = "http://pay.example:80/jlagent/login";
	public static String GETNOTICE = "http://pay.example:80/jlagent/getNotice";
	public static String QUERYMCHTINFO = "http://pay.example:80/jlagent/queryMchtInfo";
	public static String GETSETTLEINFO = "http://pay.example:80/jlagent/getSettleInfo";
	public static String GETMCHNTINFO = "http://pay.example:80/jlagent/getMchntInfo";
	public static String QUERYTRADEDETAILS = "http://pay.example:80/jlagent/queryTradeDetails";
	public static String QUERYDISPATCHINFO = "http://pay.example:80/jlagent/queryDispatchInfo";
	public static String MODIFYPASSWORD = "http://pay.example:80/jlagent/modifyPassword";
	public static String FORGETPASSWORD = "http://pay.example:80/jlagent/forgetPassword";
	public static String SENDMSG = "http://pay.example:80/jlagent/sendMsg";
	public static String VALIDATIONMSG = "http://pay.example:80/jlagent/validationMsg";
	public static String GETOPENBANKNO = "http://pay.example:80/jlagent/getOpenBankNo";
	public static String TBLBANKNAMECODE = "http://pay.example:80/jlagent/tblBankNameCode";
	public static String TBLBANKSTLNO = "http://pay.example:80/jlagent/tblBankStlNo";
	public static String GETAREALIST = "http://pay.example:80/jlagent/getAreaList";
	public static String GETINSTMCHTINFO = "http://pay.example:80/jlagent/getInstMchtInfo";
	public static String GETT0INFO = "http://pay.example:80/jlagent/getT0Info";
	public static String CARDUPLOAD = "http://pay.example:80/jlagent/cardUpload";
	public static String GETT0CARDLIST = "http://pay.example:80/jlagent/getT0CardList";
	// 前缀，调用方追加 wxDimCodePay / wxOrderQuery
	public static String ONLINEPAY = "http://pay.example:80/jlagent/";
	// 快捷支付（XmlHttpManager 提交 service/data/sign）
	public static String QUICKPAYSERVICE = "http://pay.example:80/jlagent/quickPayService";
	// T1快捷支付：结算卡查询、下单发短信、短信确认支付
	public static String QPBANKNO = "http://pay.example:80/jlagent/qpBankNo";
	public static String T1PAYORDER = "http://pay.example:80/jlagent/t1PayOrder";
	public static String T1PAYCONFIRM = "http://pay.example:80/jlagent/t1PayConfirm";
	// 快捷支付交易记录
	public static String QPAYRESULT = "http://pay.example:80/jlagent/qpayResult";

	/**
	 * Resolved once, when the class loads, from the external storage root; for example, a root of
	 * /storage/emulated/0 gives /storage/emulated/0/jlpay/.
	 */
	public static String JLPAY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/jlpay/";
	/**
	 * Static initializers run from top to bottom, so each path must stay below the one it extends,
	 * or it would be built from null. REGISTRE_PATH_TEMP, for instance, resolves to JLPAY_PATH +
	 * "register/temp/".
	 */
	public static String REGISTRE_PATH = JLPAY_PATH + "register/";
	public static String REGISTRE_PATH_TEMP = REGISTRE_PATH + "temp/";
	public static String CARDVALIDATE_PATH = JLPAY_PATH + "cardvalidate/";
	public static String CARDVALIDATE_PATH_TEMP = CARDVALIDATE_PATH + "temp/";
}
