/*
 * Encrypts a hex track by replacing one 16-character block with its 3DES ciphertext and keeping
 * the text on both sides unchanged.
 */
package com.evdeto.jlpay.iso8583.iso8583package;

import com.evdeto.jlpay.iso8583.utils.DESedeTool;

public class ISO8583Tool {

	/**
	 * 磁道加密：取末字节之前的16位（8字节）用 key 做3DES加密后替换原位置。末字节为偶数长度时的最后两位，
	 * 奇数长度时的最后一位。
	 */
	public static String magneticEncrypt(String key, String track) {
		// Example: a 37-character track gives end = 36, so characters 20 to 35 are encrypted and
		// the last character is kept. A track shorter than 17 characters makes substring throw.
		int end = track.length() % 2 == 0 ? track.length() - 2 : track.length() - 1;
		String block = track.substring(end - 16, end);
		return track.substring(0, end - 16) + DESedeTool.DES_3_new(block, key, 0)
				+ track.substring(end);
	}
}
