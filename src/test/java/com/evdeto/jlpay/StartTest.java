package com.evdeto.jlpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdeto.jltpay.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher intent opens the splash with the version, the user allows its
 * permissions, and the app goes on through the guide (first run of 1.5.0) to the login screen.
 * Run alone, it is the README's start command: each screen is printed and saved in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void appStartsToLoginScreen() throws Exception {
        Activity splash = AppHost.launch();
        assertTrue(AppHost.texts(splash).contains("版本 1.5.0"));
        AppHost.allowPermissions(splash);
        Activity guide = AppHost.next(5000);
        assertEquals(GuideActivity.class, guide.getClass());
        AppHost.tap(guide, com.evdeto.jltpay.R.id.guideSkip_iv);
        Activity login = AppHost.next(5000);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(AppHost.texts(login).contains("登录"));

        // The guide shows once: the next start goes straight to the login screen.
        Activity again = AppHost.launch();
        AppHost.allowPermissions(again);
        assertEquals(LoginActivity.class, AppHost.next(5000).getClass());
    }
}
