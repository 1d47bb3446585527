/*
 * Hex-encodes bytes as two uppercase characters each, so {0x0A, (byte) 0xFF} gives "0AFF", the
 * same output as ByteArrayUtils.byteArray2HexString.
 */
package com.evdeto.jlpay.sdk.ty;

/**
 * 通用方法
 */
public class GPMethods {

	/**
	 * 字节数组转十六进制字符串（大写，无分隔）
	 */
	public static String bytesToHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
