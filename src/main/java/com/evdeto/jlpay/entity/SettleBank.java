package com.evdeto.jlpay.entity;

/**
 * A settlement bank or branch: name and code.
 */
public class SettleBank {

	private String bankName;
	private String bankCode;

	public SettleBank(String bankName, String bankCode) {
		this.bankName = bankName;
		this.bankCode = bankCode;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}
}
