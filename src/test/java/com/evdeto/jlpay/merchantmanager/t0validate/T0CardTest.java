/*
 * Drives the T0 card-check screens through AppHost after logging in as the seeded merchant. The
 * first test opens the card list from the main menu, adds a card with a photo and follows it back
 * into the list. The second starts the add screen directly and trips each form check in turn. Both
 * tests use fill, which types four fields with a fixed ID number, and shows, which polls the
 * screen's visible texts for up to ten seconds. StandInServer is read afterwards to confirm what
 * was or was not uploaded under MCHT.
 */
package com.evdeto.jlpay.merchantmanager.t0validate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The seeded merchant's T0 cards, and adding a card with its photo, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class T0CardTest {

    /**
     * Merchant number of the seeded login; it keys both the stored card list and the uploaded
     * photo path card/MCHT/cardId.
     */
    private static final String MCHT = "848581055110001";

    @Test
    public void cardListShowsCheckStatesAndAnAddedCardAsPending() throws Exception {
        Activity main = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(main, R.id.menuItem02);
        final Activity list = AppHost.next(5000);
        assertTrue(shows(list, "已验证"));
        assertTrue(AppHost.texts(list).contains("验证失败[照片不清晰]"));

        AppHost.touch(list, R.id.titlelayout_nextLayout);
        final Activity add = AppHost.next(5000);
        // Builds a 16-digit card number that changes each run: the millisecond string has 13
        // digits, and substring(5) keeps the last 8, so 8 + 8 = 16.
        String cardId = "62258800" + String.valueOf(System.currentTimeMillis()).substring(5);
        fill(add, "张三", cardId, "13800138000");
        // The front-photo tap raises a tips dialog. Confirming it, granting permissions and taking
        // the photo happen in this order before submit, because without a photo the form is
        // refused, as the second test shows.
        AppHost.tap(add, R.id.t0cardFrontImg);
        AppHost.tapInDialog(R.id.tipsBtConfirm);
        AppHost.allowPermissions(add);
        AppHost.takePhoto(add);
        AppHost.tap(add, R.id.cardvalidateSubmit);
        // Submit works asynchronously and the add screen finishes only after the upload, so the
        // finish is awaited for up to ten seconds before the toast is read.
        assertTrue(AppHost.until(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        }, 10000));
        assertEquals("卡信息上传成功，请耐心等待验证结果", AppHost.toast());
        List<Map<String, String>> cards = standin.StandInServer.cards(MCHT);
        // The newest stored card is the last entry of the merchant's list.
        assertEquals(cardId, cards.get(cards.size() - 1).get("cardId"));
        assertTrue(standin.StandInServer.file("card/" + MCHT + "/" + cardId).length > 0);

        AppHost.returnTo(list);
        // The list shows the number masked as the first six digits, six asterisks, then the digits
        // from index 12; for example 6225880012345678 becomes 622588******5678.
        assertTrue(shows(list, cardId.substring(0, 6) + "******" + cardId.substring(12)));
        assertTrue(AppHost.texts(list).contains("正在验证"));
        AppHost.touch(list, R.id.titlelayout_back);
        assertTrue(list.isFinishing());
    }

    @Test
    public void cardIsCheckedBeforeItIsSent() throws Exception {
        Activity main = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        // Starts the add screen without going through the card list, so every submit here is
        // checked against the form rules alone.
        Activity add = AppHost.start(new Intent(main, AddcardActivity.class));
        fill(add, "张三", "6225880000009999", "13800138000");
        AppHost.tap(add, R.id.cardvalidateSubmit);
        assertEquals("请填写必要项", AppHost.toast()); // no photo yet
        AppHost.tap(add, R.id.t0cardFrontImg);
        AppHost.tapInDialog(R.id.tipsBtConfirm);
        AppHost.allowPermissions(add);
        AppHost.takePhoto(add);

        // A photo is already taken, so each refusal below comes from the one bad field: a
        // one-character name, a ten-digit phone, then a 14-digit card number.
        fill(add, "张", "6225880000009999", "13800138000");
        AppHost.tap(add, R.id.cardvalidateSubmit);
        assertEquals("持卡人姓名长度不正确，请重新填写", AppHost.toast());
        fill(add, "张三", "6225880000009999", "1380013800");
        AppHost.tap(add, R.id.cardvalidateSubmit);
        assertEquals("请填写正确的手机号", AppHost.toast());
        fill(add, "张三", "62258800000099", "13800138000");
        AppHost.tap(add, R.id.cardvalidateSubmit);
        assertEquals("卡号长度不正确，请重新填写", AppHost.toast());
        // The refused card never reached the server, so no file exists under its path.
        assertEquals(null, standin.StandInServer.file("card/" + MCHT + "/62258800000099"));
    }

    /**
     * Types all four fields on each call, so every check runs on a complete form; only the ID
     * number is fixed.
     */
    private static void fill(Activity add, String name, String cardId, String phone) {
        AppHost.type(add, R.id.t0cardNameValidate, name);
        AppHost.type(add, R.id.t0cardNoValidate, cardId);
        AppHost.type(add, R.id.t0identityNoValidate, "440301199001011234");
        AppHost.type(add, R.id.t0telValidate, phone);
    }

    /** Waits (bounded) until the screen shows the text. */
    private static boolean shows(final Activity a, final String text) throws Exception {
        return AppHost.until(new Callable<Boolean>() {
            public Boolean call() {
                return AppHost.texts(a).contains(text);
            }
        }, 10000);
    }
}
