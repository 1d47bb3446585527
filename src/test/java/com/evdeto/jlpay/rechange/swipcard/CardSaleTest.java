package com.evdeto.jlpay.rechange.swipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.entity.Construction;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jltpay.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

/** The card sale, from the main menu's keypad to the receipt kept by the payment host. */
@RunWith(RobolectricTestRunner.class)
public class CardSaleTest {

    @Test
    public void icSaleIsApprovedAndItsReceiptUploaded() throws Exception {
        // Keys 1 2 5 0 enter 12.50, which the host records as 1250 cents and the receipt shows as
        // RMB:12.50.
        pay(login(), "10000001", R.id.one, R.id.two, R.id.five, R.id.zero);
        pinAndSignature(AppHost.next(5000));
        AppHost.awaitStart(30000);
        Activity receipt = AppHost.next(1000);

        List<String> texts = AppHost.texts(receipt);
        String ref = text(receipt, R.id.receipt_refer_no_tv);
        Map<String, String> sale = standin.StandInServer.trade(ref);
        assertEquals("1250", sale.get("amtTrans"));
        assertEquals("6212340000000019", sale.get("pan"));
        // The receipt masks the card number, keeping its first six and last four digits.
        assertTrue(texts.contains("621234******0019"));
        assertTrue(texts.contains("RMB:12.50"));
        assertEquals(sale.get("_batchNo"), text(receipt, R.id.receipt_batch_number_tv));
        awaitUploaded(receipt);
        assertEquals("小票上传成功", AppHost.toast());
        assertEquals("1", standin.StandInServer.trade(ref).get("_receipt"));
        // The signature came whole: the 320x256 pad as 1-bit rows, zlib-packed by the encoder stand-in.
        Inflater signature = new Inflater();
        signature.setInput(standin.StandInServer.file("receipt/" + ref));
        // 40 bytes per row times 256 rows is 10240; the buffer's one extra byte lets a longer
        // stream show up as a count above 10240 instead of stopping at exactly the expected size.
        assertEquals(40 * 256, signature.inflate(new byte[40 * 256 + 1]));
    }

    @Test
    public void magstripeSaleIsApproved() throws Exception {
        // The reader.card property switches the simulated reader to a magstripe card; finally
        // clears it so later tests get the default card.
        System.setProperty("reader.card", "mag");
        try {
            pay(login(), "10000002", R.id.eight, R.id.eight, R.id.zero, R.id.zero);
            pinAndSignature(AppHost.next(5000));
            AppHost.awaitStart(30000);
            Activity receipt = AppHost.next(1000);
            Map<String, String> sale = standin.StandInServer.trade(text(receipt, R.id.receipt_refer_no_tv));
            assertEquals("021", sale.get("_entryMode"));
            // 8800 cents is the 88.00 keyed in.
            assertEquals("8800", sale.get("amtTrans"));
            awaitUploaded(receipt);
        } finally {
            System.clearProperty("reader.card");
        }
    }

