/*
 * Fixed-size bitmap stored with the highest bit first in each byte; it is created empty or from
 * existing bytes, and get and set address single bits.
 */
package com.evdeto.jlpay.iso8583.utils;

/**
 * A fixed-size bitmap. Bit 0 is the highest bit of byte 0 (ISO 8583 order).
 */
public class BitArray {

	private byte[] data;

	public BitArray(int bits) {
		// The byte count rounds up: 64 bits take 8 bytes and 65 take 9.
		data = new byte[(bits + 7) / 8];
	}

	public BitArray(int bits, byte[] bytes) {
		this(bits);
		// Extra input bytes are dropped, and any missing bytes stay zero.
		System.arraycopy(bytes, 0, data, 0, Math.min(bytes.length, data.length));
	}

	public boolean get(int index) {
		// Example: index 9 is in byte 1 with mask 0x80 >> 1 = 0x40.
		return (data[index / 8] & (0x80 >> (index % 8))) != 0;
	}

	public void set(int index, boolean value) {
		if (value) {
			data[index / 8] |= (0x80 >> (index % 8));
		} else {
			data[index / 8] &= ~(0x80 >> (index % 8));
		}
	}

	public byte[] toByteArray() {
		return data.clone();
	}
}
