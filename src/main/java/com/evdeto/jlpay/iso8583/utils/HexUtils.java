/*
 * Two static string helpers: one checks that text is all digits, and the other turns hex text back
 * into a String using the platform default charset.
 */
package com.evdeto.jlpay.iso8583.utils;

public class HexUtils {

	// 全为数字；null 或空串为 false
	public static boolean isNumeric(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isDigit(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// 十六进制串还原为文本
	public static String decodehex(String hex) {
		return new String(ByteUtils.getByteByNoSpli(hex));
	}
}
