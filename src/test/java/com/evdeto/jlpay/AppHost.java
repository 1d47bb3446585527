package com.evdeto.jlpay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jltpay.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part, as Android and a user would play it: start the stand-in server, launch the app
 * from its launcher intent, allow permissions, follow the screens it starts, and show each one
 * (its visible text printed, its picture saved under target/screens).
 */
public final class AppHost {
    private static int shots;
    private static long lastTap;
    private static ProxySelector online;
    private static Application device;
    /** The screens of this start, the top one last. */
    private static final List<ActivityController<? extends Activity>> screens =
            new ArrayList<ActivityController<? extends Activity>>();

    private AppHost() {
    }

    /** The launcher activity that the manifest names, started by the MAIN/LAUNCHER intent. */
    public static Activity launch() throws Exception {
        standin.StandInServer.start();
        // A new start is a new process: the screens of the last one are gone.
        closeAll();
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app.getPackageName(), info.activityInfo.name);
        return start(main);
    }

    /** From the launcher to the login screen: permissions allowed, the guide skipped if shown. */
    public static Activity startToLogin() throws Exception {
        Activity splash = launch();
        allowPermissions(splash);
        Activity screen = next(5000);
        if (screen instanceof GuideActivity) {
            tap(screen, R.id.guideSkip_iv);
            screen = next(5000);
        }
        return screen;
    }

    /** Logs in on the login screen as a user would; returns the screen that the app opens next. */
    public static Activity login(Activity loginScreen, String user, String password) throws Exception {
        type(loginScreen, R.id.accountInputView, user);
        type(loginScreen, R.id.pwdInputView, password);
        tap(loginScreen, R.id.bt_login);
        return next(10000);
    }

    /** Types into the field with the id (an EditText, or the field inside an InputView). */
    public static void type(Activity a, int id, String text) {
        View v = a.findViewById(id);
        EditText field = v instanceof EditText ? (EditText) v : (EditText) v.findViewById(R.id.inputText);
        field.setText(text);
        idle();
    }

    /** Taps the view with the id. */
    public static void tap(Activity a, int id) {
        pace();
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Taps the view with the id where the window draws it, as a finger does: the touch goes to what
     * lies on top there. The view, scrolled into sight as a user would, must show whole in the window.
     */
    public static void touch(Activity a, int id) {
        pace();
        View v = a.findViewById(id);
        Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
        v.requestRectangleOnScreen(r, true);
        idle();
        if (!v.isShown() || !v.getGlobalVisibleRect(r) || r.width() < v.getWidth() || r.height() < v.getHeight()) {
            throw new AssertionError(a.getResources().getResourceEntryName(id) + " does not show whole in the window");
        }
        View root = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
        idle();
    }

    /** A user's taps are some time apart (screens refuse taps closer than 500 ms). */
    private static void pace() {
        long wait = lastTap + 600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        lastTap = System.currentTimeMillis();
    }

    /** Builds, creates, starts and resumes the activity that the intent names; its window gets focus. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        if (device != RuntimeEnvironment.getApplication()) {
            // One device for all tests: its external storage stays where the app's paths first found it.
            device = RuntimeEnvironment.getApplication();
            ShadowEnvironment.setExternalStorageDirectory(new File(FinalConstant.JLPAY_PATH).getParentFile().toPath());
        }
        // The screen on top is covered: paused and stopped, or destroyed if it has finished.
        if (!screens.isEmpty()) {
            ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
            if (top.get().isFinishing()) {
                close(top);
                screens.remove(top);
            } else if (top.get().isResumed()) {
                top.pause().stop();
            }
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
        screens.add(c);
        show(c.get());
        return c.get();
    }

    /** Closes every screen of this start, as when the process ends. */
    public static void closeAll() {
        for (ActivityController<? extends Activity> c : screens) {
            close(c);
        }
        screens.clear();
    }

    /** Comes back to a covered screen: it restarts and resumes. */
    public static void returnTo(Activity a) {
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get() == a) {
                c.restart().resume();
            }
        }
        idle();
    }

    private static void close(ActivityController<? extends Activity> c) {
        try {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        } catch (RuntimeException e) {
            // Already paused or stopped: destroy what is left.
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
    }

    /** Answers the last permission request of the activity as a user who allows all. */
    public static void allowPermissions(Activity a) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null) {
            return;
        }
        // The system's permission dialog is the activity that the request started: answer it.
        shadowOf(a.getApplication()).getNextStartedActivity();
        shadowOf(a.getApplication()).grantPermissions(req.requestedPermissions);
        int[] granted = new int[req.requestedPermissions.length];
        for (int i = 0; i < granted.length; i++) {
            granted[i] = PackageManager.PERMISSION_GRANTED;
        }
        a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, granted);
        idle();
    }

    /** Waits (bounded) for the next activity that the app starts, then starts it as Android would. */
    public static Activity next(long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            pass(50);
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return start(intent);
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Runs what is posted to the main looper; screens that the app finished end, as on Android, and
     * when the top one ended, the one below comes back.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ActivityController<? extends Activity>> ended = new ArrayList<ActivityController<? extends Activity>>();
        for (ActivityController<? extends Activity> c : screens) {
            if (c.get().isFinishing()) {
                ended.add(c);
            }
        }
        if (ended.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
        screens.removeAll(ended);
        for (ActivityController<? extends Activity> c : ended) {
            close(c);
        }
        // It does not when the ended one started another screen, which comes on top instead.
        if (ended.contains(top) && !screens.isEmpty()
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
            below.restart();
            try {
                // The one below gets the result if it started the ended one for a result.
                shadowOf(below.get()).receiveResult(top.getIntent(), shadowOf(top.get()).getResultCode(),
                        shadowOf(top.get()).getResultIntent());
            } catch (RuntimeException startedWithoutResult) {
                // It asked for none.
            }
            below.resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main looper's clock, running what comes due. */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Waits (bounded) until the condition holds, running the main looper meanwhile. */
    public static boolean until(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            pass(50);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Waits (bounded) until the text shows on the screen, in the latest toast or in the latest dialog. */
    public static boolean waitFor(final Activity a, final String text, long timeoutMs) throws Exception {
        return until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a).contains(text) || text.equals(toast()) || dialogTexts().contains(text);
            }
        }, timeoutMs);
    }

    /** Waits (bounded) until the app starts its next screen. */
    public static boolean awaitStart(long timeoutMs) throws Exception {
        return until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        }, timeoutMs);
    }

    /** The condition that the screen shows the text. */
    public static Callable<Boolean> shows(final Activity a, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(a).contains(text);
            }
        };
    }

    /** Long-presses the view with the id. */
    public static void longPress(Activity a, int id) {
        a.findViewById(id).performLongClick();
        idle();
    }

    /** Taps the row at the position of the list with the id. */
    public static void tapItem(Activity a, int listId, int position) {
        pace();
        AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
        int child = position - list.getFirstVisiblePosition();
        View row = child >= 0 && child < list.getChildCount() ? list.getChildAt(child) : null;
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The latest dialog that still shows (the one on top), else the latest one. */
    public static Dialog dialog() {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isShowing()) {
                return all.get(i);
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    /** Types into the field with the id in the latest dialog. */
    public static void typeInDialog(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
        idle();
    }

    /** Chooses the item at the position of the latest (list) dialog. */
    public static void chooseInDialog(int position) {
        ((AlertDialog) dialog()).getListView().performItemClick(null, position, position);
        idle();
    }

    /** Picks the date in the latest date dialog and confirms it. */
    public static void pickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) dialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Plays the camera that the screen started: a photo is written to its EXTRA_OUTPUT and OK returned. */
    public static void takePhoto(Activity a) throws Exception {
        idle();
        Intent capture = shadowOf(a.getApplication()).getNextStartedActivity();
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        OutputStream file = "file".equals(out.getScheme()) ? new FileOutputStream(out.getPath())
                : a.getContentResolver().openOutputStream(out);
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        file.close();
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
    }

    /** Taps the row or button of the latest dialog that shows the text. */
    public static void tapTextInDialog(String text) {
        idle();
        View root = dialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 10000);
        View v = find(root, text);
        pace();
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What a phone's camera reads from the QR code that the ImageView with the id shows. */
    public static String scanQr(Activity a, int id) throws Exception {
        Bitmap bmp = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels))), hints).getText();
    }

    /** Takes the network down for HTTP (every connection refused, as with no route) or brings it back. */
    public static synchronized void network(boolean up) {
        if (up) {
            if (online != null) {
                ProxySelector.setDefault(online);
                online = null;
            }
            return;
        }
        if (online == null) {
            online = ProxySelector.getDefault();
        }
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    /** The text of the latest toast. */
    public static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The visible texts of the latest dialog, or an empty list when none shows. */
    public static List<String> dialogTexts() {
        idle();
        Dialog d = dialog();
        List<String> out = new ArrayList<String>();
        if (d != null && d.isShowing()) {
            collect(d.getWindow().getDecorView(), out);
        }
        return out;
    }

    /** Taps the view with the id in the latest dialog. */
    public static void tapInDialog(int id) {
        pace();
        dialog().findViewById(id).performClick();
        idle();
    }

    /** The text of every visible TextView (buttons and fields included), in layout order. */
    public static List<String> texts(Activity a) {
        List<String> out = new ArrayList<String>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Prints the screen (activity and visible text) and saves its picture. */
    public static void show(Activity a) throws Exception {
        idle();
        String name = a.getClass().getSimpleName();
        System.out.println("[screen] " + name + ": " + texts(a));
        View root = a.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shots, name));
        FileOutputStream out = new FileOutputStream(png);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[screen] saved " + png.getPath());
    }
}
