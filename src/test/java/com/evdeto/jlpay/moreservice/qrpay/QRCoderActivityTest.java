/*
 * Tests dynamic-QR collection on the WeChat channel. A CodeCollectActivity with an amount opens
 * the QR screen, which creates an order on the server and then polls its status. The first test
 * pays the order by fetching the QR's URL as a payer would, and expects QRResultActivity. The
 * second checks the MD5 signs left in QRBARCodePayEntity and QRBARCodeQueryEntity, then shows that
 * losing the network during polling ends it with a reload offer. In both tests the order number is
 * cut from the decoded QR text after orderNo=.
 */
package com.evdeto.jlpay.moreservice.qrpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.entity.QRBARCodePayEntity;
import com.evdeto.jlpay.entity.QRBARCodeQueryEntity;
import com.evdeto.jlpay.moreservice.codetrade.CodeCollectActivity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QRCoderActivityTest {

    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    /** A dynamic QR order shows its QR; polls answer 901 until the payer opens it; then the success. */
    @Test
    public void dynamicQrOrderIsPaidWhenScanned() throws Exception {
        AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        Activity collect = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CodeCollectActivity.class)
                .putExtra("channel", "wxpay").putExtra("amount", "12.34"));
        AppHost.tap(collect, R.id.qtcoder_getmore);
        Activity qr = AppHost.next(5000);
        // The amount shows at once, but the scan prompt appears only after the order is created.
        assertTrue(AppHost.texts(qr).contains("￥ 12.34"));
        assertTrue(AppHost.until(AppHost.shows(qr, "请使用微信客户端扫一扫二维码"), 15000));
        String pic = AppHost.scanQr(qr, R.id.qrView);
        // Takes everything after the 8 characters of orderNo=, so the order number must be the
        // URL's last parameter, which the next assertion confirms.
        String orderNo = pic.substring(pic.indexOf("orderNo=") + 8);
        assertEquals("http://qrpay.example:80/qrpay/pay?orderNo=" + orderNo, pic);
        Map<String, String> order = standin.StandInServer.order(orderNo);
        // 12.34 yuan is stored as 1234 fen.
        assertEquals("1234", order.get("tradeMoney"));

        // The first poll goes at once and answers 901: the screen keeps the QR and polls on.
        assertNull(AppHost.next(1500));
        // While the order is unpaid and polling goes on, its status stays 00001; after the payment
        // in the scan-code flow it is 00000.
        assertEquals("00001", standin.StandInServer.order(orderNo).get("payStatus"));

        // Fetching the QR's URL marks the order paid on the server; the next poll then sees the
        // success and opens the result screen.
        HttpURLConnection payer = (HttpURLConnection) new URL(pic).openConnection();
        assertEquals(200, payer.getResponseCode());
        payer.disconnect();
        Activity result = AppHost.next(15000);
        assertEquals(QRResultActivity.class, result.getClass());
        assertTrue(AppHost.texts(result).contains("收款成功"));
        assertTrue(AppHost.texts(result).contains("￥ 12.34"));
        assertTrue(AppHost.texts(result).contains(orderNo));
        assertTrue(AppHost.texts(result).contains("快付通-深圳市南山区测试便利店"));
    }

    /** The order's and the poll's signs cover the fields sent; a poll that fails ends polling with a reload. */
    @Test
    public void signsCoverFieldsSentAndFailedPollOffersReload() throws Exception {
        AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        Activity collect = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CodeCollectActivity.class)
                .putExtra("channel", "wxpay").putExtra("amount", "0.01"));
        AppHost.tap(collect, R.id.qtcoder_getmore);
        Activity qr = AppHost.next(5000);
        assertTrue(AppHost.until(AppHost.shows(qr, "请使用微信客户端扫一扫二维码"), 15000));
        String pic = AppHost.scanQr(qr, R.id.qrView);
        String orderNo = pic.substring(pic.indexOf("orderNo=") + 8);
        Map<String, String> order = standin.StandInServer.order(orderNo);
        // The pay sign is the MD5 of these fields in this fixed order with the key appended; the
        // amount and the goods name are read back from the stored order.
        assertEquals(Utils.getMD5Encrypt("mchtNo=848581055110001&orderNo=" + orderNo
                + "&service=wxDimcodePay&versionId=1.0&payMoney=" + order.get("tradeMoney")
                + "&goodName=" + order.get("goodsName") + "&key=YOUR_SIGN_KEY"), QRBARCodePayEntity.sign);
        assertEquals(Utils.getMD5Encrypt("mchtNo=848581055110001&orderNo=" + orderNo
                + "&service=wxOrderQuery&versionId=1.0&key=YOUR_SIGN_KEY"), QRBARCodeQueryEntity.sign);

        // Cutting the network makes the next poll fail; the network is restored in finally.
        AppHost.network(false);
        try {
            assertTrue(AppHost.until(AppHost.shows(qr, "获取二维码失败，请重新获取"), 15000));
        } finally {
            AppHost.network(true);
        }
        // The failed poll also raises a toast, read once the failure text is on screen.
        assertEquals("获取失败，请重试", AppHost.toast());
        assertTrue(AppHost.texts(qr).contains("重新获取"));
    }
}