    @Test
    public void refusedSalesEndWithTheirMessages() throws Exception {
        Activity menu = login();
        // No keys pressed: paying without an amount is refused with a toast.
        pay(menu, "10000001");
        assertEquals("请输入交易金额！", AppHost.toast());
        // An empty terminal number is stored as the bound terminal, and the app answers that no
        // device is bound.
        pay(menu, "", R.id.one, R.id.two, R.id.zero, R.id.zero);
        assertEquals("您还未绑定设备，请先绑定设备！", AppHost.toast());

        // A card that the issuer declines (marked so in the stand-in's seed).
        File reader = File.createTempFile("reader", ".properties");
        // The reader's properties are copied with the approved card number replaced by the
        // declined one; ISO-8859-1 maps every byte to one char and back, so the rest of the file
        // is written unchanged.
        String props = new String(Files.readAllBytes(Paths.get("stubs/reader.properties")), "ISO-8859-1");
        Files.write(reader.toPath(), props.replace("6212340000000019", "6212340000000027").getBytes("ISO-8859-1"));
        System.setProperty("reader.properties", reader.getPath());
        try {
            pay(menu, "10000001", R.id.one, R.id.two, R.id.zero, R.id.zero);
            pinAndSignature(AppHost.next(5000));
            // The decline shows as a tips dialog whose content is the failure text with the host's
            // response code; this polls up to 30 seconds for it.
            assertTrue("declined", AppHost.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Dialog d = ShadowDialog.getLatestDialog();
                    View content = d == null ? null : d.findViewById(R.id.dialog_tips_content);
                    return content != null && d.isShowing()
                            && "交易失败,51".equals(((TextView) content).getText().toString());
                }
            }, 30000));
        } finally {
            System.clearProperty("reader.properties");
        }

        // An approved sale whose signature can't be saved (a folder stands where it goes) says so and ends.
        File sign = new File(FinalConstant.JLPAY_PATH + "sign.png");
        // Any old file is removed and a directory is made at sign.png so that saving the signature
        // fails; finally deletes the empty directory so later sales can save again.
        sign.delete();
        sign.mkdirs();
        try {
            pay(menu, "10000001", R.id.one, R.id.two, R.id.zero, R.id.zero);
            Activity trade = AppHost.next(5000);
            pinAndSignature(trade);
            assertTrue("signature not saved", AppHost.waitFor(trade, "签名保存失败", 30000));
            // After the save failure the trade screen ends itself.
            assertTrue(trade.isFinishing());
        } finally {
            sign.delete();
        }
    }

    @Test
    public void receiptUploadWithoutAnswerIsRetried() throws Exception {
        pay(login(), "10000001", R.id.one, R.id.six, R.id.zero, R.id.zero);
        pinAndSignature(AppHost.next(5000));
        AppHost.awaitStart(30000);
        // The host is out of reach when the receipt goes up, and back for the retry.
        String host = Construction.HOST;
        Construction.HOST = "127.0.0.2";
        final Activity receipt;
        try {
            // The receipt is taken inside the try so its first upload runs while the host is still
            // pointed elsewhere.
            receipt = AppHost.next(1000);
            assertTrue("upload failed", AppHost.until(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The commit button turning visible is the sign that the first upload failed.
                    return receipt.findViewById(R.id.bt_commit).getVisibility() == View.VISIBLE;
                }
            }, 20000));
        } finally {
            Construction.HOST = host;
        }
        assertEquals("重新上传", text(receipt, R.id.bt_commit));
        assertEquals("小票上传失败,请检查网络或者稍后重试", AppHost.toast());
        AppHost.tap(receipt, R.id.bt_commit);
        awaitUploaded(receipt);
        assertEquals("1", standin.StandInServer.trade(text(receipt, R.id.receipt_refer_no_tv)).get("_receipt"));
    }

    private static Activity login() throws Exception {
        return AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
    }

    /** The simulated reader bound to the terminal, as the bind screen stores it. */
    public static void bindReader(String terminalNo) {
        // Writes the four keys the app reads for a bound reader into the applicationData
        // preferences; commit writes them before returning, so the next screen sees them.
        RuntimeEnvironment.getApplication().getSharedPreferences("applicationData", Context.MODE_PRIVATE).edit()
                .putInt("DeviceType", 30).putString("DeviceMac", "00:11:22:33:44:55")
                .putString("DeviceSno", "P27SIM000000000001").putString("TerminalNo", terminalNo).commit();
    }

    /** From the main menu: the keypad, the amount keyed in, pay. */
    private static void pay(Activity menu, String terminalNo, int... keys) throws Exception {
        // The reader is bound before the menu tap so the keypad's pay step finds it.
        bindReader(terminalNo);
        AppHost.tap(menu, R.id.t0pay);
        Activity keypad = AppHost.next(5000);
        for (int key : keys) {
            AppHost.tap(keypad, key);
        }
        AppHost.tap(keypad, R.id.bt_pay);
    }

    /**
     * On the trade screen: once the card is read, the PIN typed into the app's PIN dialog; once
     * the MAC is in, a stroke drawn on the signature pad as a finger would, and confirmed.
     */
    public static void pinAndSignature(final Activity trade) throws Exception {
        pinAndSignature(trade, "123456");
    }

    /** As above, with this PIN; an empty one is a card used without a PIN. */
    public static void pinAndSignature(final Activity trade, String pin) throws Exception {
        // Card reading and the MAC arrive after the trade screen opens, so each stage is polled
        // for up to ten seconds.
        assertTrue("PIN dialog", AppHost.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.customdialog_pin) != null;
            }
        }, 10000));
        // The PIN dialog is fetched again, and the code relies on it still being the latest
        // dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.customdialog_pin)).setText(pin);
        d.findViewById(R.id.customdialog_ok).performClick();
        assertTrue("signature pad", AppHost.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return trade.findViewById(R.id.showSignatureLayout).getVisibility() == View.VISIBLE;
            }
        }, 10000));
        View pad = trade.findViewById(R.id.sv_sign);
        // One stroke: down at (20,20), move to (60,40), up at (100,30), 10 ms apart on the same
        // down time, so the pad has a line drawn before confirm.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 30, 0));
        AppHost.tap(trade, R.id.bt_confirm);
    }

    /** Until the receipt screen's button turns to exit, which it does once the 0820 is answered 00. */
    public static void awaitUploaded(final Activity receipt) throws Exception {
        assertTrue("receipt uploaded", AppHost.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "退出".equals(text(receipt, R.id.bt_commit));
            }
        }, 20000));
    }

    /**
     * The view must be a TextView, otherwise the cast throws ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
