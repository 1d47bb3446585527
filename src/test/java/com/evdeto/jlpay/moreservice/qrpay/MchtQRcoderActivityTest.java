/*
 * Exercises the merchant's receive-QR screen opened from the main menu. With the network cut, the
 * fetch fails and the screen shows a retry text. Tapping that text with the network back fetches
 * again. The decoded QR and the long-press copy must then both give the merchant's pay URL.
 */
package com.evdeto.jlpay.moreservice.qrpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jltpay.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MchtQRcoderActivityTest {

    @After
    public void closeScreens() {
        AppHost.closeAll();
    }

    /** The receive-QR tile shows the merchant's QR; a failed fetch is retried; a long press copies it. */
    @Test
    public void receiveQrCodeIsShownRetriedAndCopied() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        Activity qr;
        // The network is restored in finally, so a failed assertion doesn't leave the later steps
        // offline.
        AppHost.network(false);
        try {
            AppHost.tap(menu, R.id.qrpay);
            qr = AppHost.next(5000);
            assertTrue(AppHost.until(AppHost.shows(qr, "获取二维码失败，请点此重新获取"), 15000));
        } finally {
            AppHost.network(true);
        }
        // The retry hint view is itself the tap target that fetches the QR again.
        AppHost.tap(qr, R.id.mchtqrtips);
        assertTrue(AppHost.until(AppHost.shows(qr, "请扫描/长按识别二维码进行支付"), 15000));
        String url = "http://qrpay.example:80/qrpay/mcht?mchtNo=848581055110001";
        assertEquals(url, AppHost.scanQr(qr, R.id.qrView));

        AppHost.longPress(qr, R.id.qrView);
        ClipboardManager cm = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
        // The long press copies the same URL that the QR encodes, read back here from the system
        // clipboard.
        assertEquals(url, cm.getText().toString());
        assertEquals("复制成功", AppHost.toast());
    }
}
