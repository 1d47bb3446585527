/*
 * Walks the card-trading help pages and the about screen reached from the help hub after login.
 * The pager is moved one page at a time, and the dot row must mark the page just reached as
 * disabled and the page before it as enabled. The contact and site rows of the about screen each
 * open a confirm dialog. Confirming must start a call intent or a view intent with the shown
 * number or address, and the manifest must request CALL_PHONE so the call can be placed.
 */
package com.evdeto.jlpay.merchantmanager.helpabout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.view.ViewPager;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The help pages and the about screen, from the main menu of the seeded merchant. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

    @Test
    public void helpPagesPageThroughAndAboutShowsVersionContactAndSite() throws Exception {
        Activity main = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(main, R.id.menuItem07);
        Activity hub = AppHost.next(5000);
        AppHost.tap(hub, R.id.help_swipingtrade_layout);
        Activity help = AppHost.next(5000);
        assertEquals("刷卡交易帮助", ((TextView) help.findViewById(R.id.titlelayout_title)).getText().toString());
        ViewPager pager = (ViewPager) help.findViewById(R.id.myViewpager);
        ViewGroup dots = (ViewGroup) help.findViewById(R.id.ll);
        assertEquals(6, pager.getAdapter().getCount());
        // Pages 1 to 5 of the 6. Page 0 is where the pager starts, so each step checks the dot
        // reached and the dot just left.
        for (int page = 1; page < 6; page++) {
            pager.setCurrentItem(page); // the user's swipe
            // The dots are read only after idle, so the page change from setCurrentItem has been
            // handled.
            AppHost.idle();
            assertFalse(dots.getChildAt(page).isEnabled());
            assertTrue(dots.getChildAt(page - 1).isEnabled());
        }
        AppHost.show(help);
        // The last page's step text must be among the screen's texts once it is shown again.
        assertTrue(AppHost.texts(help).contains("第六步：交易成功，上传电子小票。"));

        AppHost.tap(hub, R.id.about_layout);
        Activity about = AppHost.next(5000);
        assertEquals("1.5.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
        AppHost.tap(about, R.id.contact_way);
        AppHost.tapInDialog(R.id.tipsBtConfirm);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4005550100", call.getDataString());
        // ACTION_CALL also needs CALL_PHONE at run time, so the requested permissions from the
        // package info are checked as well as the intent.
        String[] asked = about.getPackageManager().getPackageInfo(about.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.CALL_PHONE));
        AppHost.tap(about, R.id.official_site);
        AppHost.tapInDialog(R.id.tipsBtConfirm);
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.payment.example/", site.getDataString());
    }
}
