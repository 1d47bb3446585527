/*
 * Holds one lookup row of six strings: a KEY with its VALUE, plus OWNER, TYPE, DESCR and RESERVE.
 * The full constructor takes OWNER first and then KEY, TYPE and VALUE, an order that differs from
 * the field order. The two-argument form sets only KEY and VALUE and leaves the other four null,
 * which toString then prints as null.
 */
package com.evdeto.jlpay.entity;

public class ProviceCity {

	private String KEY;
	private String VALUE;
	private String OWNER;
	private String TYPE;
	private String DESCR;
	private String RESERVE;

	public String getOWNER() {
		return OWNER;
	}

	public ProviceCity(String OWNER, String KEY, String TYPE, String VALUE,
			String DESCR, String RESERVE) {
		super();
		this.OWNER = OWNER;
		this.KEY = KEY;
		this.TYPE = TYPE;
		this.VALUE = VALUE;
		this.DESCR = DESCR;
		this.RESERVE = RESERVE;
	}

	public ProviceCity(String kEY, String vALUE) {
		super();
		KEY = kEY;
		VALUE = vALUE;
	}

	public void setOWNER(String oWNER) {
		OWNER = oWNER;
	}

	public String getKEY() {
		return KEY;
	}

	public void setKEY(String kEY) {
		KEY = kEY;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public String getVALUE() {
		return VALUE;
	}

	public void setVALUE(String vALUE) {
		VALUE = vALUE;
	}

	public String getDESCR() {
		return DESCR;
	}

	public void setDESCR(String dESCR) {
		DESCR = dESCR;
	}

	public String getRESERVE() {
		return RESERVE;
	}

	public void setRESERVE(String rESERVE) {
		RESERVE = rESERVE;
	}

	@Override
	public String toString() {
		return "ProviceCity [OWNER=" + OWNER + ", KEY=" + KEY + ", TYPE="
				+ TYPE + ", VALUE=" + VALUE + ", DESCR=" + DESCR + ", RESERVE="
				+ RESERVE + "]";
	}
}
