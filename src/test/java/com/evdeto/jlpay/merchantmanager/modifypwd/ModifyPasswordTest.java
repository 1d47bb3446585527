/*
 * Tests the password change from the merchant menu: the server refusing a wrong old password,
 * success forcing a fresh login, and the local checks made before sending. A successful change
 * alters the account that other test classes log in with. restore therefore posts straight to the
 * modifyPassword endpoint in a finally block to set the password back. submit fills all three
 * fields and taps confirm, so each call replaces the previous input.
 */
package com.evdeto.jlpay.merchantmanager.modifypwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.NewMainActivity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.login.LoginActivity;
import com.evdeto.jltpay.utils.Encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordTest {
    /**
     * Login name used by both tests and by restore.
     */
    private static final String USER = "13800138000";

    private static Activity passwordScreen() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), USER, "a1234567");
        AppHost.tap(menu, R.id.menuItem04);
        AppHost.tap(AppHost.next(5000), R.id.modify_pwd_get_more);
        Activity screen = AppHost.next(5000);
        assertEquals(ModifyPasswordActivity.class, screen.getClass());
        return screen;
    }

    private static void submit(Activity screen, String old, String pwd, String confirm) throws Exception {
        AppHost.type(screen, R.id.et_old_password, old);
        AppHost.type(screen, R.id.modify_pwd_password, pwd);
        AppHost.type(screen, R.id.modify_pwd_password_confirm, confirm);
        AppHost.tap(screen, R.id.modify_pwd_confirm);
    }

    /** No password remembered: a wrong old password is refused; the right one changes it, and login then needs the new one. */
    @Test
    public void changePasswordThenLoginNeedsNewOne() throws Exception {
        try {
            Activity screen = passwordScreen();
            submit(screen, "a7654321", "b1234567", "b1234567");
            assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("原密码错误"), 5000));
            // A 2000 ms pause separates the refused attempt from the retry with the right old
            // password.
            AppHost.pass(2000);
            submit(screen, "a1234567", "b1234567", "b1234567");
            assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("密码修改成功,请重新登录！"), 5000));
            Activity login = AppHost.next(5000);
            assertEquals(LoginActivity.class, login.getClass());
            AppHost.type(login, R.id.accountInputView, USER);
            AppHost.type(login, R.id.pwdInputView, "a1234567");
            AppHost.tap(login, R.id.bt_login);
            // The old password must fail now, and logging in with the new one must reach
            // NewMainActivity.
            assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("登陆失败"), 10000));
            assertEquals(NewMainActivity.class, AppHost.login(login, USER, "b1234567").getClass());
        } finally {
            // Runs even when an assertion fails after the change, so that the account goes back to
            // a1234567.
            restore("b1234567", "a1234567");
        }
    }

    /** The checks made before anything is sent: empty, mismatch, same as old, eight zeros. */
    @Test
    public void localChecksRefuseBadInput() throws Exception {
        Activity screen = passwordScreen();
        // The checks run in the order empty, mismatch, same as old, all zeros. Each input passes
        // the earlier checks and fails only the one its toast names.
        submit(screen, "a1234567", "", "");
        assertEquals("密码不能为空", AppHost.toast());
        submit(screen, "a1234567", "b1234567", "b1234568");
        assertEquals("两次密码不一致，请重新填写", AppHost.toast());
        submit(screen, "a1234567", "a1234567", "a1234567");
        assertEquals("新旧密码相同，请重新填写", AppHost.toast());
        submit(screen, "a1234567", "00000000", "00000000");
        assertEquals("请勿使用8个0作为密码", AppHost.toast());
    }

    /** Puts the seeded password back as the back office would, for the tests that follow. */
    private static void restore(String from, String to) throws Exception {
        // Both passwords are encrypted with Encryption.encrypt and URL-encoded into a form body.
        // Reading the response code makes the request complete before disconnect.
        HttpURLConnection c = (HttpURLConnection) new URL("http://pay.example:80/jlagent/modifyPassword").openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("userName=" + USER + "&oldPassword=" + URLEncoder.encode(Encryption.encrypt(from), "UTF-8")
                + "&newPassword=" + URLEncoder.encode(Encryption.encrypt(to), "UTF-8")).getBytes("UTF-8"));
        out.close();
        c.getResponseCode();
        c.disconnect();
    }
}
