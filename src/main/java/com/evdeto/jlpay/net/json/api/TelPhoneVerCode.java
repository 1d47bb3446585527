/*
 * Builds JSON with a telephone number and a validcode key. The validcode key is added only when
 * Utils.isNotEmpty accepts the code; otherwise it is left out.
 */
package com.evdeto.jlpay.net.json.api;

import com.evdeto.jltpay.utils.Utils;

import org.json.JSONObject;

public class TelPhoneVerCode {
	String message = "";

	public TelPhoneVerCode(String telephone,String code) throws Exception {

		JSONObject obj = new JSONObject();

		obj.put("telephoneNo", telephone);
		if (Utils.isNotEmpty(code)){
			obj.put("validcode", code);
		}
		message = obj.toString();
	}

	public String getMessage() {
		return message;
	}

}
