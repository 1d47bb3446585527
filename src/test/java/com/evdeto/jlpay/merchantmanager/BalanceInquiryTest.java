/*
 * Runs the merchant centre's balance query through PIN entry to BalanceActivity twice, once with a
 * six-digit PIN and once with an empty one. Both go through inquireWithPin and differ only in the
 * PIN.
 */
package com.evdeto.jlpay.merchantmanager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.moreservice.balance.BalanceActivity;
import com.evdeto.jlpay.rechange.swipcard.CardSaleTest;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The balance inquiry from the merchant centre. */
@RunWith(RobolectricTestRunner.class)
public class BalanceInquiryTest {

    @Test
    public void balanceInquiryOpensTheBalanceScreen() throws Exception {
        inquireWithPin("123456");
    }

    @Test
    public void icCardWithoutAPinGetsItsBalance() throws Exception {
        // An empty PIN covers an IC card inquiry that sends no PIN block.
        inquireWithPin("");
    }

    /** From the merchant centre's balance query, with this PIN, to the balance screen. */
    private static void inquireWithPin(String pin) throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        // The reader is bound after login but before the centre opens, so the balance query finds
        // a bound reader.
        CardSaleTest.bindReader("10000001");
        AppHost.tap(menu, R.id.menuItem04);
        AppHost.tap(AppHost.next(5000), R.id.balance_query_rbt);
        CardSaleTest.pinAndSignature(AppHost.next(5000), pin);
        // Waits up to 30 s for the inquiry's reply to start the next screen; only then is
        // next(1000) expected to find it quickly.
        AppHost.awaitStart(30000);
        assertEquals(BalanceActivity.class, AppHost.next(1000).getClass());
    }
}
