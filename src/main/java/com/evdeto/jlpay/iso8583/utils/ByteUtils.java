/*
 * Static helpers that convert between byte arrays and hex text, read length prefixes and slice
 * arrays.
 */
package com.evdeto.jlpay.iso8583.utils;

/**
 * Byte array helpers: hex text, lengths and slices.
 */
public class ByteUtils {

	// 两字节大端长度
	public static int bytesToInt2B(byte[] b) {
		// Example: 0x01 0x06 gives 1*256 + 6 = 262 here, while the BCD reader below gives 106 for
		// the same bytes.
		return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
	}

	// BCD 编码的长度，如 0x01 0x06 为 106
	public static int bytesToInt(byte[] b) {
		int n = 0;
		for (int i = 0; i < b.length; i++) {
			// Each byte adds two decimal digits. Example: 0x12 0x34 gives 12, then 12*100 + 34 =
			// 1234.
			n = n * 100 + ((b[i] >> 4) & 0x0F) * 10 + (b[i] & 0x0F);
		}
		return n;
	}

	// 十六进制，字节间以空格分隔
	public static String getHexStr(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", b[i] & 0xFF));
		}
		return sb.toString();
	}

	public static String getHexStrNoSpli(byte[] b) {
		return getHexStr(b).replace(" ", "");
	}

	public static byte[] getByte(String hex) {
		return getByteByNoSpli(hex.replace(" ", ""));
	}

	public static byte[] getByteByNoSpli(String hex) {
		// An odd-length string loses its final character, and a non-hex pair makes parseInt throw.
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	// to 为 -1 时截到末尾
	public static byte[] subArray(byte[] b, int from, int to) {
		if (to == -1) {
			to = b.length;
		}
		// from equal to to gives an empty array, while to before from makes the array size
		// negative and throws.
		byte[] r = new byte[to - from];
		System.arraycopy(b, from, r, 0, to - from);
		return r;
	}

	public static void printHexStr(byte[] b) {
		System.out.println(getHexStr(b));
	}

	public static void printHexStr(byte[] b, String label) {
		System.out.println(label + getHexStr(b));
	}
}
