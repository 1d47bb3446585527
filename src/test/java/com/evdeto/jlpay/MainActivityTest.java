/*
 * Logs in through AppHost, starts MainActivity by its own intent, and checks which screen intent
 * each tab of its TabHost carries, first for the default tab and then after tapping the personal
 * and more tabs. tabScreen only reads the current tab's content intent and starts nothing, so each
 * tap has to come before the read it should affect. The more-services screen is then started by
 * hand from that intent, and two of its tiles are checked by the toast each one leaves.
 */
package com.evdeto.jlpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TabHost;

import com.evdeto.jlpay.merchantmanager.MerchantmannagerActivity;
import com.evdeto.jlpay.moreservice.MoreseviceActivity;
import com.evdeto.jlpay.rechange.MerchantCollectionActivity;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The tab host's tabs, and the more-services tab's menu (its tiles are not open yet). */
    @Test
    public void tabsAndMoreServices() throws Exception {
        // The activity that login returns is discarded; MainActivity is reached by the explicit
        // intent on the next line instead.
        AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        MainActivity main = (MainActivity) AppHost.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The system's "turn Bluetooth on" request, which the user answers.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // Before any tap, the current tab is the default one, whose content is the collection
        // screen.
        assertEquals(MerchantCollectionActivity.class.getName(), tabScreen(main).getComponent().getClassName());
        // Tapping the tab button changes the TabHost's current tab, so the next tabScreen call
        // reports the new tab's intent.
        AppHost.tap(main, R.id.home_tab_personal);
        assertEquals(MerchantmannagerActivity.class.getName(), tabScreen(main).getComponent().getClassName());
        AppHost.tap(main, R.id.home_tab_more);
        Intent tab = tabScreen(main);
        assertEquals(MoreseviceActivity.class.getName(), tab.getComponent().getClassName());

        // The host shows the tab's screen (Robolectric embeds no tab activity).
        Activity more = AppHost.start(tab);
        // This tile only answers with a toast and starts no screen.
        AppHost.tap(more, R.id.alipay_recharge_rbt);
        assertEquals("即将开通,敬请期待！", AppHost.toast());
        // Tapped right after the first tile, this one yields the rapid-click message rather than a
        // toast of its own.
        AppHost.tap(more, R.id.code_trade_rbt);
        assertEquals("请不要点击过快！", AppHost.toast());
    }

    /**
     * Unwraps twice: the TabHost shadow gives the current TabSpec, and that spec's shadow gives
     * the intent set as its content.
     */
    private static Intent tabScreen(MainActivity main) {
        TabHost host = main.getTabHost();
        return shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
    }
}
