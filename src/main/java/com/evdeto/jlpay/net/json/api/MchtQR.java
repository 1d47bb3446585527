/*
 * Serializes a single mchtNo into JSON text at construction; getMessage returns it unchanged.
 */
package com.evdeto.jlpay.net.json.api;

import org.json.JSONObject;

public class MchtQR {
	String message = "";

	public MchtQR(String mchtNo)throws Exception {

		JSONObject obj = new JSONObject();

		obj.put("mchtNo", mchtNo);
		message = obj.toString();
	}

	public String getMessage() {
		return message;
	}

}
