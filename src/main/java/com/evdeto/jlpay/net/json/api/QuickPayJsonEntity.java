/*
 * Builds quick-payment JSON in two shapes. One constructor reads a QuickPayEntity, and the other
 * pairs the trade numbers with an SMS code. Both catch every exception, print its stack trace and
 * leave message as the empty string, so a failed build shows up as "" from getMessage rather than
 * as a thrown exception.
 */
package com.evdeto.jlpay.net.json.api;

import com.evdeto.jlpay.entity.QuickPayEntity;

import org.json.JSONObject;

public class QuickPayJsonEntity {
	String message = "";

	public QuickPayJsonEntity(QuickPayEntity quickPayEntity, int identity) {
		try {
			JSONObject obj = new JSONObject();

			obj.put("outtradeno", quickPayEntity.getOuttradeno());
			obj.put("notifyurl", quickPayEntity.getNotifyurl());
			// identity 1 adds cvn2, expdate and both phone numbers; any other value sends
			// debitbankname instead.
			if (identity == 1) {
				obj.put("cvn2", quickPayEntity.getCvn2());
				obj.put("expdate", quickPayEntity.getExpdate());
				obj.put("credittel", quickPayEntity.getCredittel());
				obj.put("debittel", quickPayEntity.getDebittel());
			}else {
				obj.put("debitbankname",quickPayEntity.getDebitbankname());
			}
			obj.put("creditcardno", quickPayEntity.getCreditcardno());
			obj.put("debitcardno", quickPayEntity.getDebitcardno());

			obj.put("identityno", quickPayEntity.getIdentityno());
			obj.put("username", quickPayEntity.getUsername());
			obj.put("totalfee", quickPayEntity.getTotalfee());

			message = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public QuickPayJsonEntity(String outtradeno, String payorderno,
			String smscode) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("outtradeno", outtradeno);
			obj.put("payorderno", payorderno);
			obj.put("smscode", smscode);
			message = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getMessage() {
		return message;
	}

}
