/*
 * Holds static state shared across the payment screens: parallel label arrays indexed by
 * tradeType, plus the chosen department and account.
 */
package com.evdeto.jlpay.oapp;

public class TradeTpyeEntity {

	public static int AppType;
	
	public static String[] tradeDesc = {
			"水费","电费","燃气费","其他"
	};
	public static String[] tradeDepartment = {
			"深圳水务集团","深圳供电局","深圳市燃气集团股份有限公司","其他"
	};
	
	/**
	 * 充值项目<p>
	 * 0：水费<p> 
	 * 1：电费<P> 
	 * 2:燃气费</P>
	 * 3:其他</P> </p>
	 */
	public static int tradeType=3;
	public static String payDepartment="其他",payAccount="";
}
