/*
 * Exercises the merchant centre and its related screens against StandInServer data. Most tests log
 * in and then either reach the centre through the menu with centre() or start a screen directly
 * with intent(), because some screens are only started by the host. The info screen loads its
 * fields asynchronously, so assertions on it poll with AppHost.until. One test changes the
 * merchant status held by StandInServer and restores it afterwards.
 */
package com.evdeto.jlpay.merchantmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.merchantmanager.helpabout.AccountManagerActivity;
import com.evdeto.jlpay.register.RegisterActivity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MerchantCentreTest {

    /**
     * Logs in, taps the centre tile and asserts that the resulting screen is the centre, so a test
     * that uses it fails early if the tile opens anything else.
     */
    private static Activity centre() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(menu, R.id.menuItem04);
        Activity centre = AppHost.next(5000);
        assertEquals(MerchantmannagerActivity.class, centre.getClass());
        return centre;
    }

    /**
     * Builds an explicit intent for a screen that no tap in the app opens.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The centre shows the merchant; its info row shows the stand-in's record and state; exit returns to login. */
    @Test
    public void merchantCentreShowsMerchantAndInfo() throws Exception {
        Activity centre = centre();
        assertTrue(AppHost.texts(centre).containsAll(Arrays.asList("深圳市南山区测试便利店", "848581055110001", "13800138000")));
        AppHost.tap(centre, R.id.mchtinfo_get_more);
        Activity info = AppHost.next(5000);
        assertEquals(MerchantInfoActivity.class, info.getClass());
        // Polls up to 10 s until the state text appears, since the info screen fills its fields
        // after a reply arrives.
        assertTrue(AppHost.until(() -> AppHost.texts(info).contains("正常"), 10000));
        // The card number is shown masked, so the assert matches the masked form, not the full
        // number.
        assertTrue(AppHost.texts(info).containsAll(Arrays.asList("622202*********5678", "中国工商银行",
                "shop001@example.com", "440300", "13800138000", "深圳市南山区测试便利店", "848581055110001")));
        AppHost.tap(info, R.id.exitaccount);
        assertEquals(LoginActivity.class, AppHost.next(5000).getClass());
    }

    @Test
    public void reloginReturnsToLogin() throws Exception {
        Activity centre = centre();
        AppHost.tap(centre, R.id.relogin);
        assertEquals(LoginActivity.class, AppHost.next(5000).getClass());
        // Besides landing on login, relogin must finish the centre itself.
        assertTrue(centre.isFinishing());
    }

    /** The two screens that only the host starts: the account manager's exit, the info manager's rows. */
    @Test
    public void hostStartedAccountAndInfoManagers() throws Exception {
        AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        Activity account = AppHost.start(intent(AccountManagerActivity.class));
        AppHost.tap(account, R.id.exitaccount_layout);
        assertEquals(LoginActivity.class, AppHost.next(5000).getClass());
        assertTrue(account.isFinishing());

        Activity manager = AppHost.start(intent(MerchantInfoMannagerActivity.class));
        AppHost.tap(manager, R.id.mchtinforResubmit_layout);
        // For the default account's review status, the resubmit row only shows this toast and
        // opens nothing.
        assertEquals("此审核状态无需重新申请资料", AppHost.toast());
        AppHost.tap(manager, R.id.mchtinfor_layout);
        Activity info = AppHost.next(5000);
        assertEquals(MerchantInfoActivity.class, info.getClass());
        assertTrue(AppHost.until(() -> AppHost.texts(info).contains("848581055110001"), 10000));
    }

    /** For a merchant whose registration was refused (login 802), the info manager's resubmit row opens the form. */
    @Test
    public void infoManagerResubmitsRefusedRegistration() throws Exception {
        Activity login = AppHost.startToLogin();
        AppHost.type(login, R.id.accountInputView, "13800138002");
        AppHost.type(login, R.id.pwdInputView, "a1234567");
        AppHost.tap(login, R.id.bt_login);
        // Logging in with this refused account ends in a status dialog rather than the menu; the
        // test waits for that dialog and then starts the manager directly.
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("审核状态"), 10000));
        Activity manager = AppHost.start(intent(MerchantInfoMannagerActivity.class));
        AppHost.tap(manager, R.id.mchtinforResubmit_layout);
        // The form is checked only as an intent here; it is not started.
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), form.getComponent().getClassName());
        // MODE and JSONSTRING carry the edit mode and the merchant's saved record into the
        // register form.
        assertEquals("MODIFY_INFOR", form.getStringExtra("MODE"));
        assertTrue(form.getStringExtra("JSONSTRING").contains("广州市天河区退回商店"));
    }

    /** The state merchant info shows for each review status the stand-in answers. */
    @Test
    public void merchantInfoShowsReviewState() throws Exception {
        AppHost.login(AppHost.startToLogin(), "13800138001", "a1234567");
        String[][] states = {{"1", "新增待审核"}, {"3", "修改待审核"}, {"2", "审核拒绝"}};
        // StandInServer's status is shared state that outlives this test, so finally resets this
        // account to "1" even when an assert fails.
        try {
            for (String[] state : states) {
                StandInServer.setMerchantStatus("13800138001", state[0], "");
                // A fresh info screen is started for each status, so each check reads data fetched
                // after that status was set.
                Activity info = AppHost.start(intent(MerchantInfoActivity.class));
                assertTrue(state[1], AppHost.until(() -> AppHost.texts(info).contains(state[1]), 10000));
            }
        } finally {
            StandInServer.setMerchantStatus("13800138001", "1", "");
        }
    }
}
