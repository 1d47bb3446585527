/*
 * Starts OappActivity directly and walks three of its tiles. The bill form refuses an empty
 * account, then stores a typed account in TradeTpyeEntity.payAccount without opening a screen. The
 * top-up form shows the chosen 50.00 amount and refuses a missing phone. On the payback screen the
 * title bar's height is measured before its more button opens AddCreditActivity.
 */
package com.evdeto.jlpay.oapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OappTest {

    /** The app home started by the host: utility bill, phone top-up, credit card payback, add a card. */
    @Test
    public void appHomeServices() throws Exception {
        Activity home = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OappActivity.class));
        AppHost.tap(home, R.id.options01);
        Activity bill = AppHost.next(2000);
        assertEquals(AppPayActivity.class, bill.getClass());
        assertTrue(AppHost.texts(bill).contains("深圳水务集团"));
        AppHost.tap(bill, R.id.payinfo_confirm);
        assertEquals("请填写缴费户号", AppHost.toast());
        AppHost.type(bill, R.id.payAccount, "0012345678");
        AppHost.tap(bill, R.id.payinfo_confirm);
        // The account is kept in a static field, and the next line shows that nothing opens within
        // 200 ms.
        assertEquals("0012345678", TradeTpyeEntity.payAccount);
        assertNull(AppHost.next(200));

        AppHost.tap(home, R.id.options04);
        Activity topUp = AppHost.next(2000);
        // On the top-up screen options04 picks the option whose label reads 50.00.
        AppHost.tap(topUp, R.id.options04);
        assertTrue(AppHost.texts(topUp).contains("充值 50.00元"));
        AppHost.tap(topUp, R.id.payinfo_confirm);
        assertEquals("请填写手机号", AppHost.toast());

        AppHost.tap(home, R.id.options05);
        Activity payback = AppHost.next(2000);
        // The title bar is the parent of the title text. Its height must equal 48 dp in pixels,
        // for example 96 at density 2.0.
        View bar = (View) payback.findViewById(R.id.titlelayout_title).getParent();
        assertEquals(Math.round(48 * payback.getResources().getDisplayMetrics().density), bar.getHeight());
        AppHost.touch(payback, R.id.titlelayout_more);
        Activity add = AppHost.next(2000);
        assertEquals(AddCreditActivity.class, add.getClass());
        assertTrue(AppHost.texts(add).contains("添加信用卡"));
    }
}
