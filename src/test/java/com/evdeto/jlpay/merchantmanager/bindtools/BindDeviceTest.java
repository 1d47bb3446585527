/*
 * Drives the app from login through the device-binding screen: it picks the first reader type and
 * then the second of the merchant's terminals. It checks that the binding is stored in the
 * applicationData preferences. It then checks that a card sale started from the T+0 collect screen
 * receives the same type, MAC, serial and terminal number as intent extras. The preference keys
 * and the extra names checked here must stay in step with what the binding and sale screens write
 * and read.
 */
package com.evdeto.jlpay.merchantmanager.bindtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Binding the simulated reader (DeviceType 30) as the seeded merchant; the card sale takes the binding. */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {

    @Test
    public void bindingFindsTheReaderAndTheCardSaleUsesIt() throws Exception {
        Activity main = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(main, R.id.menuItem05);
        final Activity bind = AppHost.next(5000);
        assertTrue(AppHost.texts(bind).contains("当前未绑定设备"));
        AppHost.tapItem(bind, R.id.binddevice_type_lv, 0); // DL蓝牙刷卡器, type 30
        // The merchant has two terminals: the user picks the second.
        AppHost.until(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.dialog() != null && AppHost.dialog().isShowing();
            }
        }, 10000);
        // Index 1 is the second terminal, and its number 10000002 is what the preference and the
        // sale extra are checked against below.
        AppHost.chooseInDialog(1);
        assertTrue(bind.isFinishing());
        assertEquals("绑定成功", AppHost.toast());
        // Mode 0 is Context.MODE_PRIVATE. The defaults 0 and "" make a missing key fail the
        // equality checks instead of throwing.
        SharedPreferences prefs = main.getSharedPreferences("applicationData", 0);
        assertEquals(30, prefs.getInt("DeviceType", 0));
        assertEquals("00:11:22:33:44:55", prefs.getString("DeviceMac", ""));
        assertEquals("P27SIM000000000001", prefs.getString("DeviceSno", ""));
        assertEquals("10000002", prefs.getString("TerminalNo", ""));

        AppHost.tap(main, R.id.t0pay);
        Activity collect = AppHost.next(5000);
        AppHost.tap(collect, R.id.five); // 50.00: T+0, the default, takes 10 and more
        AppHost.tap(collect, R.id.zero);
        AppHost.tap(collect, R.id.zero);
        AppHost.tap(collect, R.id.zero);
        AppHost.tap(collect, R.id.bt_pay);
        // The collect screen is expected to start the sale itself, so the next intent recorded by
        // the Robolectric shadow application is taken as the sale.
        Intent sale = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.evdeto.jlpay.rechange.swipcard.TradeSwipNFCActivity", sale.getComponent().getClassName());
        assertEquals(30, sale.getIntExtra("devicetype", 0));
        assertEquals("00:11:22:33:44:55", sale.getStringExtra("devicemac"));
        assertEquals("P27SIM000000000001", sale.getStringExtra("devicesno"));
        assertEquals("10000002", sale.getStringExtra("terminalno"));
    }
}
