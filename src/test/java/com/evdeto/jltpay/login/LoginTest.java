package com.evdeto.jltpay.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void seededMerchantLogsInToMainMenu() throws Exception {
        Activity login = AppHost.startToLogin();
        Activity menu = AppHost.login(login, "13800138000", "a1234567");
        assertEquals(NewMainActivity.class, menu.getClass());
    }
}
