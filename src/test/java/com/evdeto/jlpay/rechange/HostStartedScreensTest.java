package com.evdeto.jlpay.rechange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.BuildingActivity;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.T0FeeEntity;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.merchantmanager.MerchantInfoActivity;
import com.evdeto.jlpay.merchantmanager.MerchantmannagerActivity;
import com.evdeto.jlpay.merchantmanager.helpabout.HelpAboutActivity;
import com.evdeto.jlpay.merchantmanager.trade.TradeManagerActivity;
import com.evdeto.jlpay.rechange.swipcard.CardSaleTest;
import com.evdeto.jlpay.rechange.swipcard.TradeSwipNFCActivity;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The menu screen and the T0 way, which the host starts by intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostStartedScreensTest {

    @Test
    public void menuTilesOpenTheirScreens() throws Exception {
        Activity menu = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class));
        // tiles and screens are parallel arrays: the tile at index i must start the activity at
        // index i, so their orders have to change together.
        int[] tiles = {R.id.menu_pay_img, R.id.menu_setting_img, R.id.menu_trade_detail_img,
                R.id.menu_user_center_img, R.id.menu_help_about_img, R.id.menu_scan_img};
        Class<?>[] screens = {MerchantCollectionActivity.class, MerchantmannagerActivity.class,
                TradeManagerActivity.class, MerchantInfoActivity.class, HelpAboutActivity.class, BuildingActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            AppHost.tap(menu, tiles[i]);
            // getNextStartedActivity takes the oldest recorded start off the queue, so each tap's
            // intent is read before the next tap adds another.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The tiles are disabled for a second after each tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
    }

    /**
     * After a T+0 sale from the collection screen and back (its T+0 switch asks for the T0 terms
     * each time it shows), the T0 way screen shows the terms and what is left of the day's limit,
     * and its sale is booked T+0 by the payment host.
     */
    @Test
    public void t0PayLeadsIntoTheCardSale() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        CardSaleTest.bindReader("10000001");
        AppHost.tap(menu, R.id.t0pay);
        Activity keypad = AppHost.next(5000);
        // Waits for the merchant fee setting to read 22, the same value the host later records as
        // clearType for these T+0 sales.
        assertTrue(AppHost.until(() -> MerchantEntity.getFeesetting() == 22, 5000));
        // The day's cumulative T0 amount is captured before this sale, for the remaining-limit
        // check further down.
        double sold = Double.parseDouble(T0FeeEntity.getCumMoney());
        // Keys 1 2 0 0 0 enter 120.00; that 120 is the amount the t0left check below subtracts.
        for (int key : new int[] {R.id.one, R.id.two, R.id.zero, R.id.zero, R.id.zero}) {
            AppHost.tap(keypad, key);
        }
        AppHost.tap(keypad, R.id.bt_pay);
        CardSaleTest.pinAndSignature(AppHost.next(5000));
        AppHost.awaitStart(30000);
        Activity first = AppHost.next(1000);
        assertEquals("22", standin.StandInServer.trade(
                ((TextView) first.findViewById(R.id.receipt_refer_no_tv)).getText().toString()).get("clearType"));
        CardSaleTest.awaitUploaded(first);
        AppHost.tap(first, R.id.bt_commit);
        assertTrue(keypad.isResumed());
        // The T+0 switch asks for the terms again each time the keypad shows, so the fee setting
        // must return to 22 after coming back.
        assertTrue(AppHost.until(() -> MerchantEntity.getFeesetting() == 22, 5000));

        // The extras describe the reader that bindReader stored (type 30, the same MAC and serial
        // number, terminal 10000001), with RECHARGE as the function.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BalanceWayActivity.class)
                .putExtra("amount", "120.00").putExtra("devicetype", 30)
                .putExtra("devicemac", "00:11:22:33:44:55").putExtra("devicesno", "P27SIM000000000001")
                .putExtra("terminalno", "10000001").putExtra("title", "刷卡")
                .putExtra("function", TradeInfo.FUNCTION.RECHARGE);
        Activity way = AppHost.start(intent);
        List<String> texts = AppHost.texts(way);
        assertTrue(texts.contains("+0.50%"));
        assertTrue(texts.contains("¥50000.00"));
        assertTrue(texts.contains("¥10.00"));
        // Remaining limit is 50000, less what was sold before, less 120; with nothing sold before,
        // the field must read ¥49880.00.
        assertEquals(String.format("¥%.2f", 50000 - sold - 120),
                ((TextView) way.findViewById(R.id.t0left)).getText().toString());
        AppHost.tap(way, R.id.t0_pay);
        Activity trade = AppHost.next(5000);
        assertEquals(TradeSwipNFCActivity.class, trade.getClass());
        assertTrue(AppHost.texts(trade).contains("120.00元"));
        assertTrue(way.isFinishing());
        CardSaleTest.pinAndSignature(trade);
        AppHost.awaitStart(30000);
        Activity receipt = AppHost.next(1000);
        Map<String, String> sale = standin.StandInServer.trade(
                ((TextView) receipt.findViewById(R.id.receipt_refer_no_tv)).getText().toString());
        assertEquals("22", sale.get("clearType"));
        // amtTrans is in cents: the 120.00 passed as amount is booked as 12000.
        assertEquals("12000", sale.get("amtTrans"));
    }
}
