package com.evdeto.jlpay.rechange.swipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jltpay.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25: the transaction voucher, started by the host for a sale, uploads its picture. */
@RunWith(RobolectricTestRunner.class)
public class TransactionVoucherTest {

    @Test
    public void voucherImageIsUploaded() throws Exception {
        AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransactionVoucherActivity.class)
                .putExtra("From", 0).putExtra("cardNo", "6222021234567890123")
                .putExtra("transType", TradeInfo.FUNCTION.RECHARGE).putExtra("transAmount", "50.00")
                .putExtra("transDate", "1217091500").putExtra("issNo", "01020000").putExtra("acqNo", "48020000")
                .putExtra("serialNumber", "000102").putExtra("batchNumber", "000001").putExtra("authNo", "123456")
                .putExtra("refNo", "000000100002").putExtra("expDate", "2912");
        final Activity voucher = AppHost.start(intent);
        assertTrue(AppHost.texts(voucher).contains("622202*********0123"));
        assertTrue("uploaded", AppHost.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "退出".equals(((TextView) voucher.findViewById(R.id.bt_commit)).getText().toString());
            }
        }, 20000));
        assertEquals("小票上传成功", AppHost.toast());
        byte[] png = standin.StandInServer.file("receiptImg/000000100002");
        assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
    }
}
