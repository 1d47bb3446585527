/*
 * Builds login request JSON from the user name, password and version number. It also adds sysFlag,
 * which stays "1" for every instance because nothing in the class changes it, and getMessage
 * returns the text.
 */
package com.evdeto.jlpay.net.json.api;

import android.content.Context;

import org.json.JSONObject;

public class Login {
	private static String sysFlag = "1";
	String message = "";

	/**
	 * @param context
	 * @param userno
	 * @param userPwd
	 * @param versionNum
	 * @throws Exception
	 */
	public Login(Context context, String userno, String userPwd,
			String versionNum) throws Exception {

		JSONObject obj = new JSONObject();
		obj.put("userName", userno);
		obj.put("versionNum", versionNum);
		obj.put("sysFlag", sysFlag);
		obj.put("passWord", userPwd);
		message = obj.toString();
	}

	public String getMessage() {
		return message;
	}
}
