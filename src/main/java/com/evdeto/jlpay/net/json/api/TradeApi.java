/*
 * Packs trading-record filters (merchant, reference, terminal, amount and time window) into JSON
 * text, passes it to Utils.LogShow, and keeps it for getMessage.
 */
package com.evdeto.jlpay.net.json.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evdeto.jltpay.utils.Utils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeApi {
	String message = "";

	public TradeApi(Context cardpayapp, int id,
			String mchntNo, String mchntNM, String referNo, String termNo,
			String amount, String queryBeginTime, String queryEndTime)
			throws IllegalArgumentException, IllegalStateException,
			IOException, PackageManager.NameNotFoundException, NoSuchAlgorithmException,
			JSONException {

		// Each argument is dereferenced with toString(), so a null one throws NullPointerException
		// before message is set. The keys here are spelled mchntNo and mchntNM rather than mchtNo,
		// and the amount goes under Amoumt.
		JSONObject obj = new JSONObject();
		// 商户号
		obj.put("mchntNo", mchntNo.toString());
		// 商户名称
		obj.put("mchntNM", mchntNM.toString());
		// 参考号
		obj.put("referNo", referNo.toString());
		// 终端号
		obj.put("termNo", termNo.toString());
		// 交易金额
		obj.put("Amoumt", amount.toString());
		// 查询开始时间
		obj.put("queryBeginTime", queryBeginTime.toString());
		// 查询结束时间
		obj.put("queryEndTime", queryEndTime.toString());
		
		message = obj.toString();

		Utils.LogShow("TradingRecord=", message);

	}

	public String getMessage() {
		return message;
	}
}
