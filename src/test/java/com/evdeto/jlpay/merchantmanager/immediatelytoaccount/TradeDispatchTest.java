/*
 * Covers trade dispatch cases: opening the month's case, adding an album photo and a re-signed
 * receipt, uploading, the review states, and the month window of the list. REF and PAN identify
 * the case StandInServer holds for the current month. StandInServer is both driven, through
 * setDispatchCheck, and inspected, through dispatchCase and file, to see what was stored. The
 * first test writes a JPEG into DCIM before anything else so the photo picker has an image to
 * list. The review-state test puts the check state back to 1 in finally.
 */
package com.evdeto.jlpay.merchantmanager.immediatelytoaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.imageselected.photo.SelectPhotoActivity;
import com.evdeto.jlpay.rechange.swipcard.ReceiptUploadActivity;
import com.evdeto.jlpay.rechange.swipcard.SignatureActivity;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TradeDispatchTest {
    /**
     * Reference number of the case. It appears on the detail screen and names the server folder
     * holding uploaded pictures.
     */
    private static final String REF = "000000100001";
    /**
     * Card number shown only in the current month's list. Its presence is the sign that the
     * month's case has loaded.
     */
    private static final String PAN = "6222021234567890123";

    /** The month's case opens; a photo from the album and a re-signed receipt are uploaded; the case shows as uploaded. */
    @Test
    public void caseGetsPhotoAndResignedReceiptUploaded() throws Exception {
        // Creates the public DCIM folder if absent and saves a 40 by 30 blue JPEG at quality 90 as
        // proof.jpg for the picker's grid.
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        album.mkdirs();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(new File(album, "proof.jpg"));
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(menu, R.id.menuItem04);
        AppHost.tap(AppHost.next(5000), R.id.immediatelytoaccount_getmore);
        Activity immediate = AppHost.next(5000);
        // The user waits until the screen has loaded its sum (its reply would reach the next screen too).
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().isEmpty(), 10000));
        AppHost.tap(immediate, R.id.ImmediatelytoaccountUpload_bt);
        Activity list = AppHost.next(5000);
        assertEquals(TradeDispatchListActivity.class, list.getClass());
        assertTrue(AppHost.until(() -> AppHost.texts(list).contains(PAN), 10000));
        AppHost.tapItem(list, R.id.tradedispatchlist, 1);
        Activity detail = AppHost.next(5000);
        assertTrue(AppHost.texts(detail).contains(REF));

        // Grid position 0 opens the picker. After one photo is picked the grid count is 2.
        AppHost.tapItem(detail, R.id.noScrollgridview, 0);
        Activity pick = AppHost.next(5000);
        assertEquals(SelectPhotoActivity.class, pick.getClass());
        AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.selectphoto_grid);
        // The picker fills its grid asynchronously, so it is polled until at least one image is
        // listed before item 0 is tapped.
        assertTrue(AppHost.until(() -> grid.getAdapter().getCount() > 0, 5000));
        AppHost.tapItem(pick, R.id.selectphoto_grid, 0);
        AppHost.tap(pick, R.id.titlelayout_nextLayout);
        // Confirming in the picker destroys it at once and returns to the detail screen.
        assertTrue(pick.isDestroyed());
        assertEquals(2, ((AdapterView<?>) detail.findViewById(R.id.noScrollgridview)).getAdapter().getCount());

        AppHost.tap(detail, R.id.tradedispatch_receipt_reSign_layout);
        Activity sign = AppHost.next(5000);
        assertEquals(SignatureActivity.class, sign.getClass());
        stroke(sign.findViewById(R.id.sv_sign));
        // While the signature can't be saved (a folder stands where it goes), confirming says so and stays.
        File saved = new File(FinalConstant.JLPAY_PATH + "sign.png");
        saved.delete();
        saved.mkdirs();
        AppHost.tap(sign, R.id.bt_confirm);
        assertTrue(AppHost.waitFor(sign, "签名保存失败，请重试", 5000));
        assertFalse(sign.isFinishing());
        // Removing the empty folder lets the retry write sign.png and move on to the receipt
        // screen, which is given up to 10000 ms.
        saved.delete();
        AppHost.tap(sign, R.id.bt_confirm);
        Activity receipt = AppHost.next(10000);
        assertEquals(ReceiptUploadActivity.class, receipt.getClass());
        AppHost.tap(receipt, R.id.bt_commit);
        // After commit, both the signature and receipt screens must be torn down. idle lets their
        // destruction complete before isDestroyed is read.
        assertTrue(AppHost.until(() -> receipt.isFinishing(), 10000));
        AppHost.idle();
        assertTrue(sign.isDestroyed() && receipt.isDestroyed());

        // The StandInServer checks pin the outcome. uploadFlag reads 0 for REF, and under
        // dispatch/REF a pic_2 file exists but pic_3 does not, so a change in the number of
        // pictures sent shows up here.
        AppHost.tap(detail, R.id.dispatchupload_bt);
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("调单资料上传成功！"), 10000));
        assertTrue(AppHost.until(() -> detail.isFinishing(), 5000));
        assertEquals("0", StandInServer.dispatchCase(REF).get("uploadFlag"));
        assertNotNull(StandInServer.file("dispatch/" + REF + "/pic_2"));
        assertNull(StandInServer.file("dispatch/" + REF + "/pic_3"));

        // Going back and reopening loads the list anew, and the case must now read 已上传.
        AppHost.tap(list, R.id.titlelayout_back);
        AppHost.tap(immediate, R.id.ImmediatelytoaccountUpload_bt);
        Activity again = AppHost.next(5000);
        assertTrue(AppHost.until(() -> AppHost.texts(again).contains("已上传"), 10000));
    }

    /** The states a case shows: refused with its reason and upload offered; approved with upload withdrawn. */
    @Test
    public void caseShowsReviewState() throws Exception {
        AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TradeDispatchListActivity.class);
        try {
            // State 2 and its reason are set before the list opens, so the first load already sees
            // the refusal.
            StandInServer.setDispatchCheck(REF, "2", "凭证不清晰");
            Activity list = AppHost.start(open);
            assertTrue(AppHost.until(() -> AppHost.texts(list).contains("审核拒绝"), 10000));
            AppHost.tapItem(list, R.id.tradedispatchlist, 1);
            Activity refused = AppHost.next(5000);
            assertTrue(AppHost.texts(refused).containsAll(Arrays.asList("审核拒绝", "凭证不清晰")));
            assertEquals(View.VISIBLE, refused.findViewById(R.id.dispatchupload_bt).getVisibility());

            // State 0 is applied and a fresh list started. The approved detail must hide both the
            // upload button and the refusal reason row.
            StandInServer.setDispatchCheck(REF, "0", "");
            Activity again = AppHost.start(open);
            assertTrue(AppHost.until(() -> AppHost.texts(again).contains("审核通过"), 10000));
            AppHost.tapItem(again, R.id.tradedispatchlist, 1);
            Activity approved = AppHost.next(5000);
            assertTrue(AppHost.texts(approved).contains("审核通过"));
            assertEquals(View.GONE, approved.findViewById(R.id.dispatchupload_bt).getVisibility());
            assertEquals(View.GONE, approved.findViewById(R.id.tradedispatch_refuseReason_layout).getVisibility());
        } finally {
            // State 1 with no reason is put back whatever happened, because the other tests here
            // open the case in that state.
            StandInServer.setDispatchCheck(REF, "1", "");
        }
    }

    /** The month window: this month and the two before it, with the arrows hidden at its ends. */
    @Test
    public void monthWindowIsThisMonthAndTwoBefore() throws Exception {
        AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        Activity list = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TradeDispatchListActivity.class));
        loaded();
        View prev = list.findViewById(R.id.tradedispatchlist_prevoius_img);
        View next = list.findViewById(R.id.tradedispatchlist_next_img);
        // The calendar tracks the expected month. It moves by -1, -1, then +2 in step with the
        // arrow taps, ending on the current month again.
        Calendar month = Calendar.getInstance();
        SimpleDateFormat shown = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
        assertTrue(AppHost.texts(list).containsAll(Arrays.asList(shown.format(month.getTime()), PAN)));
        // At the current month the next arrow is hidden, so the window cannot move past today.
        assertEquals(View.GONE, next.getVisibility());

        AppHost.tap(list, R.id.tradedispatchlist_prevoius_img);
        loaded();
        month.add(Calendar.MONTH, -1);
        assertTrue(AppHost.texts(list).contains(shown.format(month.getTime())));
        // The case belongs only to the current month, so PAN is gone one month back.
        assertFalse(AppHost.texts(list).contains(PAN));
        assertEquals(View.VISIBLE, prev.getVisibility());
        AppHost.tap(list, R.id.tradedispatchlist_prevoius_img);
        loaded();
        month.add(Calendar.MONTH, -1);
        assertTrue(AppHost.texts(list).contains(shown.format(month.getTime())));
        // Two months back is the oldest month: prev is hidden and next is shown.
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        AppHost.tap(list, R.id.tradedispatchlist_next_img);
        loaded();
        AppHost.tap(list, R.id.tradedispatchlist_next_img);
        loaded();
        month.add(Calendar.MONTH, 2);
        assertTrue(AppHost.texts(list).containsAll(Arrays.asList(shown.format(month.getTime()), PAN)));
        assertEquals(View.GONE, next.getVisibility());
    }

    /** Waits (bounded) until the list's progress dialog has gone with the reply. */
    private static void loaded() throws Exception {
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().isEmpty(), 10000));
    }

    /** A finger drawn across the signature pad. */
    private static void stroke(View pad) {
        // Down at (20,20), a move to (120,80) 50 ms later, and up at (200,60) 100 ms later. All
        // three events share down time t, so the pad sees one gesture, and idle lets it be drawn.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 60, 0));
        AppHost.idle();
    }
}
