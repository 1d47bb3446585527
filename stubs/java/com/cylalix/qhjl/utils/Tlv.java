package com.cylalix.qhjl.utils;

/**
 * Stand-in for the cylalix SDK's Tlv: one tag-length-value item.
 */
public class Tlv {
    private final byte[] value;

    public Tlv(byte[] value) {
        this.value = value;
    }

    public int getLength() {
        return value.length;
    }

    public byte[] getValue() {
        return value;
    }
}
