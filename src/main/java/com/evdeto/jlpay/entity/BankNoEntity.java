package com.evdeto.jlpay.entity;

/**
 * A branch with its interbank (open settlement) number.
 */
public class BankNoEntity {

	private String openstlNo;
	private String bankName;

	public BankNoEntity(String openstlNo, String bankName) {
		this.openstlNo = openstlNo;
		this.bankName = bankName;
	}

	public String getOpenstlNo() {
		return openstlNo;
	}

	public String getBankName() {
		return bankName;
	}
}
