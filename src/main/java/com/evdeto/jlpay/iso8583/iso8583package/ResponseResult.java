/*
 * Both setters have empty bodies, so their arguments are never stored.
 */
package com.evdeto.jlpay.iso8583.iso8583package;

public class ResponseResult {

	public void setResultCode(String restultcode){
	}
	public void setMessage(String Message){
	}

}
