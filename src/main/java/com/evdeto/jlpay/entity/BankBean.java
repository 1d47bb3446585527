/*
 * Immutable pair of a bank name and its code, set once in the constructor and read back through
 * the getters.
 */
package com.evdeto.jlpay.entity;

public class BankBean {

	private String bankName;
	private String code;

	public BankBean(String bankName, String code) {
		this.bankName = bankName;
		this.code = code;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCode() {
		return code;
	}
}
