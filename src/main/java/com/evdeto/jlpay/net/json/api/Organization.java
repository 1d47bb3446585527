/*
 * Builds JSON carrying the area code, merchant number and fee type, passes it to Utils.LogShow,
 * and keeps it for getMessage; a null argument drops its key.
 */
package com.evdeto.jlpay.net.json.api;

import android.content.Context;

import com.evdeto.jltpay.utils.Utils;

import org.json.JSONObject;

public class Organization {
	String message = "";

	public Organization(Context context, String areaCode, String mchtNO,
			String feeType) throws Exception {
		JSONObject obj = new JSONObject();

		obj.put("areaCode", areaCode);
		obj.put("mchtNo", mchtNO);
		obj.put("feeType", feeType);

		message = obj.toString();
		Utils.LogShow("Organization msg", message);
	}

	public String getMessage() {
		return message;
	}
}
