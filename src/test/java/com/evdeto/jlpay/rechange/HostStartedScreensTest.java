package com.evdeto.jlpay.rechange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.BuildingActivity;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.merchantmanager.MerchantInfoActivity;
import com.evdeto.jlpay.merchantmanager.MerchantmannagerActivity;
import com.evdeto.jlpay.merchantmanager.helpabout.HelpAboutActivity;
import com.evdeto.jlpay.merchantmanager.trade.TradeManagerActivity;
import com.evdeto.jlpay.rechange.swipcard.TradeSwipNFCActivity;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J25: the menu screen and the T0 way, which the host starts by intent. */
@RunWith(RobolectricTestRunner.class)
public class HostStartedScreensTest {

    @Test
    public void menuTilesOpenTheirScreens() throws Exception {
        Activity menu = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
        int[] tiles = {R.id.menu_pay_img, R.id.menu_setting_img, R.id.menu_trade_detail_img,
                R.id.menu_user_center_img, R.id.menu_help_about_img, R.id.menu_scan_img};
        Class<?>[] screens = {MerchantCollectionActivity.class, MerchantmannagerActivity.class,
                TradeManagerActivity.class, MerchantInfoActivity.class, HelpAboutActivity.class, BuildingActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            AppHost.tap(menu, tiles[i]);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The tiles are disabled for a second after each tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
    }

    @Test
    public void t0PayLeadsIntoTheCardSale() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceWayActivity.class)
                .putExtra("amount", "120.00").putExtra("devicetype", 30)
                .putExtra("devicemac", "00:11:22:33:44:55").putExtra("devicesno", "P27SIM000000000001")
                .putExtra("terminalno", "10000001").putExtra("title", "刷卡")
                .putExtra("function", TradeInfo.FUNCTION.RECHARGE);
        Activity way = AppHost.start(intent);
        AppHost.tap(way, R.id.t0_pay);
        Activity trade = AppHost.next(5000);
        assertEquals(TradeSwipNFCActivity.class, trade.getClass());
        assertTrue(AppHost.texts(trade).contains("120.00元"));
        assertTrue(way.isFinishing());
    }
}
