/*
 * Checks the main menu reached after login. One test taps each tile in turn and matches the intent
 * it starts. It then follows the invite tile into PublicWebViewActivity, fires the page-finished
 * callback by hand, lays the page out and measures the title against the back arrow. The other
 * test opens the notice web page from the ad text and answers the back key's exit dialog.
 * started() takes intents off Robolectric's queue of started activities, so each tap must be
 * matched by exactly one read.
 */
package com.evdeto.jlpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdeto.jlpay.merchantmanager.MerchantmannagerActivity;
import com.evdeto.jlpay.merchantmanager.bindtools.BindDeviceActivity;
import com.evdeto.jlpay.merchantmanager.feesetting.FeeSettingActivity;
import com.evdeto.jlpay.merchantmanager.helpabout.HelpAboutActivity;
import com.evdeto.jlpay.merchantmanager.t0validate.T0CardListActivity;
import com.evdeto.jlpay.merchantmanager.trade.TradeOptionActivity;
import com.evdeto.jlpay.moreservice.qrpay.MchtQRcoderActivity;
import com.evdeto.jlpay.quickpay.QuickPay02Activity;
import com.evdeto.jlpay.rechange.MerchantCollectionActivity;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The main menu (with the notices fetched at the start) and the invite page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewMainActivityTest {

    /**
     * Each call removes the oldest intent recorded by the application shadow, so calls line up
     * one-to-one with the taps that started screens.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        // Tiles and screens are parallel arrays, so tiles[i] must open screens[i]; menuItem06 is
        // left out because it opens a web page with extras that are checked below.
        int[] tiles = {R.id.menuItem01, R.id.menuItem02, R.id.menuItem03, R.id.menuItem04, R.id.menuItem05,
                R.id.menuItem07, R.id.menuItem08, R.id.t0pay, R.id.qrpay, R.id.t1pay};
        // For example, index 6 pairs menuItem08 with BuildingActivity, so reordering either array
        // breaks the pairing.
        Class<?>[] screens = {FeeSettingActivity.class, T0CardListActivity.class, TradeOptionActivity.class,
                MerchantmannagerActivity.class, BindDeviceActivity.class, HelpAboutActivity.class,
                BuildingActivity.class, MerchantCollectionActivity.class, MchtQRcoderActivity.class,
                QuickPay02Activity.class};
        // Reading one intent right after each tap keeps the queue aligned; a tile that started two
        // screens would leave its extra intent for the next iteration to read.
        for (int i = 0; i < tiles.length; i++) {
            AppHost.tap(menu, tiles[i]);
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }

        // "Invite friends" opens the web page on its URL.
        AppHost.tap(menu, R.id.menuItem06);
        Intent invite = started();
        assertEquals(PublicWebViewActivity.class.getName(), invite.getComponent().getClassName());
        // Only the path prefix is matched, because the invUserId value comes from the logged-in
        // account.
        assertTrue(invite.getStringExtra("URL").contains("invitation?invUserId="));
        // The page's title is its URL: it ends in "…" and keeps clear of the back arrow.
        Activity page = AppHost.start(invite);
        WebView web = (WebView) page.findViewById(R.id.webView);
        // Robolectric loads no page, so the client's onPageFinished is called directly; as the
        // assert below shows, that callback is what puts the URL in the title.
        shadowOf(web).getWebViewClient().onPageFinished(web, invite.getStringExtra("URL"));
        // The page must be shown and laid out before getLayout and the view bounds below return
        // real values.
        AppHost.show(page);
        TextView title = (TextView) page.findViewById(R.id.titlelayout_title);
        assertEquals(invite.getStringExtra("URL"), title.getText().toString());
        assertTrue(title.getLayout().getEllipsisCount(0) > 0);
        View back = page.findViewById(R.id.titlelayout_back);
        // The title must start at or right of the back arrow's right edge.
        assertTrue(title.getLeft() >= back.getRight());
        // Its right edge must also stay at least one back-arrow width inside the parent, so it
        // keeps clear of the arrow on both sides.
        assertTrue(title.getRight() <= ((View) title.getParent()).getWidth() - back.getWidth());
    }

    @Test
    public void noticeOpensAndBackExits() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(menu, R.id.ad_textview);
        // next waits up to 5000 ms for the screen that the tap starts.
        Activity notice = AppHost.next(5000);
        assertEquals(PublicWebViewActivity.class, notice.getClass());
        // The first notice that the splash fetched from the stand-in.
        WebView page = (WebView) notice.findViewById(R.id.webView);
        assertEquals("http://pay.example:80/notice/1.html", shadowOf(page).getLastLoadedUrl());

        // onKeyDown is called on the menu directly, so only the menu's own back-key handling runs,
        // not the framework's default finish.
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(AppHost.dialogTexts().contains("退出应用？"));
        // Confirming the exit dialog is what finishes the menu; without the tap, isFinishing stays
        // false.
        AppHost.tapInDialog(R.id.tipsBtConfirm);
        assertTrue(menu.isFinishing());
    }
}
