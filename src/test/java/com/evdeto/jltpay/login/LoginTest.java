/*
 * Drives the app through AppHost, against a server set up through StandInServer, to check login
 * outcomes per account. The cases are a normal login reaching NewMainActivity and setting the push
 * alias, refusals for an empty account and a wrong password, a remembered password, a forced
 * password change, a pending merchant's blocked menu and a rejected merchant's resubmit form. The
 * update tests share download(): it raises minVersion so login offers an update, runs
 * DownloadFileIntentService by hand on a worker thread, and ends the shadow DownloadManager's
 * request with a chosen status, after which either the installer starts or a failure toast
 * appears.
 */
package com.evdeto.jltpay.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.NewMainActivity;
import com.evdeto.jlpay.merchantmanager.modifypwd.ModifyPasswordActivity;
import com.evdeto.jlpay.register.RegisterActivity;
import com.evdeto.jlpay.service.DownloadFileIntentService;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

import standin.StandInServer;

/** Log in, app update, and the alias that login gives the push service. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void seededMerchantLogsInToMainMenu() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        assertEquals(NewMainActivity.class, menu.getClass());
        // The push call is checked only through what it logs under the JPushInterface tag, so the
        // match depends on the exact text setAlias 1 followed by the number.
        assertTrue(ShadowLog.getLogsForTag("JPushInterface").toString().contains("setAlias 1 848581055110001"));
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
        Activity login = AppHost.startToLogin();
        AppHost.tap(login, R.id.bt_login);
        // Nothing is typed, so the check fails on the account; until polls the latest toast for up
        // to 5000 ms rather than reading it once.
        assertTrue(AppHost.until(() -> "请输入账号".equals(AppHost.toast()), 5000));

        AppHost.type(login, R.id.accountInputView, "13800138000");
        AppHost.type(login, R.id.pwdInputView, "wrong123");
        AppHost.tap(login, R.id.bt_login);
        // The wrong password is judged only after the login request, hence the longer 10000 ms
        // wait for the failure dialog before its text is checked for the reason.
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("登陆失败"), 10000));
        assertTrue(AppHost.dialogTexts().toString().contains("密码错误"));
    }

    @Test
    public void rememberedPasswordLogsInOnTheNextStart() throws Exception {
        Activity login = AppHost.startToLogin();
        AppHost.tap(login, R.id.keeplogininfo);
        assertEquals(NewMainActivity.class, AppHost.login(login, "13800138000", "a1234567").getClass());

        Activity again = AppHost.startToLogin();
        // Nothing is typed on the second start: the login succeeds only if the remembered account
        // and password were restored into the form.
        AppHost.tap(again, R.id.bt_login);
        assertEquals(NewMainActivity.class, AppHost.next(10000).getClass());
    }

    @Test
    public void defaultPasswordLeadsToForcedChange() throws Exception {
        Activity next = AppHost.login(AppHost.startToLogin(), "13800138003", "00000000");
        assertEquals(ModifyPasswordActivity.class, next.getClass());
    }

    @Test
    public void pendingMerchantReachesMenuThatRefusesItsEntries() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138001", "a1234567");
        assertEquals(NewMainActivity.class, menu.getClass());
        AppHost.tap(menu, R.id.menuItem04);
        assertEquals("当前商户状态暂不支持此项操作", AppHost.toast());
        // A null next activity proves the refused tap started no screen, not just that a toast
        // appeared.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rejectedMerchantIsOfferedTheResubmitForm() throws Exception {
        Activity login = AppHost.startToLogin();
        AppHost.type(login, R.id.accountInputView, "13800138002");
        AppHost.type(login, R.id.pwdInputView, "a1234567");
        AppHost.tap(login, R.id.bt_login);
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("审核状态"), 10000));
        AppHost.tapInDialog(R.id.tipsBtConfirm);
        // getNextStartedActivity removes the intent from the shadow's queue, so it is read once
        // here and its extras are checked directly.
        Intent form = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("MODIFY_INFOR", form.getStringExtra("MODE"));
        assertTrue(form.getStringExtra("JSONSTRING").contains("440106199303033456"));
    }

    @Test
    public void oldVersionIsUpdatedAndInstalled() throws Exception {
        download(DownloadManager.STATUS_SUCCESSFUL);

        // On the download broadcast, the login screen starts the installer for that file.
        assertTrue(AppHost.until(() -> {
            // peekNextStartedActivity leaves the intent queued, so polling does not lose it;
            // getNextStartedActivity then takes it for the checks.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        }, 5000));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(install.getData().getPath().endsWith("zjmspay.apk"));
        // Through the app's FileProvider, readable by the installer: a phone refuses a file:// URI.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.evdeto.jltpay.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void failedDownloadIsNotInstalled() throws Exception {
        download(DownloadManager.STATUS_FAILED);

        assertTrue(AppHost.until(() -> "下载失败".equals(AppHost.toast()), 5000));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Either nothing was started or what was started is not a view intent, so no installer was
        // opened.
        assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
    }

    /** Logs in on an old version, accepts the update, and lets the download end with the given status. */
    private static void download(int status) throws Exception {
        // A minVersion above the value restored below makes the login offer an update; the finally
        // block restores it even if a step here fails, so later tests log in without the prompt.
        StandInServer.setConfig("minVersion", "160");
        try {
            Activity login = AppHost.startToLogin();
            AppHost.type(login, R.id.accountInputView, "13800138000");
            AppHost.type(login, R.id.pwdInputView, "a1234567");
            AppHost.tap(login, R.id.bt_login);
            assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("升级提示"), 10000));
            AppHost.tapInDialog(R.id.tipsBtConfirm);
        } finally {
            StandInServer.setConfig("minVersion", "150");
        }
        // Confirming the update only starts the service, and Robolectric records the start without
        // running it, so its work is run by hand below.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadFileIntentService.class.getName(), service.getComponent().getClassName());
        String url = service.getStringExtra("url");
        assertEquals("http://pay.example:80/update/zjmspay.apk", url);

        // The system's download manager fetches the file while the service polls it.
        // The service works on its own thread, as an IntentService does.
        DownloadFileIntentService svc = Robolectric.buildIntentService(DownloadFileIntentService.class, service).create().get();
        // onHandleIntent is reached by reflection with setAccessible; the separate thread lets the
        // test act as the download manager while the service waits on it.
        Method work = DownloadFileIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                work.invoke(svc, service);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        ShadowDownloadManager dm = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        // Once the service has enqueued its one request, the query below has a single row whose id
        // looks up that request in the shadow.
        assertTrue(AppHost.until(() -> dm.getRequestCount() == 1, 5000));
        Cursor all = ((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        all.moveToFirst();
        DownloadManager.Request request = dm.getRequest(all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)));
        all.close();
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // On success the test itself copies the file from the URL to the request's
            // destination, creating its folder, so the installer intent points at a file that
            // exists.
            File apk = new File(shadowOf(request).getDestination().getPath());
            apk.getParentFile().mkdirs();
            try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
                in.transferTo(out);
            }
        }
        // The status set here is what the polling service waits for; join waits at most 5000 ms
        // for the worker, so a stuck service cannot hang the test.
        shadowOf(request).setStatus(status);
        worker.join(5000);
    }
}
