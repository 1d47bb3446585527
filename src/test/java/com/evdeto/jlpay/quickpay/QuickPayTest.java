/*
 * Tests QuickPayActivity, a paged form whose title-bar button steps from amount to card to order
 * to pay, and the sign strings behind it. The first test arrives from the collection pager after
 * login, checks that the order log is masked, and pays after one attempt fails offline. The second
 * starts the screen directly and walks the amount and card checks into the 10000–20000 channel.
 * The third rebuilds the sign strings with sortedJoin. It also sends a real SMS-pay request
 * through smsPay, to see that the server accepts only the merchant's signing key.
 */
package com.evdeto.jlpay.quickpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.net.json.api.QuickPayJsonEntity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.payutils.QuickPaUtils;
import com.evdeto.jltpay.payutils.XmlHttpManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickPayTest {

    /** The settlement data fill in; the order sends an SMS code to the card's phone, and the code pays it. */
    @Test
    public void quickPayFromCollectionScreen() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(menu, R.id.t0pay);
        Activity collect = AppHost.next(5000);
        ((ViewPager) collect.findViewById(R.id.myPayViewpager)).setCurrentItem(3, false);
        AppHost.tap(collect, R.id.viewpager4Layout);
        Activity qp = AppHost.next(5000);
        assertEquals(QuickPayActivity.class, qp.getClass());
        assertTrue(AppHost.waitFor(qp, "622202*********5678", 5000));
        assertTrue(AppHost.texts(qp).contains("张三"));
        assertTrue(AppHost.texts(qp).contains("440301********1234"));

        AppHost.touch(qp, R.id.qpSum_et);
        AppHost.type(qp, R.id.qpSum_et, "100");
        // The first next tap leaves the amount page, and the button text changes to 支付.
        AppHost.touch(qp, R.id.titlelayout_nextTv);
        assertEquals("支付", text(qp, R.id.titlelayout_nextTv));
        AppHost.pass(1000); // the page slides in, drawn by the next frame
        AppHost.show(qp);
        AppHost.touch(qp, R.id.qpCreditcardno_et);
        AppHost.type(qp, R.id.qpCreditcardno_et, "6225880000000001");
        AppHost.type(qp, R.id.qpCreditcardExpdate_et, "2812");
        AppHost.type(qp, R.id.qpCreditcardCvn2_et, "123");
        // Placing the order sends an SMS code to the settlement phone, which is the number smsCode
        // is asked for below.
        AppHost.touch(qp, R.id.qpOrder_bt);
        assertTrue(AppHost.waitFor(qp, "下单成功,请填写短信验证码完成支付", 5000));
        // The order is logged without the card's number, expiry and CVN2.
        String logged = ShadowLog.getLogsForTag("quickPay entity").toString();
        // The log text is the assertion message, so a failure shows what was actually logged.
        assertTrue(logged, logged.contains("creditcardno=****") && !logged.contains("6225880000000001")
                && !logged.contains("2812") && !logged.contains("cvn2=123"));
        AppHost.type(qp, R.id.qppayMsgCode_et, standin.StandInServer.smsCode("13800138000"));
        AppHost.network(false); // the payment fails to go out: the page can pay again
        try {
            AppHost.touch(qp, R.id.titlelayout_nextTv);
            // String.valueOf turns a missing toast into "null", so startsWith does not throw while
            // the wait repeats.
            assertTrue(AppHost.until(() -> String.valueOf(AppHost.toast()).startsWith("下单失败"), 5000));
        } finally {
            AppHost.network(true);
        }
        // The same button sends the payment again, now with the network back.
        AppHost.touch(qp, R.id.titlelayout_nextTv);
        assertTrue(AppHost.waitFor(qp, "支付成功！", 5000));
        // Lets the screen's delayed close run before checking that it finished.
        AppHost.pass(3000);
        assertTrue(qp.isFinishing());
    }

    /**
     * The amount checks (0 and over 20000 refused; 10000-20000 is the UnionPay channel), the card
     * check, and the UnionPay order: the plug-in's stand-in answers cancel, so it stays unpaid.
     */
    @Test
    public void amountAndCardChecks() throws Exception {
        // With no login, the server and the merchant number are set up here.
        standin.StandInServer.start();
        MerchantEntity.setMchtNo("848581055110001");
        Activity qp = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), QuickPayActivity.class));
        assertTrue(AppHost.waitFor(qp, "张三", 5000));
        String refused = "无效金额,交易金额不能等于￥0或大于￥20000";
        for (String sum : new String[]{"0", "20000.01"}) {
            // Resets the toasts so each amount's refusal is read on its own, not the one left from
            // the previous amount.
            ShadowToast.reset();
            AppHost.type(qp, R.id.qpSum_et, sum);
            AppHost.tap(qp, R.id.titlelayout_nextTv);
            // The amount is the assertion message; the button still reads 下一步, so the page did not
            // advance.
            assertEquals(sum, refused, AppHost.toast());
            assertEquals("下一步", text(qp, R.id.titlelayout_nextTv));
        }
        // 15000 lies in the 10000–20000 band, which needs a settlement bank before the form can go
        // on.
        AppHost.type(qp, R.id.qpSum_et, "15000");
        AppHost.tap(qp, R.id.titlelayout_nextTv);
        assertEquals("结算银行不能为空", AppHost.toast());
        AppHost.type(qp, R.id.qpDebitcardBankName_et, "中国工商银行");
        AppHost.tap(qp, R.id.titlelayout_nextTv);
        // With the bank set the button reads 下单, so the next tap checks the card page.
        assertEquals("下单", text(qp, R.id.titlelayout_nextTv));
        AppHost.tap(qp, R.id.titlelayout_nextTv);
        assertEquals("交易卡不能为空", AppHost.toast());
        AppHost.type(qp, R.id.qpCreditcardno_et, "6225880000000001");
        AppHost.tap(qp, R.id.titlelayout_nextTv);
        // The payment plug-in answers cancel, so the flow ends on 支付取消！ and the order stays
        // unpaid.
        assertTrue(AppHost.waitFor(qp, "支付取消！", 5000));
    }

    /**
     * The sign strings: each T1 sign string is the sorted k=v join of the fields its body sends, and
     * the quick-pay service takes what QuickPaUtils signs and encrypts, and only with the merchant's key.
     */
    @Test
    public void signStrings() throws Exception {
        // Sets every field that either T1 sign string might cover, so each data JSON carries real
        // values into sortedJoin.
        QuickPay01Entity t1 = new QuickPay01Entity();
        t1.setMchtNo("848581055110001");
        t1.setOrderNo("2026010112000000012345");
        t1.setMoney("8850");
        t1.setDebit_no("6222024000012345678");
        t1.setDebit_mobile("13800138000");
        t1.setTrue_name("张三");
        t1.setCre_type("01");
        t1.setCre_id("440301199001011234");
        t1.setCredit_no("6225880000000001");
        t1.setValid_date("2812");
        t1.setS_code("123");
        t1.setCredit_mobile("13900139000");
        t1.setSms_code("123456");
        // Each sign key must equal the sorted join of its own data JSON without the sign field.
        assertEquals(sortedJoin(t1.getData01()), t1.getSign1Key());
        assertEquals(sortedJoin(t1.getData02()), t1.getSign2Key());
        QpBankNOEntity bank = new QpBankNOEntity();
        bank.setMchtNo("848581055110001");
        bank.setVer("1.0");
        assertEquals(sortedJoin(bank.getData()), bank.getKey());

        standin.StandInServer.start();
        // The user's stored keys: mchtKey signs the parameters and mchtAnotherKey encrypts the
        // data.
        Map<String, String> m = standin.StandInServer.user("13800138000");
        // With the right keys the request passes the signature check and reaches the order lookup,
        // which finds no order out1.
        assertEquals("订单不存在", smsPay(m.get("mchtKey"), m.get("mchtAnotherKey")).get("message"));
        // A different signing key is refused at the signature, before any order lookup.
        assertEquals("签名错误", smsPay("0000000000000000", m.get("mchtAnotherKey")).get("message"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Rebuilds a sign string from every top-level key except sign, sorted by a TreeMap and joined
     * as k=v pairs with &. For example, {"b":"2","a":"1","sign":"x"} gives a=1&b=2; getString
     * turns values that are not strings into text.
     */
    private static String sortedJoin(String json) throws Exception {
        JSONObject o = new JSONObject(json);
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Iterator<String> keys = o.keys(); keys.hasNext();) {
            String k = keys.next();
            if (!"sign".equals(k)) {
                sorted.put(k, o.getString(k));
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            // The & is added before every pair except the first.
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** The SMS-pay request as QuickPayActivity.quickPay builds it, for an order that does not exist. */
    private static Map<String, String> smsPay(String mchtKey, String aesKey) throws Exception {
        // Encrypts the SMS-pay message for order out1 with the second key, as the data field.
        String data = QuickPaUtils.AESEntrpy(new QuickPayJsonEntity("out1", "none", "123456").getMessage(), aesKey);
        // The TreeMap holds the parameters sorted by key when Md5Entrpy signs them with mchtKey.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("charset", "utf-8");
        params.put("data", data);
        params.put("mch_id", "848581055110001");
        params.put("service", "pay.tncard.sms");
        params.put("version", "1.0");
        params.put("signtype", "MD5");
        // A one-element array lets the anonymous callback hand back the reply; a failure or an
        // exception stores an empty string, so the wait loop below also ends.
        final String[] reply = new String[1];
        new XmlHttpManager().startXmlHttpRequest(new XmlHttpManager.XmlHttpCallBack() {
            @Override
            public void requestSuccess(String obj) {
                reply[0] = obj;
            }

            @Override
            public void requestFailure(int status) {
                reply[0] = "";
            }

            @Override
            public void requestException(String msg) {
                reply[0] = "";
            }
        }, "pay.tncard.sms", data, "848581055110001", QuickPaUtils.Md5Entrpy(params, mchtKey));
        // Waits at most 100 × 50 ms = 5 seconds for a callback.
        for (int i = 0; i < 100 && reply[0] == null; i++) {
            Thread.sleep(50);
        }
        // Parses the UTF-8 reply into a map, from which the callers read the "message" entry.
        return QuickPaUtils.toMap(reply[0].getBytes("UTF-8"), "utf-8");
    }
}
