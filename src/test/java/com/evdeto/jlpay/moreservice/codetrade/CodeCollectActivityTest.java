/*
 * Checks the amount rules that CodeCollectActivity applies before it opens the scanner. The helper
 * collect starts a fresh collection screen for each case. Refused amounts raise a toast and open
 * no screen, while 12.345 goes on to CaptureActivity as 12.35.
 */
package com.evdeto.jlpay.moreservice.codetrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.moreservice.barpay.CaptureActivity;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CodeCollectActivityTest {

    /** The amount checks before a collection: bad amounts are refused; a good one goes on rounded to fen. */
    @Test
    public void amountChecks() throws Exception {
        // Each pair holds an amount and its expected toast; a missing (null) amount extra is
        // refused like zero.
        String[][] refused = {{".5", "金额格式错误"}, {"0.00", "金额无效"}, {null, "金额无效"}, {"8.8.8", "金额无效"}};
        for (String[] c : refused) {
            AppHost.tap(collect(c[0]), R.id.barcoder_getmore);
            assertEquals(c[1], AppHost.toast());
            // A short wait with no new screen shows that the scanner was not opened.
            assertNull(AppHost.next(200));
        }
        AppHost.tap(collect("12.345"), R.id.barcoder_getmore);
        Activity scanner = AppHost.next(2000);
        assertEquals(CaptureActivity.class, scanner.getClass());
        // The rounded amount reaches the scanner as the string extra "amount".
        assertEquals("12.35", scanner.getIntent().getStringExtra("amount"));
    }

    private static Activity collect(String amount) throws Exception {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CodeCollectActivity.class)
                .putExtra("channel", "wxpay").putExtra("amount", amount));
    }
}
