package com.evdeto.jlpay.iso8583.iso8583package;

import static org.junit.Assert.assertTrue;

import com.evdeto.jlpay.entity.DeviceParams;
import com.evdeto.jlpay.entity.ISO8583;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.iso8583.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The sale's field 60 (batch and routing) and field 63 (fee setting and routing merchant) as the
 * settlement choice of the keypad (fee 10/19/22), the fee choice (feeSelect) and a chosen routing
 * merchant set them. Read off the end of the packed sale, before the field 64 placeholder.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleFieldsTest {

    private static final String ORG = "849440358120001" + "20000001";
    private static final String ZEROS = "0000000000000000000000000000000000000000000000000000";

    @Test
    public void fields60And63FollowFeeAndRouting() throws Exception {
        // T+0 fee 20 wins over a chosen merchant in field 60.
        assertFields(20, ORG, "", "2200000100020", "1920" + ZEROS.substring(0, 27) + ORG);
        // T+0 fee 22 without a chosen merchant.
        assertFields(22, "", "", "2200000100010", "1022" + ZEROS.substring(0, 50));
        // A chosen routing merchant (fee 19).
        assertFields(19, ORG, "", "2200000105019" + ORG, "19" + ZEROS.substring(0, 29) + ORG);
        // A fee class chosen with its area (fee 14, 餐饮类).
        assertFields(14, "", "1.25\t餐饮类", "22000001050" + "14" + "440300", "10" + ZEROS);
    }

    private static void assertFields(int fee, String org, String feeSelect, String f60, String f63) throws Exception {
        DeviceParams.DeviceType = 30;
        new ISOPackage(DeviceParams.DeviceType);
        ISO8583.TraceNo = "000123";
        ISO8583.NowBatchNum = "000001";
        MerchantEntity.setBindTermNo("10000001");
        MerchantEntity.setMchtNo("848581055110001");
        MerchantEntity.setFeesetting(fee);
        MerchantEntity.setOrganizationNo(org.length() > 0 ? org.substring(0, 15) : "");
        MerchantEntity.setOrganizationTerNo(org.length() > 0 ? org.substring(15) : "");
        MerchantEntity.setFeeSelect(feeSelect);
        MerchantEntity.setAreaCode("440300");
        Map<String, String> card = new HashMap<>();
        card.put("PAN", "6212340000000019");
        card.put("SzEntryMode", "051");
        card.put("ExpireDate", "2912");
        card.put("Encrytrack2", "6212340000000019D2912220");
        card.put("Encrytrack2len", "24");
        String packed = ByteUtils.getHexStrNoSpli(ISOPackage.PackDataBankCardConsumerIC(12.5, card).toByteArray());

        // Card flows write each length one short (blanked literal); field 60 is BCD, 63 ASCII.
        StringBuilder ascii = new StringBuilder();
        for (byte b : f63.getBytes("US-ASCII")) {
            ascii.append(String.format("%02X", b));
        }
        String tail = String.format("%04d", f60.length() - 1) + f60 + (f60.length() % 2 == 0 ? "" : "0")
                + String.format("%04d", f63.length() - 1) + ascii + "0000000000000000";
        assertTrue("fee " + fee + ": " + packed, packed.endsWith(tail));
    }
}
