package com.cylalix.qhjl.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cylalix SDK's TlvParser: parses a TLV chain (BER tags and lengths) and keeps
 * the items whose tag is one of the given tags, in the order they occur.
 */
public class TlvParser {
    private final List<String> tags = new ArrayList<String>();

    /** One-byte tags, e.g. {1, 2} for tags 01 and 02. */
    public TlvParser(byte[] tags) {
        for (byte t : tags) {
            this.tags.add(String.format("%02X", t & 0xFF));
        }
    }

    /** Tags as hex, e.g. {"06"}. */
    public TlvParser(String[] tags) {
        for (String t : tags) {
            this.tags.add(t.toUpperCase());
        }
    }

    /** The matching items; parsing stops at the first item that runs past the end of the data. */
    public Tlv[] parse(byte[] data) {
        List<Tlv> out = new ArrayList<Tlv>();
        int i = 0;
        while (i < data.length) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            if (i >= data.length) {
                break;
            }
            String tag = CryptUtil.bytesToHex(java.util.Arrays.copyOfRange(data, start, i));
            int len = data[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n && i < data.length; k++) {
                    len = (len << 8) | (data[i++] & 0xFF);
                }
            }
            if (i + len > data.length) {
                break;
            }
            if (tags.contains(tag)) {
                out.add(new Tlv(java.util.Arrays.copyOfRange(data, i, i + len)));
            }
            i += len;
        }
        return out.toArray(new Tlv[out.size()]);
    }
}
