/*
 * Builds JSON text holding a bank name and a branch name, fixed at construction, passed to
 * Utils.LogShow, and read back through getMessage; a null name drops its key.
 */
package com.evdeto.jlpay.net.json.api;

import android.content.Context;

import com.evdeto.jltpay.utils.Utils;

import org.json.JSONObject;

public class BankNo {
	String message = "";

	public BankNo(Context context, String bankName, String branchName)
			throws Exception {

		JSONObject obj = new JSONObject();

		obj.put("bankName", bankName);
		obj.put("branchName", branchName);
		message = obj.toString();
		Utils.LogShow("BankNo msg", message);
	}

	public String getMessage() {
		return message;
	}

}
