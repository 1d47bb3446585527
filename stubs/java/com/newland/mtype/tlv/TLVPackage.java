package com.newland.mtype.tlv;

/**
 * Stand-in for the Newland SDK's TLVPackage: a TLV list, packed to bytes.
 */
public class TLVPackage {
    private byte[] packed = new byte[0];

    public byte[] pack() {
        return packed;
    }
}
