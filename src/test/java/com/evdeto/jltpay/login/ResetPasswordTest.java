package com.evdeto.jltpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.NewMainActivity;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A forgotten password is reset with the account and ID number. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    private static void fill(Activity reset, String id, String password, String confirm) {
        AppHost.type(reset, R.id.reset_accountname, "13800138004");
        AppHost.type(reset, R.id.reset_identityno, id);
        AppHost.type(reset, R.id.reset_password, password);
        AppHost.type(reset, R.id.reset_password_confirm, confirm);
    }

    @Test
    public void forgottenPasswordIsResetAndLogsIn() throws Exception {
        AppHost.tap(AppHost.startToLogin(), R.id.tv_forget_password);
        Activity reset = AppHost.next(5000);
        fill(reset, "440307199505055678", "c2345678", "c2345678");
        AppHost.tap(reset, R.id.reset_confirm_bt);
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("修改成功"), 10000));
        Activity login = AppHost.next(5000);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(NewMainActivity.class, AppHost.login(login, "13800138004", "c2345678").getClass());
    }

    @Test
    public void mismatchedPasswordsAndWrongIdAreRefused() throws Exception {
        AppHost.tap(AppHost.startToLogin(), R.id.tv_forget_password);
        Activity reset = AppHost.next(5000);
        fill(reset, "440307199505055678", "c2345678", "c2345679");
        AppHost.tap(reset, R.id.reset_confirm_bt);
        assertEquals("两次密码不一致，请重新填写", AppHost.toast());

        fill(reset, "440307199505050000", "c2345678", "c2345678");
        AppHost.tap(reset, R.id.reset_confirm_bt);
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("用户名与证件号码不匹配"), 10000));
    }
}
