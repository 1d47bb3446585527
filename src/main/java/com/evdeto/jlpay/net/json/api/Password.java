/*
 * Builds password request JSON for two flows chosen by method: changing a password or resetting a
 * forgotten one. Both flows pass the new password through Encryption.encrypt.
 */
package com.evdeto.jlpay.net.json.api;

import android.content.Context;

import com.evdeto.jltpay.utils.Encryption;

import org.json.JSONObject;

public class Password {

	public static final int FORGET_PASSWORD = 1000;
	public static final int MODIFY_PASSWORD = 2000;

	String message = "";

	/**
	 * @param context
	 * @param userName
	 * @throws Exception
	 */
	public Password(Context context, String userName, int method,
			String oldPassword, String newPassword) throws Exception {

		JSONObject obj = new JSONObject();

		obj.put("userName", userName);
		// Only MODIFY_PASSWORD takes this branch. FORGET_PASSWORD and any other int fall to the
		// reset path, where oldPassword carries the identity number as given.
		if (method == MODIFY_PASSWORD) {
			obj.put("oldPassword", Encryption.encrypt(oldPassword));
			obj.put("newPassword", Encryption.encrypt(newPassword));
		} else {
			// 忘记密码时传身份证号
			obj.put("identityNo", oldPassword);
			obj.put("newPassword", Encryption.encrypt(newPassword));
		}
		message = obj.toString();
	}

	public String getMessage() {
		return message;
	}
}
