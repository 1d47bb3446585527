/*
 * Covers T1 quick pay in QuickPay02Activity. An order step sends an SMS code to the card's phone,
 * and a pay step submits that code. The first test reaches the screen from the main menu after
 * login and pays with the code read from StandInServer. The second starts the screen directly,
 * sets the merchant number itself, and checks the refusals before each step and for a wrong code.
 * fillCard types the amount, card number, expiry, CVN2 and phone.
 */
package com.evdeto.jlpay.quickpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuickPay02Test {

    /** T1 quick pay: order with an SMS code to the card's phone, then pay with the code. */
    @Test
    public void t1QuickPayFromMainMenu() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(menu, R.id.t1pay);
        Activity qp = AppHost.next(5000);
        // The masked settlement card and the holder's name load from the server, so they are
        // awaited before any typing.
        assertTrue(AppHost.waitFor(qp, "622202*********5678", 5000));
        assertTrue(AppHost.texts(qp).contains("张三"));
        fillCard(qp, "88.5", "13900139021");
        AppHost.tap(qp, R.id.qp02GetSms_tv);
        assertTrue(AppHost.waitFor(qp, "下单成功,请填写短信验证码完成支付", 5000));
        AppHost.type(qp, R.id.qp02SmsCode_et, standin.StandInServer.smsCode("13900139021"));
        AppHost.tap(qp, R.id.qp02Pay_bt);
        assertTrue(AppHost.waitFor(qp, "支付成功！", 5000));
        // Advances the main looper by three seconds so that the screen's delayed close can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(qp.isFinishing());
    }

    /** The checks before each step, and a wrong SMS code refused by the host. */
    @Test
    public void t1ChecksAndWrongCode() throws Exception {
        // With no login, the server and the merchant number are set up here, before the screen
        // starts and loads its settlement data.
        standin.StandInServer.start();
        MerchantEntity.setMchtNo("848581055110001");
        Activity qp = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), QuickPay02Activity.class));
        assertTrue(AppHost.waitFor(qp, "张三", 5000));
        AppHost.tap(qp, R.id.qp02GetSms_tv);
        assertEquals("无效金额", AppHost.toast());
        fillCard(qp, "20", "13900139022");
        // The amount is already valid, so clearing the expiry leaves only the expiry check to
        // fail.
        AppHost.type(qp, R.id.qp02ValidDate_et, "");
        AppHost.tap(qp, R.id.qp02GetSms_tv);
        assertEquals("有效期不能为空", AppHost.toast());
        // Paying before an order exists is refused, whatever the fields hold.
        AppHost.tap(qp, R.id.qp02Pay_bt);
        assertEquals("请先获取短信验证码", AppHost.toast());
        AppHost.type(qp, R.id.qp02ValidDate_et, "2812");
        AppHost.tap(qp, R.id.qp02GetSms_tv);
        assertTrue(AppHost.waitFor(qp, "下单成功,请填写短信验证码完成支付", 5000));
        String code = standin.StandInServer.smsCode("13900139022");
        // Picks a code that must differ from the sent one: 111111 if the sent code is 000000,
        // otherwise 000000.
        AppHost.type(qp, R.id.qp02SmsCode_et, code.equals("000000") ? "111111" : "000000");
        AppHost.tap(qp, R.id.qp02Pay_bt);
        assertTrue(AppHost.waitFor(qp, "短信验证码错误", 5000));
    }

    private static void fillCard(Activity qp, String sum, String phone) {
        AppHost.type(qp, R.id.qp02Sum_et, sum);
        AppHost.type(qp, R.id.qp02CreditNo_et, "6225880000000001");
        AppHost.type(qp, R.id.qp02ValidDate_et, "2812");
        AppHost.type(qp, R.id.qp02Scode_et, "123");
        AppHost.type(qp, R.id.qp02CreditMobile_et, phone);
    }
}
