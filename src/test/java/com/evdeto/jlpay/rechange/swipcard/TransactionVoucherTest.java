package com.evdeto.jlpay.rechange.swipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jltpay.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The transaction voucher, started by the host for a sale, uploads its picture with the sale's signature. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransactionVoucherTest {

    @Test
    public void voucherImageIsUploaded() throws Exception {
        AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        // The sale's signature where the signature pad saves it, in a colour that the voucher has nowhere else.
        Bitmap sign = Bitmap.createBitmap(320, 256, Bitmap.Config.ARGB_8888);
        sign.eraseColor(Color.BLUE);
        // The directory is created first so FileOutputStream can open sign.png inside it.
        new File(FinalConstant.JLPAY_PATH).mkdirs();
        try (FileOutputStream out = new FileOutputStream(FinalConstant.JLPAY_PATH + "sign.png")) {
            sign.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Activity voucher = AppHost.start(sale());
        // The 19-digit card number is shown as its first six digits, nine stars and its last four.
        assertTrue(AppHost.texts(voucher).contains("622202*********0123"));
        assertTrue("uploaded", AppHost.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "退出".equals(((TextView) voucher.findViewById(R.id.bt_commit)).getText().toString());
            }
        }, 20000));
        assertEquals("小票上传成功", AppHost.toast());
        byte[] png = standin.StandInServer.file("receiptImg/000000100002");
        // Bytes 1 to 3 of the PNG signature spell PNG, so the upload is confirmed to be a PNG
        // before it is decoded.
        assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
        BufferedImage shot = ImageIO.read(new ByteArrayInputStream(png));
        boolean signed = false;
        // Scans row by row and stops at the first pure blue pixel; the 0xFFFFFF mask drops alpha
        // from the comparison.
        for (int y = 0; y < shot.getHeight() && !signed; y++) {
            for (int x = 0; x < shot.getWidth() && !signed; x++) {
                signed = (shot.getRGB(x, y) & 0xFFFFFF) == 0x0000FF;
            }
        }
        assertTrue("signature in the uploaded voucher", signed);
    }

    @Test
    public void voucherThatCannotBeSavedCanBeUploadedAgain() throws Exception {
        AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        // Storage refuses the picture: a folder stands where the voucher saves it.
        File picture = new File(FinalConstant.JLPAY_PATH + Calendar.getInstance().get(Calendar.YEAR) + "1217091500.png");
        picture.delete();
        picture.mkdirs();
        final Activity voucher = AppHost.start(sale());
        assertTrue("failed", AppHost.until(() -> voucher.findViewById(R.id.bt_commit).getVisibility() == View.VISIBLE, 20000));
        assertEquals("图片上传失败，请重新尝试", AppHost.toast());
        // Deleting the empty directory frees the path so the second attempt can save and upload.
        picture.delete();
        AppHost.touch(voucher, R.id.bt_commit);
        CardSaleTest.awaitUploaded(voucher);
    }

    /** The voucher of a sale, as the host starts it. */
    private static Intent sale() {
        return new Intent(RuntimeEnvironment.getApplication(), TransactionVoucherActivity.class)
                .putExtra("From", 0).putExtra("cardNo", "6222021234567890123")
                .putExtra("transType", TradeInfo.FUNCTION.RECHARGE).putExtra("transAmount", "50.00")
                .putExtra("transDate", "1217091500").putExtra("issNo", "01020000").putExtra("acqNo", "48020000")
                .putExtra("serialNumber", "000102").putExtra("batchNumber", "000001").putExtra("authNo", "123456")
                .putExtra("refNo", "000000100002").putExtra("expDate", "2912");
    }
}
