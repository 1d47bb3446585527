package com.evdeto.jlpay.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.evdeto.jlpay.AppHost;
import com.evdeto.jlpay.NewMainActivity;
import com.evdeto.jlpay.entity.Construction;
import com.evdeto.jltpay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

/** Register a merchant and resubmit its registration info. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {

    @Test
    public void newMerchantRegistersAndLogsInAsPending() throws Exception {
        final String phone = "13900139005";
        Construction.HOST = ""; // a fresh start: no login has resolved the host yet
        Activity login = AppHost.startToLogin();
        Activity info = passwordStep(verifiedPhone(login, phone));
        merchantFields(info);
        AppHost.touch(info, R.id.titlelayout_nextLayout);
        Activity photos = settleStep(AppHost.next(5000));
        for (int slot : new int[]{R.id.iv_register_id03, R.id.iv_register_id06, R.id.iv_register_id08,
                R.id.iv_register_id09}) {
            photo(photos, slot);
        }
        AppHost.touch(photos, R.id.titlelayout_nextLayout);
        assertTrue(AppHost.until(() -> "注册成功,请登录！".equals(AppHost.toast()), 10000));
        // Success finishes the photo screen but leaves the login screen open, and the login below
        // uses it.
        assertTrue(photos.isFinishing() && !login.isFinishing());

        Map<String, String> merchant = StandInServer.user(phone);
        // The stored area and branch numbers come from the region and branch picked in the forms.
        assertEquals("1", merchant.get("mchtStatus"));
        assertEquals("440300", merchant.get("areaNo"));
        assertEquals("102584002015", merchant.get("openStlno"));
        // Slot 09's photo is filed under register/ followed by the phone and /09.
        assertNotNull(StandInServer.file("register/" + phone + "/09"));

        Activity menu = AppHost.login(login, phone, "c1234567");
        assertEquals(NewMainActivity.class, menu.getClass());
        // The pending merchant can log in but is refused at this menu item.
        AppHost.tap(menu, R.id.menuItem04);
        assertEquals("当前商户状态暂不支持此项操作", AppHost.toast());
    }

    @Test
    public void eachStepRefusesWhatItChecks() throws Exception {
        final String phone = "13900139015";
        AppHost.tap(AppHost.startToLogin(), R.id.tv_register);
        Activity code = AppHost.next(5000);
        AppHost.type(code, R.id.phoneInputView, phone);
        AppHost.tap(code, R.id.getvarificateCodeTv);
        assertTrue(AppHost.until(() -> StandInServer.smsCode(phone) != null, 5000));
        final String sent = StandInServer.smsCode(phone);
        // The wrong code is chosen to differ from the sent one: 000000, unless that is what was
        // sent, then 111111.
        AppHost.type(code, R.id.varifiCodeInputView, "000000".equals(sent) ? "111111" : "000000");
        AppHost.tap(code, R.id.titlelayout_nextLayout);
        assertTrue(AppHost.until(() -> "验证有误，请重新填写".equals(AppHost.toast()), 5000));
        AppHost.type(code, R.id.varifiCodeInputView, sent);
        AppHost.tap(code, R.id.titlelayout_nextLayout);
        // The right code opens the password screen; backing out of it returns to the code screen
        // with the same code still typed.
        AppHost.tap(AppHost.next(5000), R.id.titlelayout_back);
        // Toasts are reset so the wait below can't match the earlier refusal's toast.
        ShadowToast.reset();
        AppHost.tap(code, R.id.titlelayout_nextLayout); // the same code again: it was spent
        assertTrue(AppHost.until(() -> "验证有误，请重新填写".equals(AppHost.toast()), 5000));
        AppHost.tap(code, R.id.getvarificateCodeTv);
        // Waits until a fresh code, different from the spent one, has been sent before typing it.
        assertTrue(AppHost.until(() -> !sent.equals(StandInServer.smsCode(phone)), 5000));
        AppHost.type(code, R.id.varifiCodeInputView, StandInServer.smsCode(phone));
        AppHost.tap(code, R.id.titlelayout_nextLayout);

        Activity pwd = AppHost.next(5000);
        AppHost.type(pwd, R.id.registerPwdInputView, "c1234567");
        AppHost.type(pwd, R.id.registerconfirmPwdInputView, "c7654321");
        AppHost.tap(pwd, R.id.titlelayout_nextLayout);
        // The mismatch toast is read without polling, so it must appear within the tap itself.
        assertEquals("两次密码不一致", AppHost.toast());

        // passwordStep types matching passwords on this same screen and moves on to the merchant
        // screen.
        Activity info = passwordStep(pwd);
        merchantFields(info);
        // A 16-character ID number is refused; the 18-character one ending in X passes.
        AppHost.type(info, R.id.mcthIdentificateInputView, "4403051995050512");
        AppHost.tap(info, R.id.titlelayout_nextLayout);
        assertEquals("请填写正确详身份证", AppHost.toast());
        AppHost.type(info, R.id.mcthIdentificateInputView, "44030519950505123X");
        AppHost.type(info, R.id.mcthEmailInputView, "new.example.com");
        AppHost.tap(info, R.id.titlelayout_nextLayout);
        assertEquals("请填写正确的邮箱", AppHost.toast());
        AppHost.type(info, R.id.mcthEmailInputView, "new@example.com");
        AppHost.tap(info, R.id.titlelayout_nextLayout);

        Activity photos = settleStep(AppHost.next(5000));
        // With no photos the refusal names the ID front; with three taken it names the hand-held
        // bank card photo still missing.
        AppHost.tap(photos, R.id.titlelayout_nextLayout);
        assertEquals("请上传身份证正面照", AppHost.toast());
        photo(photos, R.id.iv_register_id03);
        photo(photos, R.id.iv_register_id06);
        photo(photos, R.id.iv_register_id08);
        AppHost.tap(photos, R.id.titlelayout_nextLayout);
        assertEquals("请上传手持银行卡照", AppHost.toast());
        photo(photos, R.id.iv_register_id09);

        String host = Construction.HOST;
        Construction.HOST = "127.0.0.2"; // the backend cannot be reached
        try {
            AppHost.tap(photos, R.id.titlelayout_nextLayout);
            assertTrue(AppHost.until(() -> "注册失败,请稍后重试".equals(AppHost.toast()), 10000));
        } finally {
            Construction.HOST = host;
        }
        assertFalse(photos.isFinishing());
        assertEquals(null, StandInServer.user(phone));
    }

    @Test
    public void rejectedMerchantResubmitsChangedInfo() throws Exception {
        Activity login = AppHost.startToLogin();
        AppHost.type(login, R.id.accountInputView, "13800138007");
        AppHost.type(login, R.id.pwdInputView, "a1234567");
        AppHost.tap(login, R.id.bt_login);
        // Logging in as this merchant shows a dialog about its review status; confirming it opens
        // a form filled with the merchant's stored details.
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("审核状态"), 10000));
        AppHost.tapInDialog(R.id.tipsBtConfirm);

        Activity form = AppHost.next(5000);
        assertEquals("广州市越秀区退回小店", text(form, R.id.et_register_merchtname));
        assertEquals("越秀区北京路7号", text(form, R.id.et_register_addr));
        assertEquals("440100", text(form, R.id.et_register_areano));
        assertEquals("广州市", ((Spinner) form.findViewById(R.id.sp_city)).getSelectedItem());

        AppHost.type(form, R.id.et_register_merchtname, "广州市越秀区重交小店");
        // In the branch dialog, bank name and keyword set the search, and the lookup fills the
        // spinner with three rows; index 1, the second row, is chosen.
        AppHost.tap(form, R.id.bankNoName);
        AppHost.typeInDialog(R.id.et_register_spesettleds, "中国工商银行");
        AppHost.typeInDialog(R.id.et_register_bankkey, "营业部");
        // The spinner is fetched once and then polled, because its rows arrive after the lookup
        // answers.
        final Spinner branches = (Spinner) AppHost.dialog().findViewById(R.id.sp_BankNo);
        AppHost.tapInDialog(R.id.getOpenBankNo);
        assertTrue(AppHost.until(() -> branches.getCount() == 3, 5000));
        branches.setSelection(1);
        AppHost.tapInDialog(R.id.BankNoConfirm);
        assertEquals("中国工商银行深圳分行营业部", text(form, R.id.bankNoName));
        // This form's bank card slot is iv_register_card08, where the new-merchant photo screen
        // uses iv_register_id08.
        for (int slot : new int[]{R.id.iv_register_id03, R.id.iv_register_id06, R.id.iv_register_card08,
                R.id.iv_register_id09}) {
            photo(form, slot);
        }
        AppHost.tap(form, R.id.bt_register);
        assertTrue(AppHost.until(() -> "信息修改成功！".equals(AppHost.toast()), 10000));

        Map<String, String> merchant = StandInServer.user("13800138007");
        assertEquals("3", merchant.get("mchtStatus"));
        assertEquals("广州市越秀区重交小店", merchant.get("mchtNm"));
        assertEquals("102584000002", merchant.get("openStlno"));
        assertEquals("440100", merchant.get("areaNo"));
        assertNotNull(StandInServer.file("register/13800138007/08"));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** From the login screen through the code screen to the password screen. */
    private static Activity verifiedPhone(Activity login, final String phone) throws Exception {
        AppHost.tap(login, R.id.tv_register);
        Activity code = AppHost.next(5000);
        AppHost.touch(code, R.id.phoneInputView);
        AppHost.type(code, R.id.phoneInputView, phone);
        AppHost.tap(code, R.id.getvarificateCodeTv);
        assertTrue(AppHost.until(() -> StandInServer.smsCode(phone) != null, 5000));
        AppHost.type(code, R.id.varifiCodeInputView, StandInServer.smsCode(phone));
        AppHost.touch(code, R.id.titlelayout_nextLayout);
        return AppHost.next(5000);
    }

    /** Sets the password; returns the merchant screen. */
    private static Activity passwordStep(Activity pwd) throws Exception {
        AppHost.touch(pwd, R.id.registerPwdInputView);
        AppHost.type(pwd, R.id.registerPwdInputView, "c1234567");
        AppHost.type(pwd, R.id.registerconfirmPwdInputView, "c1234567");
        AppHost.touch(pwd, R.id.titlelayout_nextLayout);
        return AppHost.next(5000);
    }

    /** Fills the merchant screen, its region from the app's area table. */
    private static void merchantFields(Activity info) {
        AppHost.touch(info, R.id.mcthNameInputView);
        AppHost.type(info, R.id.mcthNameInputView, "深圳市南山区新开小店");
        AppHost.type(info, R.id.mcthIdentificateInputView, "44030519950505123X");
        AppHost.type(info, R.id.mcthEmailInputView, "new@example.com");
        AppHost.type(info, R.id.mcthAddrInputView, "南山区学府路5号");
        AppHost.type(info, R.id.mcthSnoInputView, "SN0005");
        // The region is picked in a list dialog: the province row, then the city row, then
        // confirm.
        AppHost.tap(info, R.id.reigsterMtchprovicecityLayout);
        pick("广东省", "深圳市");
    }

    /** Fills the settlement screen, its bank and branch from the backend; returns the photo screen. */
    private static Activity settleStep(Activity settle) throws Exception {
        AppHost.touch(settle, R.id.registerSettleAccountNameInputView);
        AppHost.type(settle, R.id.registerSettleAccountNameInputView, "孙七");
        AppHost.type(settle, R.id.registerSettleAccountNoInputView, "6222024000052345678");
        AppHost.tap(settle, R.id.registerSettleProviceCityLayout);
        pick("广东省", "深圳市");
        AppHost.tap(settle, R.id.registerSettleBankNameLayout);
        // Bank and branch rows come from the backend, so each dialog is awaited until the wanted
        // row shows before it is picked.
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("中国工商银行"), 5000));
        pick("中国工商银行");
        AppHost.tap(settle, R.id.registerSettleSubBankLayout);
        assertTrue(AppHost.until(() -> AppHost.dialogTexts().contains("中国工商银行深圳南山支行"), 5000));
        pick("中国工商银行深圳南山支行");
        AppHost.touch(settle, R.id.titlelayout_nextLayout);
        return AppHost.next(5000);
    }

    /** Picks the rows in the list dialog and confirms. */
    private static void pick(String... rows) {
        for (String row : rows) {
            // Rows are tapped by their text in the given order, and the dialog's next button then
            // confirms them all.
            AppHost.tapTextInDialog(row);
        }
        AppHost.tapInDialog(R.id.titlelayout_nextLayout);
    }

    /** Takes the photo of a slot: the slot, "拍照", the camera permission (asked once), the camera. */
    private static void photo(Activity screen, int slot) throws Exception {
        AppHost.touch(screen, slot);
        AppHost.tapInDialog(R.id.tipsBtConfirm);
        // Only the first slot asks for the camera permission, because the permission is asked once
        // per run.
        if (slot == R.id.iv_register_id03) {
            AppHost.allowPermissions(screen);
        }
        AppHost.takePhoto(screen);
    }
}
