/*
 * Packs and unpacks ISO 8583 messages that use a 64-bit primary bitmap, driven by a static table
 * of field formats in which entry i describes field i + 1. fromISO8583 skips the two message-type
 * bytes and reads the 8-byte bitmap. For each set bit it reads a fixed-length or length-prefixed
 * field, decodes it by its pattern, and stores it in a map keyed by field number. toISO8583 and
 * toISO8583_64 go the other way: callers first fill the instance's context with putString, using
 * key 0 for the message type, and the packer writes the type, then a bitmap it builds, then the
 * encoded fields. The format table is shared by all instances, while each instance owns its
 * context; nothing in this class clears the context, so a second pack on the same instance
 * includes the earlier fields too.
 */
package com.evdeto.jlpay.iso8583.entity;

import com.evdeto.jlpay.entity.DeviceParams;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jlpay.iso8583.utils.BitArray;
import com.evdeto.jlpay.iso8583.utils.ByteUtils;
import com.evdeto.jlpay.iso8583.utils.Converts;
import com.evdeto.jltpay.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * ISO8583 报文的封包与解包
 */
public class ISO8583Utils {

    /**
     * Field format table, read by position: field n uses ios.get(n - 1), so the order of the add
     * calls below is the field numbering, and inserting or removing one entry shifts every later
     * field. It is filled once in the static block, so ISOPackage.ProtocolType is read only when
     * the class loads; changing it later does not alter the table.
     */
    private static List<ISO8583Entity> ios = new ArrayList<>();
    /**
     * Gates every diagnostic print and log call in this class; it starts false and nothing in this
     * class changes it.
     */
    private boolean iPrintLog = false;
    static {
        // Fields 1 to 34, one entry per field in order. Each entry gives the fixed or maximum
        // length in characters (digits for BCD), the encoding pattern and the length type. For BCD
        // patterns the byte count is half the digit count rounded up, e.g. field 2 with up to 19
        // digits needs at most 10 bytes.
        ios.add(new ISO8583Entity(8, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(19, PatternType.L_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(6, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(12, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(12, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(12, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(10, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(8, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(8, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(8, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(6, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(6, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(4, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(4, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(4, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(4, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(4, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(4, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(2, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(2, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(1, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(6, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(8, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(8, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(8, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(11, PatternType.L_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(11, PatternType.L_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(512, PatternType.L_BCD, LengthType.LLLVAR_LEN));

        // Fields 35 and 36 are added only for protocol types 0, 1 and 2, with the same formats in
        // each branch. For any other type both entries are missing, and each later field number
        // maps to the entry two places further along.
        if (ISOPackage.ProtocolType == 0 || ISOPackage.ProtocolType == 1) {
            ios.add(new ISO8583Entity(99, PatternType.L_BCD, LengthType.LLVAR_LEN));
            ios.add(new ISO8583Entity(200, PatternType.L_BCD, LengthType.LLLVAR_LEN));
        }
        else if (ISOPackage.ProtocolType == 2) {
            // Logs the device type while the table is built for protocol type 2; the call does not
            // change which entries are added.
            Utils.LogShow("", DeviceParams.DeviceType + "");
            ios.add(new ISO8583Entity(99, PatternType.L_BCD, LengthType.LLVAR_LEN));
            ios.add(new ISO8583Entity(200, PatternType.L_BCD, LengthType.LLLVAR_LEN));
        }

        // Fields 37 to 39 are left-aligned ASCII. fromISO8583 turns their bytes into a string with
        // the platform default charset, and the packers write the value's bytes followed by 0x00
        // bytes up to the fixed length.
        ios.add(new ISO8583Entity(12, PatternType.L_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(6, PatternType.L_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(2, PatternType.L_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.L_BCD, LengthType.FIX_LEN));
        // Fields 41 and 42 are fixed right-aligned ASCII, so a short value is preceded by 0x00
        // bytes when packed, e.g. a 7-character field 41 becomes one zero byte followed by its 7
        // ASCII bytes.
        ios.add(new ISO8583Entity(8, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(15, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(40, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(25, PatternType.L_ASC, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(76, PatternType.L_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLLVAR_LEN));
        ios.add(new ISO8583Entity(322, PatternType.L_BCD, LengthType.LLLVAR_LEN));
        ios.add(new ISO8583Entity(3, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.R_BCD, LengthType.FIX_LEN));
        // Field 52 is 8 raw bytes. fromISO8583 returns them as a hex string via
        // ByteUtils.getHexStr, and the packers turn a hex string back into bytes with
        // ByteUtils.getByteByNoSpli. Here addZero gets a negative count (8 minus the 16 hex
        // characters), which writes nothing.
        ios.add(new ISO8583Entity(8, PatternType.BINARY, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(16, PatternType.L_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(20, PatternType.R_ASC, LengthType.LLLVAR_LEN));
        // Field 55 is binary with a two-byte length prefix; when packing, the prefix is the hex
        // string's length halved, so 40 hex characters give a count of 20.
        ios.add(new ISO8583Entity(255, PatternType.BINARY, LengthType.LLLVAR_LEN));
        ios.add(new ISO8583Entity(48, PatternType.R_ASC, LengthType.LLLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLLVAR_LEN));
        ios.add(new ISO8583Entity(100, PatternType.R_ASC, LengthType.LLLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLLVAR_LEN));
        // Field 60 holds up to 17 BCD digits after a two-byte prefix; on unpacking, a prefix of 8
        // reads 8 digits from 4 bytes, and an odd count such as 7 still reads 4 bytes.
        ios.add(new ISO8583Entity(17, PatternType.L_BCD, LengthType.LLLVAR_LEN));
        ios.add(new ISO8583Entity(29, PatternType.L_BCD, LengthType.LLLVAR_LEN));
        // Field 62 depends on the protocol: types 0 and 2 treat it as binary, so the map holds a
        // hex string and the prefix counts bytes, while other types treat it as left-aligned BCD,
        // where the prefix counts digits.
        if (ISOPackage.ProtocolType == 0 || ISOPackage.ProtocolType == 2) {
            ios.add(new ISO8583Entity(999, PatternType.BINARY, LengthType.LLLVAR_LEN));
        }else{
            ios.add(new ISO8583Entity(999, PatternType.L_BCD, LengthType.LLLVAR_LEN));
        }
        ios.add(new ISO8583Entity(3, PatternType.R_ASC, LengthType.LLLVAR_LEN));
        // Field 64, the last field the 64-bit bitmap can flag, is 8 raw bytes; toISO8583_64 sets
        // its bit for every message it builds.
        ios.add(new ISO8583Entity(8, PatternType.BINARY, LengthType.FIX_LEN));
        // Entries from here on lie past index 63. fromISO8583 reads only the 64 bits of the
        // primary bitmap, so it never looks them up, and the packers reach them only for context
        // keys above 64.
        ios.add(new ISO8583Entity(8, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(1, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(2, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(3, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(4, PatternType.R_ASC, LengthType.FIX_LEN));


        ios.add(new ISO8583Entity(4, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(6, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(10, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(10, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(10, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(10, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(10, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(10, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(10, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(10, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(12, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(12, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(12, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(12, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(16, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(16, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(16, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(16, PatternType.R_ASC, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(42, PatternType.R_ASC, LengthType.FIX_LEN));

        ios.add(new ISO8583Entity(1, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(2, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(5, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(7, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(42, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(8, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(16, PatternType.R_BCD, LengthType.FIX_LEN));
        ios.add(new ISO8583Entity(25, PatternType.R_BCD, LengthType.FIX_LEN));

        ios.add(new ISO8583Entity(11, PatternType.R_ASC, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(11, PatternType.R_ASC, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(17, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(28, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(28, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(10, PatternType.R_BCD, LengthType.LLVAR_LEN));

        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));

        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));
        ios.add(new ISO8583Entity(999, PatternType.R_BCD, LengthType.LLVAR_LEN));

        ios.add(new ISO8583Entity(8, PatternType.R_BCD, LengthType.FIX_LEN));

    }

    // 上下文公用Map
    private Map<Integer, String> context = new TreeMap<>();

    /**
     * Returns the live context map rather than a copy, so changes made through it are seen by the
     * next pack.
     */
    public Map<Integer, String> getContext() {
        return context;
    }

    /**
     * Stores a value for packing under its field number, with 0 meaning the message type; a later
     * put on the same key replaces the earlier value. BCD fields take digit strings, and BINARY
     * fields take hex strings, as main builds for field 64 with ByteUtils.getHexStrNoSpli.
     */
    public void putString(Integer key, String value) {
        context.put(key, value);
    }

    /**
     * 将字节数组转换成map中的键值
     *
     * @param arrIn
     *            字节数组
     * @return 键值对
     */
    public Map<Integer, String> fromISO8583(byte[] arrIn) {
        // The result holds only fields whose bitmap bit is set, keyed 1 to 64; the message type is
        // not stored, and the HashMap keeps no field order.
        Map<Integer, String> iso8583 = new HashMap<>();
        ByteArrayInputStream bais = new ByteArrayInputStream(arrIn);
        // 先读出两字节的消息类型，再读出8字节位图
        byte[] bit = new byte[8];
        // The two type bytes land at the start of the buffer and are then overwritten by the
        // bitmap read, so the type is skipped rather than kept; the input must therefore begin
        // with exactly two type bytes.
        bais.read(bit, 0, 2);
        bais.read(bit, 0, 8);
        // Bit i of this array stands for field i + 1, which matches the ios index used below.
        BitArray ba = new BitArray(64, bit);

        for (int i = 0; i < 64; i++) {
            if (ba.get(i)) {
                if (iPrintLog) {
                    System.out.println();
                    System.out.print("we have the :" + (i + 1));
                }
                ISO8583Entity entity = ios.get(i);
                if (iPrintLog) {
                    System.out.println(entity.getLengthType() + "" + entity.getPatternType() + "" + entity.getLength());// 对应的定长
                }
                int len;
                int oldLen;
                // Each case sets len, the number of bytes to read, and oldLen, the number of
                // characters the field actually has. For BCD patterns, len is oldLen rounded up to
                // even and halved, e.g. the fixed 3-digit field 22 reads 2 bytes.
                switch (entity.getLengthType()) {
                    case FIX_LEN:
                        len = entity.getLength();
                        oldLen = len;
                        if (iPrintLog) {
                            System.out.print(len + "");
                        }

                        if (entity.getPatternType() == PatternType.L_BCD
                                || entity.getPatternType() == PatternType.R_BCD) {
                            if (len % 2 != 0) {
                                len = len + 1;
                            }
                            len = len / 2;
                        }

                        if (iPrintLog) {
                            System.out.println(len + "");
                        }
                        break;
                    case LLVAR_LEN:
                        byte[] lengthByte = new byte[1];
                        try {
                            // Reading the one-byte prefix here leaves the stream at the field's
                            // first data byte.
                            bais.read(lengthByte);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // ByteUtils.bytesToInt turns the prefix into the field's character count:
                        // digits for BCD patterns, bytes for ASCII and BINARY.
                        len = ByteUtils.bytesToInt(lengthByte);
                        if (iPrintLog) {
                            System.out.println(len + "" + ByteUtils.getHexStr(lengthByte));
                        }
                        oldLen = len;
                        if (entity.getPatternType() == PatternType.L_BCD
                                || entity.getPatternType() == PatternType.R_BCD) {
                            if (len % 2 != 0) {
                                len = len + 1;
                            }
                            len = len / 2;
                        }
                        break;
                    case LLLVAR_LEN:
                        // Same as LLVAR, but the prefix is two bytes long.
                        byte[] tempByte = new byte[2];
                        try {
                            bais.read(tempByte);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        len = ByteUtils.bytesToInt(tempByte);
                        if (iPrintLog) {
                            System.out.println(len + "" + ByteUtils.getHexStr(tempByte));
                        }
                        oldLen = len;
                        if (entity.getPatternType() == PatternType.L_BCD
                                || entity.getPatternType() == PatternType.R_BCD) {
                            if (len % 2 != 0) {
                                len = len + 1;
                            }
                            len = len / 2;
                        }
                        break;
                    default:
                        len = 0;
                        oldLen = 0;
                }
                // The check runs before the read, so bais.read is never asked for more bytes than
                // remain. A truncated message reaches the caller only as missing keys, with no
                // error raised.
                if (len < 0 || oldLen < 0 || len > bais.available()) {
                    // 长度前缀超出报文剩余字节，停止解析并返回已解出的域
                    return iso8583;
                }
                PatternType patternType = entity.getPatternType();
                byte[] fields = new byte[len];
                bais.read(fields, 0, len);
                if (iPrintLog) {
                    System.out.println(len + "" + oldLen);
                }
                String result;
                // Decodes with the platform default charset.
                if (patternType == PatternType.L_ASC) {
                    result = new String(fields);
                } else if (patternType == PatternType.R_ASC) {
                    try {
                        result = new String(fields, "");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        result = "";
                    }
                } else if (patternType == PatternType.L_BCD) {
                    if (iPrintLog) {
                        System.out.println("HEX:" + ByteUtils.getHexStr(fields));
                    }
                    // BCD2ASC yields two characters per byte, so temp has len * 2 characters, one
                    // more than oldLen when the digit count is odd; the branches below cut it
                    // back.
                    String temp = Converts.BCD2ASC(fields);
                    if (iPrintLog) {
                        System.out.println(temp + " old Len:" + oldLen + " " );
                    }
                    // For fixed-length fields the digits are left-aligned, so the first oldLen
                    // characters are kept and the trailing pad nibble is dropped, e.g. field 22
                    // with 3 digits decodes 2 bytes into 4 characters and keeps the first 3.
                    if (entity.getLengthType() != LengthType.FIX_LEN) {
                        if (temp.length() != oldLen) {
                            result = temp.substring(temp.length() - oldLen - 1, oldLen);
                        } else
                            result = temp.substring(0, oldLen);
                    } else
                        result = temp.substring(0, oldLen);

                } else if (patternType == PatternType.R_BCD) {
                    // Right-aligned BCD is padded on the left, so the leading len * 2 - oldLen
                    // characters are dropped, e.g. field 19 with 3 digits reads 2 bytes, gets 4
                    // characters and drops the first one.
                    result = Converts.BCD2ASC(fields).substring(len * 2 - oldLen);
                } else if (patternType == PatternType.BINARY) {
                    if (iPrintLog) {
                        System.out.println(ByteUtils.getHexStr(fields));
                    }
                    result = ByteUtils.getHexStr(fields);
                } else {
                    // Any other pattern stores an empty value for a set bit; the default length
                    // case above also leaves len at 0, so no bytes are consumed for it.
                    result = "";
                }
                if (iPrintLog) {
                    System.out.println(result + "");
                }
                // The key is the field number, one more than the bit index.
                iso8583.put(i + 1, result);
            }
        }
        return iso8583;
    }
    /**
     * Exercises both directions: parses a slice cut by ByteUtils.subArray, then fills a context
     * for a 0200 message and packs it.
     */
    public static void main(String[] args) throws IOException {

        ISO8583Utils iso = new ISO8583Utils();
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
		bao.write(ByteUtils.getByte(""));
        byte[] teb = ByteUtils.subArray(bao.toByteArray(), 13, -1);
        System.out.println(iso.fromISO8583(teb));

        // Key 0 holds the message type; packing writes it first because the TreeMap context
        // iterates keys in ascending order.
        iso.putString(0, "0200");
        iso.putString(2, "");
        iso.putString(3, "000000");
        iso.putString(4, "");
        iso.putString(11, "");
        iso.putString(22, "021");
        iso.putString(25, "00");
        iso.putString(26, "12");
        iso.putString(35, "");
        iso.putString(41, "");
        iso.putString(42, "");
        iso.putString(49, "156");
        iso.putString(52, "");
        iso.putString(53, "");
        iso.putString(60, "");
        iso.putString(62, "");
        iso.putString(64, ByteUtils.getHexStrNoSpli("".getBytes()));
        try {
            iso.toISO8583();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("" + "" + "");

    }

    // 按上下文中的各域组装报文，域按序号升序写入
    public byte[] toISO8583() throws IOException {
        try {
            // Each packed field sets bit key - 1, so field 1 is bit 0.
            BitArray bitmap = new BitArray(64);
            // Field bytes are gathered separately in json_bt because the bitmap, which precedes
            // them in the message, is complete only after the loop.
            ByteArrayOutputStream out = new ByteArrayOutputStream(); // hexstr 的字节
            ByteArrayOutputStream json_bt = new ByteArrayOutputStream(); // BinStr 的字节数组
            for (Map.Entry<Integer, String> entry : context.entrySet()) {
                // 消息类型
                if (entry.getKey() == 0) {
                    // Key 0 sorts first in the TreeMap, so the message type goes into out before
                    // anything else; without a key 0, the message starts with the bitmap.
                    out.write(ByteUtils.getByteByNoSpli(entry.getValue()));
                    continue;
                }
                int currentLen;
                int len;
                if (DeviceParams.DeviceType >= 10) {
                    if (entry.getValue().endsWith(""))
                        currentLen = entry.getValue().length() - 1;
                    else
                        currentLen = entry.getValue().length();
                } else {
                    currentLen = entry.getValue().length();
                }
                // Every key other than 0 must be a field number with an entry in ios; that entry
                // decides the padding and the length prefix.
                ISO8583Entity entity = ios.get(entry.getKey() - 1);
                bitmap.set(entry.getKey() - 1, true);
                len = currentLen;
                String oldString = entry.getValue();
                // Fixed fields get no prefix. BCD values shorter than the fixed length are padded
                // to the full digit count, on the right for L_BCD and on the left for R_BCD, e.g.
                // field 4 (12 digits, R_BCD) with value 100 gets getZero(9) in front.
                if (entity.getLengthType() == LengthType.FIX_LEN) {// 定长
                    len = entity.getLength();
                    if (entity.getPatternType() == PatternType.L_BCD) {
                        int pad = len - entry.getValue().length();
                        oldString = entry.getValue() + getZero(pad);
                    } else if (entity.getPatternType() == PatternType.R_BCD) {
                        int pad = len - entry.getValue().length();
                        oldString = getZero(pad) + entry.getValue();
                    }
                } else if (entity.getLengthType() == LengthType.LLVAR_LEN) {
                    if (entity.getPatternType() == PatternType.BINARY) {
                        json_bt.write(Converts.strToBcdByNum(len / 2 + "", 1));
                    } else {
                        json_bt.write(Converts.strToBcdByNum(len + "", 1));
                    }
                } else if (entity.getLengthType() == LengthType.LLLVAR_LEN) {
                    if (entity.getPatternType() == PatternType.BINARY) {
                        json_bt.write(Converts.strToBcdByNum(len / 2 + "", 2));
                    } else {
                        json_bt.write(Converts.strToBcdByNum(len + "", 2));
                    }
                }
                if (iPrintLog) {
                    Utils.LogShow("",
                            "len:" + len + " currentLen:" + entry.getValue().length() + " type:" + entity.getPatternType() + " lenType:" + entity.getLengthType() + " oldValue:" + entry.getValue() + " result:" + Converts.strToBcd(entry.getValue(), 1).length);
                }
                // byteLen counts the value's bytes in the platform charset. After BCD padding it
                // equals len, so the BCD addZero calls add nothing. For fixed ASCII fields, len -
                // byteLen is the number of 0x00 bytes needed to reach the width.
                int byteLen = oldString.getBytes().length;
                String value = oldString;
                switch (entity.getPatternType()) {
                    // Left-aligned BCD: the digit bytes come first, then any zero bytes.
                    case L_BCD:
                        json_bt.write(Converts.strToBcd(value, 1));
                        addZero(json_bt, len - byteLen);
                        break;
                    case L_ASC:
                        json_bt.write(value.getBytes());
                        addZero(json_bt, len - byteLen);
                        break;
                    case R_BCD:
                        addZero(json_bt, len - byteLen);// 左补0
                        json_bt.write(Converts.strToBcd(oldString, 2));
                        break;
                    // Right-aligned ASCII: zero bytes come first, then the value's bytes.
                    case R_ASC:
                        addZero(json_bt, len - byteLen);
                        json_bt.write(oldString.getBytes());
                        break;
                    // For a fixed binary field, the hex string is twice as long as len, so the
                    // count passed to addZero is negative and no padding is written.
                    case BINARY:
                        addZero(json_bt, len - byteLen);
                        json_bt.write(ByteUtils.getByteByNoSpli(value));
                        break;
                    default:
                        break;
                }
                if (iPrintLog) {
                    System.out.println(ByteUtils.getHexStr(json_bt.toByteArray()));
                }
            }
            // The bitmap is written only now, after every field's bit has been set, between the
            // message type and the field data.
            out.write(bitmap.toByteArray());
            out.write(json_bt.toByteArray());
            int aa = out.toByteArray().length;
            aa += 5 + 6;
            ByteArrayOutputStream mm = new ByteArrayOutputStream();// 发送报文的字节数组
            mm.write(new byte[0]);
            if (ISOPackage.ProtocolType == 0) {
                mm.write(new byte[0]);
            } else if (ISOPackage.ProtocolType == 1) {
                mm.write(new byte[0]);
            } else if (ISOPackage.ProtocolType == 2) {
                mm.write(new byte[0]);
            }
            mm.write(out.toByteArray());
            if (iPrintLog) {
                Utils.LogShow("\u4ea4\u6613\u5c01\u88c5\u7684\u62a5\u6587",ByteUtils.getHexStr(mm.toByteArray()));
            }
            // The returned array holds the message type, the bitmap and the field data gathered in
            // out.
            return mm.toByteArray();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Packs the context as toISO8583 does, but sets bit 64 before any field, so the bitmap flags
     * field 64 even when the context has no key 64; that field's bytes are written only if the key
     * exists. There is no catch block, so conversion errors propagate instead of yielding null.
     */
    public byte[] toISO8583_64() throws IOException {
        BitArray bitmap = new BitArray(64);
        // 置上第64域的位
        bitmap.set(64 - 1, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream(); // hexstr 的字节
        ByteArrayOutputStream json_bt = new ByteArrayOutputStream(); // BinStr 的字节数组
        for (Map.Entry<Integer, String> entry : context.entrySet()) {
            // 消息类型
            if (entry.getKey() == 0) {
                out.write(ByteUtils.getByteByNoSpli(entry.getValue()));
                continue;
            }
            if (iPrintLog) {
                Utils.LogShow("ISO8583_64 "+entry.getKey() + "",entry.getValue() + "");
            }
            int currentLen;
            int len;
            if (DeviceParams.DeviceType >= 10) {
                if (entry.getValue().endsWith(""))
                    currentLen = entry.getValue().length() - 1;
                else
                    currentLen = entry.getValue().length();
            } else {
                currentLen = entry.getValue().length();
            }
            if (iPrintLog) {
                Utils.LogShow(entry.getKey() + "",entry.getValue() + "");
            }
            ISO8583Entity entity = ios.get(entry.getKey() - 1);
            bitmap.set(entry.getKey() - 1, true);
            len = currentLen;
            String oldString = entry.getValue();
            if (entity.getLengthType() == LengthType.FIX_LEN) {// 定长
                len = entity.getLength();
                if (entity.getPatternType() == PatternType.L_BCD) {
                    int pad = len - entry.getValue().length();
                    oldString = entry.getValue() + getZero(pad);
                } else if (entity.getPatternType() == PatternType.R_BCD) {
                    int pad = len - entry.getValue().length();
                    oldString = getZero(pad) + entry.getValue();
                }
            } else if (entity.getLengthType() == LengthType.LLVAR_LEN) {
                if (entity.getPatternType() == PatternType.BINARY) {
                    json_bt.write(Converts.strToBcdByNum(len / 2 + "", 1));
                } else {
                    json_bt.write(Converts.strToBcdByNum(len + "", 1));
                }
            } else if (entity.getLengthType() == LengthType.LLLVAR_LEN) {
                if (entity.getPatternType() == PatternType.BINARY) {
                    json_bt.write(Converts.strToBcdByNum(len / 2 + "", 2));
                } else {
                    json_bt.write(Converts.strToBcdByNum(len + "", 2));
                }
            }
            if (iPrintLog) {
                Utils.LogShow("",
                        "len:" + len + " currentLen:" + entry.getValue().length() + " type:" + entity.getPatternType() + " lenType:" + entity.getLengthType() + " oldValue:" + entry.getValue() + " result:" + Converts.strToBcd(entry.getValue(), 1).length);
            }
            int byteLen = oldString.getBytes().length;
            String value = oldString;
            switch (entity.getPatternType()) {
                case L_BCD:
                    json_bt.write(Converts.strToBcd(value, 1));
                    // The L_BCD padding count here is one less than in toISO8583; after padding,
                    // len equals byteLen, so the count is -1 and addZero writes nothing.
                    addZero(json_bt, len - byteLen - 1);
                    break;
                case L_ASC:
                    json_bt.write(value.getBytes());
                    addZero(json_bt, len - byteLen);
                    break;
                case R_BCD:
                    addZero(json_bt, len - byteLen);// 左补0
                    json_bt.write(Converts.strToBcd(oldString, 2));
                    break;
                case R_ASC:
                    addZero(json_bt, len - byteLen);
                    json_bt.write(oldString.getBytes());
                    break;
                case BINARY:
                    addZero(json_bt, len - byteLen);
                    if (iPrintLog) {
                        Utils.LogShow("value",value);
                    }
                    json_bt.write(ByteUtils.getByteByNoSpli(value));
                    break;
                default:
                    break;
            }
            if (iPrintLog) {
                Utils.LogShow("data",ByteUtils.getHexStr(json_bt.toByteArray()));
            }
        }
        out.write(bitmap.toByteArray());
        out.write(json_bt.toByteArray());
        int aa = out.toByteArray().length;
        aa += 5 + 6;
        ByteArrayOutputStream mm = new ByteArrayOutputStream();// 发送报文的字节数组
        mm.write(new byte[0]);
        mm.write(new byte[0]);
        mm.write(out.toByteArray());
        if (iPrintLog) {
            Utils.LogShow("",ByteUtils.getHexStr(mm.toByteArray()));
        }
        // As in toISO8583, the result holds the message type, the bitmap and the field data from
        // out.
        return mm.toByteArray();
    }

    /**
     * Appends count 0x00 bytes; a zero or negative count writes nothing, which the packers rely on
     * when a value already fills or exceeds its width.
     */
    public void addZero(ByteArrayOutputStream out, int count) {
        if (iPrintLog) {
            System.out.println(count);
        }
        for (int temp = 0; temp < count; temp++) {
            out.write(0);
        }

    }

    public static String printBinary(String name) {
        return String.format("", name).replace(" ", "0");
    }

    /**
     * Builds the padding for fixed BCD fields; a length of 0 returns at once without formatting,
     * which is the case whenever a value already has the full digit count.
     */
    public String getZero(int len) {
        if (len == 0) return "";
        if (iPrintLog) {
            System.out.println(len + "");
        }
        // 生成 len 个 0 组成的字符串
        String temp = String.format("%" + len + "", "0").replace(" ", "0");
        return temp;
    }

    /**
     * Holds a parsed field map together with a success flag and a message; the flag is a Boolean
     * object, so it stays null until set.
     */
    public static class Response8583 {
        private Map<Integer, String> response;
        private Boolean isSuccess;
        private String message;

        public Map<Integer, String> getResponse() {
            return response;
        }

        public void setResponse(Map<Integer, String> response) {
            this.response = response;
        }

        public Boolean getIsSuccess() {
            return isSuccess;
        }

        public void setIsSuccess(Boolean isSuccess) {
            this.isSuccess = isSuccess;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
