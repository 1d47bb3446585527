package com.evdeto.jlpay.iso8583;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evdeto.jlpay.entity.DeviceParams;
import com.evdeto.jlpay.entity.ISO8583;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.iso8583.entity.ISO8583Utils;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jlpay.iso8583.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The ISO 8583 rule the card jobs rest on: ISO8583Utils.toISO8583 packs (as ISOPackage does),
 * SocketConnectionUtil drops the 13-byte frame and ISO8583Utils.fromISO8583 reads the fields.
 * Robolectric because they log through Utils.LogShow (android.util.Log).
 */
@RunWith(RobolectricTestRunner.class)
public class ISO8583PackTest {

    @Test
    public void packedMessageReadsBackFieldByField() throws Exception {
        // Outside card flows (DeviceType < 10) the var-length prefixes are exact, as a host writes them.
        DeviceParams.DeviceType = 0;
        ISO8583Utils iso = new ISO8583Utils();
        iso.putString(0, "0210");
        iso.putString(2, "6222021234567890123");         // LLVAR BCD, odd
        iso.putString(3, "000000");                      // fixed BCD
        iso.putString(4, "000000001250");                // fixed BCD, right-aligned
        iso.putString(11, "000123");
        iso.putString(12, "153045");
        iso.putString(13, "0612");
        iso.putString(14, "2512");
        iso.putString(23, "001");                        // fixed BCD, right-aligned, odd
        iso.putString(35, "6222021234567890123D2512201"); // LLVAR BCD with D
        iso.putString(37, "000000000042");                // fixed ASCII
        iso.putString(38, "A1B2C3");
        iso.putString(39, "00");
        iso.putString(41, "12345678");                    // fixed R_ASC
        iso.putString(44, "0102030405060708");            // LLVAR ASCII
        iso.putString(52, "1122334455667788");            // fixed binary
        iso.putString(55, "9F2608A1B2C3D4E5F6071A");      // LLLVAR binary
        iso.putString(60, "22000001000");                 // LLLVAR BCD, odd
        iso.putString(64, "0102030405060708");
        byte[] body = iso.toISO8583();
        assertNoneLogged("6222021234567890123", "1122334455667788");

        // The length/TPDU header is blanked: the packed bytes start with MTI and bitmap.
        assertEquals("0210" + "703C02002E901211", ByteUtils.getHexStrNoSpli(ByteUtils.subArray(body, 0, 10)));
        // Field 2's LLVAR prefix: BCD 19, the digit count.
        assertEquals("19", ByteUtils.getHexStrNoSpli(ByteUtils.subArray(body, 10, 11)));

        // As the host frames a reply: 2-byte length, 11 header bytes, then the body.
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write((body.length + 11) >> 8);
        frame.write(body.length + 11);
        frame.write(new byte[11]);
        frame.write(body);
        byte[] buf = frame.toByteArray();
        assertEquals(body.length + 11, ByteUtils.bytesToInt2B(ByteUtils.subArray(buf, 0, 2)));
        Map<Integer, String> f = new ISO8583Utils().fromISO8583(ByteUtils.subArray(buf, 13, -1));

        assertEquals("6222021234567890123", f.get(2));
        assertEquals("000000", f.get(3));
        assertEquals("000000001250", f.get(4));
        assertEquals("000123", f.get(11));
        assertEquals("153045", f.get(12));
        assertEquals("0612", f.get(13));
        assertEquals("2512", f.get(14));
        assertEquals("001", f.get(23));
        assertEquals("6222021234567890123D2512201", f.get(35));
        assertEquals("000000000042", f.get(37));
        assertEquals("A1B2C3", f.get(38));
        assertEquals("00", f.get(39));
        // R_ASC is decoded with a blanked charset name: it always reads as "".
        assertEquals("", f.get(41));
        assertEquals("0102030405060708", f.get(44));
        assertEquals("11 22 33 44 55 66 77 88", f.get(52));
        assertEquals("9F 26 08 A1 B2 C3 D4 E5 F6 07 1A", f.get(55));
        assertEquals("22000001000", f.get(60));
        assertEquals("01 02 03 04 05 06 07 08", f.get(64));
        assertEquals(18, f.size());
    }

    @Test
    public void cardSaleMacInputAsPacked() {
        // A card flow (reader 30), set up as TradeSwipNFCActivity does before packing.
        DeviceParams.DeviceType = 30;
        new ISOPackage(DeviceParams.DeviceType);
        ISO8583.TraceNo = "000123";
        ISO8583.NowBatchNum = "000001";
        MerchantEntity.setBindTermNo("12345678");
        MerchantEntity.setMchtNo("123456789012345");
        // No routing merchant or fee class chosen, fee setting 10 (T+1), whatever ran before.
        MerchantEntity.setFeesetting(10);
        MerchantEntity.setOrganizationNo("");
        MerchantEntity.setOrganizationTerNo("");
        MerchantEntity.setFeeSelect("");
        Map<String, String> card = new HashMap<>();
        card.put("PAN", "6222021234567890");
        card.put("SzEntryMode", "051");
        card.put("Track55", "9F2608A1B2C3D4E5F6071A");
        card.put("ExpireDate", "2512");
        card.put("PanSeqNo", "001");
        card.put("Pinblock", "1122334455667788");
        card.put("Encrytrack2", "6222021234567890D2512201");
        card.put("Encrytrack2len", "24");
        card.put("Encrytrack3", "");

        byte[] out = ISOPackage.PackDataBankCardConsumerIC(12.5, card).toByteArray();
        assertNoneLogged("6222021234567890", "1122334455667788");

        // In card flows every var-length prefix is one unit short (blanked endsWith("")), while the
        // whole value is written: PAN 16 digits -> 15, track 2 24 -> 23, F55 11 bytes -> 10,
        // F60 13 digits -> 12, F63 54 chars -> 53.
        StringBuilder f63 = new StringBuilder();
        for (int i = 0; i < 52; i++) {
            f63.append("30");
        }
        String packed = "0200" + "702406C020C09A13"
                + "15" + "6222021234567890"                       // 2
                + "000000" + "000000001250" + "000123" + "2512"  // 3 4 11 14
                + "0510" + "0001" + "00" + "12"                  // 22 23 25 26
                + "23" + "6222021234567890D2512201"               // 35
                + "3132333435363738"                              // 41
                + "313233343536373839303132333435"                // 42
                + "313536"                                        // 49
                + "1122334455667788" + "2600000000000000"         // 52 53
                + "0010" + "9F2608A1B2C3D4E5F6071A"               // 55
                + "0012" + "22000001000100"                       // 60
                + "0053" + "3130" + f63                           // 63
                + "0000000000000000";                             // 64 placeholder
        // The MAC input drops 13 bytes meant for the blanked length/TPDU header, so it loses the
        // MTI, the bitmap and the first 3 bytes of field 2.
        assertEquals(packed.substring(26), ByteUtils.getHexStrNoSpli(out));
    }

    /** Packing logs no card number, track or PIN block. */
    private static void assertNoneLogged(String... secrets) {
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            for (String secret : secrets) {
                assertFalse(log.msg, log.msg.contains(secret));
            }
        }
    }
}
