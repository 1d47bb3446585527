/*
 * Exercises fee setting: choosing an area, a fee class and a routing merchant, then saving and
 * cancelling, plus the field checks of the separate entry screen. The saved merchant ends up both
 * in the applicationData preferences and in MerchantEntity statics, so the first test clears those
 * statics in a finally block. That test then packs an ISO 8583 card sale itself to prove the saved
 * organization and terminal numbers travel with the sale. The second test relies on the order
 * area, fee class, merchant: the merchant row refuses until both earlier choices exist.
 */
package com.evdeto.jlpay.merchantmanager.feesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.entity.DeviceParams;
import com.evdeto.jlpay.entity.ISO8583;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jlpay.iso8583.utils.ByteUtils;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeeSettingTest {

    /** Area, fee class and a routing merchant from GETINSTMCHTINFO are chosen and saved; the card sale carries them. */
    @Test
    public void routingMerchantChosenSavedAndCarriedBySale() throws Exception {
        // The whole flow sits inside the try, so the statics are reset even when an assertion
        // fails partway.
        try {
            chooseSaveAndSell();
        } finally {
            // The choice lives in statics too: later tests in this JVM start without it.
            MerchantEntity.setOrganizationNo("");
            MerchantEntity.setOrganizationTerNo("");
            MerchantEntity.setOrganizationName("");
        }
    }

    private static void chooseSaveAndSell() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(menu, R.id.menuItem01);
        Activity screen = AppHost.next(5000);
        assertEquals(FeeSettingActivity.class, screen.getClass());

        AppHost.tap(screen, R.id.feesettingSelectProviceCityLayout);
        AppHost.tapTextInDialog("广东省");
        AppHost.tapTextInDialog("深圳市");
        assertTrue(AppHost.texts(screen).contains("广东省深圳市"));
        AppHost.tap(screen, R.id.feesettingFeeSelectLayout);
        AppHost.tapTextInDialog("餐饮类");
        AppHost.tap(screen, R.id.feesettingSelectMchtLayout);
        // The merchant list arrives from a request, so the dialog is polled for the expected name
        // before it is tapped.
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("深圳南山餐饮店"), 10000));
        AppHost.tapTextInDialog("深圳南山餐饮店");
        AppHost.tap(screen, R.id.feesetting_confirm);
        assertEquals("费率设置保存成功", AppHost.toast());
        assertTrue(AppHost.texts(screen).contains("深圳南山餐饮店"));

        // Where the card sale reads them (TradeSwipNFCActivity.getFeeData), and what its request packs.
        SharedPreferences prefs = screen.getSharedPreferences("applicationData", Context.MODE_PRIVATE);
        // The empty-string defaults make an unsaved key fail the check rather than throw.
        assertEquals("849440358120001", prefs.getString("oraganizationNo", ""));
        assertEquals("20000001", prefs.getString("oraganizationTerNo", ""));
        // The sale is packed with its static inputs: device type 30, the same as the bound reader;
        // trace 000123; batch 000001; and bound terminal 10000001. An ISOPackage is constructed
        // with that type before the static PackDataBankCardConsumerIC call.
        DeviceParams.DeviceType = 30;
        new ISOPackage(DeviceParams.DeviceType);
        ISO8583.TraceNo = "000123";
        ISO8583.NowBatchNum = "000001";
        MerchantEntity.setBindTermNo("10000001");
        Map<String, String> card = new HashMap<String, String>();
        card.put("PAN", "6222021234567890");
        card.put("SzEntryMode", "051");
        card.put("Encrytrack2", "6222021234567890D2512201");
        card.put("Encrytrack2len", "24");
        // 12.5 is the sale amount. The packed bytes become a hex string without separators so that
        // a run of fields can be searched as plain text.
        String sale = ByteUtils.getHexStrNoSpli(ISOPackage.PackDataBankCardConsumerIC(12.5, card).toByteArray());
        // The expected run is 22000001, then 05019, then the saved organization number and
        // terminal number back to back. The hex string is also the assertion message, so a failure
        // prints the whole packet.
        assertTrue(sale, sale.contains("22000001" + "05019" + "849440358120001" + "20000001"));
    }
    /** The merchant row needs an area and a fee class; each class asks for its own merchants; cancel drops the saved one. */
    @Test
    public void merchantListFollowsAreaAndFeeClassAndCancelClears() throws Exception {
        Activity menu = AppHost.login(AppHost.startToLogin(), "13800138000", "a1234567");
        AppHost.tap(menu, R.id.menuItem01);
        Activity screen = AppHost.next(5000);
        AppHost.tap(screen, R.id.feesettingSelectMchtLayout);
        // With no area chosen the merchant row refuses first. With an area but no fee class it
        // asks for the fee class next.
        assertEquals("请选择地区", AppHost.toast());
        AppHost.tap(screen, R.id.feesettingSelectProviceCityLayout);
        AppHost.tapTextInDialog("广东省");
        AppHost.tapTextInDialog("广州市");
        AppHost.tap(screen, R.id.feesettingSelectMchtLayout);
        assertEquals("请选择费率", AppHost.toast());
        AppHost.tap(screen, R.id.feesettingFeeSelectLayout);
        AppHost.tapTextInDialog("一般类");
        AppHost.tap(screen, R.id.feesettingSelectMchtLayout);
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("广州天河百货"), 10000));
        AppHost.tapTextInDialog("广州天河百货");

        // The second round changes both the area and the fee class, and a different merchant must
        // be listed, so the request follows the current pair.
        AppHost.tap(screen, R.id.feesettingSelectProviceCityLayout);
        AppHost.tapTextInDialog("深圳市");
        AppHost.tap(screen, R.id.feesettingFeeSelectLayout);
        AppHost.tapTextInDialog("民生类");
        AppHost.tap(screen, R.id.feesettingSelectMchtLayout);
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("深圳福田超市"), 10000));
        AppHost.tapTextInDialog("深圳福田超市");
        AppHost.tap(screen, R.id.feesetting_confirm);
        SharedPreferences prefs = screen.getSharedPreferences("applicationData", Context.MODE_PRIVATE);
        // Only the confirmed pick is saved. The value belongs to the second merchant, not to the
        // one tapped in the first round, which was never confirmed.
        assertEquals("849440358110002", prefs.getString("oraganizationNo", ""));

        // Cancel must clear both the preference and the MerchantEntity static and show 无 again, so
        // this test leaves no routing merchant behind.
        AppHost.tap(screen, R.id.feesetting_cancel);
        assertEquals("", prefs.getString("oraganizationNo", ""));
        assertEquals("", MerchantEntity.getOrganizationNo());
        assertTrue(AppHost.texts(screen).contains("无"));
    }

    /** The merchant entry screen that the host starts: save asks for each empty field in turn; cancel and back close it. */
    @Test
    public void entryScreenAsksForEachField() throws Exception {
        // The entry screen is started directly by intent, without login or the menu.
        Activity entry = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FeeSettingTestActivity.class));
        assertTrue(AppHost.texts(entry).contains("无"));
        // Save checks the fields in the order name, merchant number, terminal number and reports
        // the first empty one. Each step fills one more field and expects the next message.
        AppHost.tap(entry, R.id.feesetting_confirm);
        assertEquals("请输入商户名称", AppHost.toast());
        AppHost.type(entry, R.id.fee_orgname_et, "深圳市南山区测试便利店");
        AppHost.tap(entry, R.id.feesetting_confirm);
        assertEquals("请输入商户号", AppHost.toast());
        AppHost.type(entry, R.id.fee_orgno_et, "848581055110001");
        AppHost.tap(entry, R.id.feesetting_confirm);
        assertEquals("请输入商户终端号", AppHost.toast());
        AppHost.touch(entry, R.id.feesetting_cancel);
        assertTrue(entry.isFinishing());
        // A fresh instance is started because the first one is already finishing; back in the
        // title bar must close it just as cancel did.
        Activity again = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FeeSettingTestActivity.class));
        AppHost.touch(again, R.id.titlelayout_back);
        assertTrue(again.isFinishing());
    }
}
