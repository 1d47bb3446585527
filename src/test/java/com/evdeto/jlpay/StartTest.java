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
 * The start: the launcher intent opens the splash, the user allows its permissions, and the app
 * goes on (through the guide on the first run of 1.5.0) to the login screen. Run alone, it is the
 * start command of the README: it prints each screen and saves its picture in target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void appStartsToLoginScreen() throws Exception {
        Activity screen = AppHost.startToLogin();
        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(AppHost.texts(screen).contains("登录"));
    }
}
