/*
 * Holds one city or district entry; only KEY and VALUE can be read back, so the other four values
 * are stored but have no getter.
 */
package com.evdeto.jlpay.entity;

/**
 * One city or district key/value entry. OWNER, TYPE, DESCR and RESERVE are optional.
 */
public class CityDistrict {

	private String KEY;
	private String VALUE;
	private String OWNER;
	private String TYPE;
	private String DESCR;
	private String RESERVE;

	public CityDistrict(String OWNER, String KEY, String TYPE, String VALUE,
			String DESCR, String RESERVE) {
		super();
		this.OWNER = OWNER;
		this.KEY = KEY;
		this.TYPE = TYPE;
		this.VALUE = VALUE;
		this.DESCR = DESCR;
		this.RESERVE = RESERVE;
	}

	/**
	 * Two-argument form for plain key/value entries: OWNER, TYPE, DESCR and RESERVE stay null.
	 */
	public CityDistrict(String kEY, String vALUE) {
		super();
		KEY = kEY;
		VALUE = vALUE;
	}

	public String getKEY() {
		return KEY;
	}

	public String getVALUE() {
		return VALUE;
	}
}
