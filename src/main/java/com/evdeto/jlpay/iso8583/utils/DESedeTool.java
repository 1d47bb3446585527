package com.evdeto.jlpay.iso8583.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES-ECB without padding over hex text.
 */
public class DESedeTool {

	/**
	 * @param data hex, a multiple of 16 characters
	 * @param key  hex: 32 characters (K1K2, used as K1K2K1), 16 (single DES) or 48
	 * @param mode 0 encrypt, 1 decrypt
	 * @return hex result, or null on a bad key or data
	 */
	public static String DES_3_new(String data, String key, int mode) {
		try {
			if (key.length() == 16) {
				key = key + key + key;
			} else if (key.length() == 32) {
				key = key + key.substring(0, 16);
			}
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
					new SecretKeySpec(ByteUtils.getByteByNoSpli(key), "DESede"));
			return ByteUtils.getHexStrNoSpli(cipher.doFinal(ByteUtils.getByteByNoSpli(data)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
