package com.evdeto.jlpay.iso8583.utils;

/**
 * BCD conversions. Digits may be hex (A-F), e.g. the D separator of track 2.
 */
public class Converts {

	/**
	 * mode 1: left-aligned, an odd length gets a trailing 0; mode 2: right-aligned, an odd length
	 * gets a leading 0.
	 */
	public static byte[] strToBcd(String s, int mode) {
		if (s.length() % 2 != 0) {
			s = mode == 2 ? "0" + s : s + "0";
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) ((nibble(s.charAt(i * 2)) << 4) | nibble(s.charAt(i * 2 + 1)));
		}
		return b;
	}

	private static int nibble(char c) {
		if (c >= 'a' && c <= 'z') {
			return (c - 'a' + 10) & 0x0F;
		}
		if (c >= 'A' && c <= 'Z') {
			return (c - 'A' + 10) & 0x0F;
		}
		return (c - '0') & 0x0F;
	}

	// 十进制数写成 byteCount 个字节的BCD，左补0
	public static byte[] strToBcdByNum(String num, int byteCount) {
		StringBuilder sb = new StringBuilder(num);
		while (sb.length() < byteCount * 2) {
			sb.insert(0, '0');
		}
		return strToBcd(sb.toString(), 2);
	}

	public static String BCD2ASC(byte[] b) {
		return ByteUtils.getHexStrNoSpli(b);
	}
}
