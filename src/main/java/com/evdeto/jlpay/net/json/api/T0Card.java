/*
 * Wraps one merchant number in a JSON object, passes the text to Utils.LogShow with the tag
 * "Merh=", and returns it through getMessage.
 */
package com.evdeto.jlpay.net.json.api;

import android.content.Context;

import com.evdeto.jltpay.utils.Utils;

import org.json.JSONObject;

public class T0Card {
	String message = "";

	public T0Card(Context context, String mchtNO) throws Exception {

		JSONObject obj = new JSONObject();

		obj.put("mchtNo", mchtNO);
		message = obj.toString();

		Utils.LogShow("Merh=", message);
	}

	public String getMessage() {
		return message;
	}

}
