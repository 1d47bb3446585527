/*
 * Builds JSON for a bank code with a province and city name, passes it to Utils.LogShow, and keeps
 * it for getMessage.
 */
package com.evdeto.jlpay.net.json.api;

import com.evdeto.jltpay.utils.Utils;

import org.json.JSONObject;

public class SettleSubBankEntity {

	String message = "";

	public SettleSubBankEntity(String bankcode, String provileName, String cityName) throws Exception {
		JSONObject obj = new JSONObject();
		obj.put("bankcode",bankcode);
		// The provileName parameter is sent under the key provinceName.
		obj.put("provinceName", provileName);
		obj.put("cityName",cityName);
		message = obj.toString();
		Utils.LogShow("SettleSubBankEntity", message);
	}

	public String getMessage() {
		return message;
	}
	
}
