/*
 * Static holder for the app's current version name; it stays null until something assigns it.
 */
package com.evdeto.jlpay.entity;

public class AppInfor {

	// 当前版本名
	public static String curVersionName;
}
