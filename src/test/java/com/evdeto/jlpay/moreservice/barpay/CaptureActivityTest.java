/*
 * Covers scan-code collection end to end. After login, a WeChat-channel collection of 8.8 opens
 * CaptureActivity, and the test hands the scanner a decode result directly. The test then expects
 * ResultActivity and checks the order that StandInServer stored for it. The @After hook closes
 * every screen AppHost opened, so later tests start without these screens.
 */
package com.evdeto.jlpay.moreservice.barpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.moreservice.codetrade.CodeCollectActivity;
import com.evdeto.jltpay.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Runs after each test so that screens opened here don't carry over into the next test.
     */
    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    /** Scan-code collection: the buyer's pay code, decoded by the scanner, pays the amount. */
    @Test
    public void scannedBuyerCodePays() throws Exception {
        AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        Activity collect = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), CodeCollectActivity.class)
                .putExtra("channel", "wxpay").putExtra("amount", "8.8"));
        AppHost.tap(collect, R.id.barcoder_getmore);
        CaptureActivity scanner = (CaptureActivity) AppHost.next(5000);

        // This buyer code is fed to the scanner; the server keeps it as _buyerCode, which is
        // checked at the end.
        String code = "134567890123456789";
        // A decoded camera frame: the decoder's result and the frame's thumbnail.
        scanner.handleDecode(new Result(code, null, null, BarcodeFormat.CODE_128),
                Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888), 0.25f);
        Activity result = AppHost.next(5000);
        assertEquals(ResultActivity.class, result.getClass());
        // The payment is confirmed over the network, so the success text is awaited for up to 15
        // seconds.
        assertTrue(AppHost.until(AppHost.shows(result, "收款成功"), 15000));
        assertTrue(AppHost.texts(result).contains("￥ 8.80"));
        String orderNo = ((TextView) result.findViewById(R.id.barpayOrderNo)).getText().toString();
        Map<String, String> order = standin.StandInServer.order(orderNo);
        assertEquals("00000", order.get("payStatus"));
        // Amounts are stored in fen: 8.8 yuan is 880.
        assertEquals("880", order.get("tradeMoney"));
        assertEquals(code, order.get("_buyerCode"));
    }
}
