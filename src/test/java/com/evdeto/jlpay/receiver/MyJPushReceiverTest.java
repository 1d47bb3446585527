/*
 * Checks that a push message reaches the screen: with the app open at login, a message-received
 * intent is broadcast to the app's own package with a title and a body. The next activity started
 * within five seconds must be PushMsgActivity and must show both texts.
 */
package com.evdeto.jlpay.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jltpay.PushMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

/** A push, broadcast as the push service delivers it, is shown. */
@RunWith(RobolectricTestRunner.class)
public class MyJPushReceiverTest {

    @Test
    public void pushedMessageIsShown() throws Exception {
        AppHost.startToLogin();
        // Setting the package limits delivery to this app's own receivers.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "结算通知")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "昨日交易已结算到账");
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        Activity shown = AppHost.next(5000);
        assertEquals(PushMsgActivity.class, shown.getClass());
        assertTrue(AppHost.texts(shown).contains("结算通知"));
        assertTrue(AppHost.texts(shown).contains("昨日交易已结算到账"));
    }
}
