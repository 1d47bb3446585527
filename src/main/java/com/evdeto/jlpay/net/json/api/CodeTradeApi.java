/*
 * Packs a trade-record query (merchant, order, time window, version and signature) into JSON text
 * returned by getMessage.
 */
package com.evdeto.jlpay.net.json.api;

import com.evdeto.jltpay.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeTradeApi {
	String message = "";

	public CodeTradeApi( String mchtNo, String orderNo,  String queryBeginTime,
						 String queryEndTime, String versionId,String sign) throws JSONException {

		// mchtNo, queryBeginTime and queryEndTime are dereferenced, so a null one throws
		// NullPointerException, while a null orderNo, versionId or sign just leaves its key out.
		JSONObject obj = new JSONObject();
		//商家编号
		obj.put("mchtNo", mchtNo.toString());
		//订单号
		obj.put("orderNo", orderNo);
		//查询开始时间
		obj.put("queryBeginTime", queryBeginTime.toString());
		//查询结束时间
		obj.put("queryEndTime", queryEndTime.toString());
		//服务版本号
		obj.put("versionId", versionId);
		//数字签名
		obj.put("sign", sign);

		message = obj.toString();

		Utils.LogShow("TradingRecord=", message);


	}

	public String getMessage() {
		return message;
	}
}
