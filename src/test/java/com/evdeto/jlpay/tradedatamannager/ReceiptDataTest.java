/*
 * Checks ReciptTradeDataPackage.ReceiptData2Map against its static fields, which are set by
 * reflection. Each needed field is blanked in turn on an otherwise filled set and must make the
 * call return false. A full set with authNo and FF55 null must return true.
 */
package com.evdeto.jlpay.tradedatamannager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** The check before a receipt is uploaded (0820): which data it needs and which it may lack. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptDataTest {

    private static final String[] NEEDED = {"cardNo", "traceNo", "acqNo", "expDate", "issNo", "settleTradeDate",
            "tradeDate", "refNo", "terminalNo", "merchantNo", "batchNumber", "merchantName", "signJbig"};

    @Test
    public void receiptNeedsItsTradeDataButNotTheAuthorisation() throws Exception {
        for (String missing : NEEDED) {
            // Refilling before each round leaves exactly one field blank, so a false result points
            // at that field, which the assertion message names.
            fill();
            ReciptTradeDataPackage.class.getField(missing).set(null, "");
            assertFalse(missing, ReciptTradeDataPackage.ReceiptData2Map(new HashMap<String, String>()));
        }
        fill();
        ReciptTradeDataPackage.authNo = null;
        ReciptTradeDataPackage.FF55 = null;
        assertTrue(ReciptTradeDataPackage.ReceiptData2Map(new HashMap<String, String>()));
    }

    private static void fill() throws Exception {
        ReciptTradeDataPackage.resetTradeDataParams();
        for (String name : NEEDED) {
            ReciptTradeDataPackage.class.getField(name).set(null, "1217");
        }
    }
}
