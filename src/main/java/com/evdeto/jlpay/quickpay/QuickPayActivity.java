/*
 * Runs a two-page quick-payment form: the first page takes the amount and settlement (debit)
 * details, and the second takes the paying card details and, for SMS payment, a verification code.
 * At start it sends a TCP merchant-info query. The reply arrives through EventBus in onEvent and
 * fills quickPay with the settlement account, phone, identity number and the two merchant keys
 * used later. Orders and SMS payments go through XmlHttpManager as pay.tncard.order and
 * pay.tncard.sms, with data AES-encrypted under mchtAnotherKey and MD5-signed with mchtKey;
 * replies come back in requestSuccess, requestFailure or requestException. stepIndex and
 * PaymentChannel steer most callbacks, and view updates are posted to handler by message number,
 * which for channel 2 ends in the UnionPay plugin and onActivityResult.
 */
package com.evdeto.jlpay.quickpay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.adapter.VerticalFragementPagerAdapter;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.QuickPayEntity;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jlpay.net.json.api.MchtInfoQueryEntity;
import com.evdeto.jlpay.net.json.api.QuickPayJsonEntity;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.payutils.QuickPaUtils;
import com.evdeto.jltpay.payutils.XmlHttpManager;
import com.evdeto.jltpay.utils.Utils;
import com.evdeto.jltpay.utils.ViewSetTextUtils;
import com.unionpay.UPPayAssistEx;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷支付Activity.<br>
 */
public class QuickPayActivity extends MyBaseActivity implements ViewPager.OnPageChangeListener, XmlHttpManager.XmlHttpCallBack, TextWatcher {

    // ----------------------------------------control

    private ImageView titlelayout_back;
    private TextView titlelayout_title, titlelayout_nextTv, titleleft_Tv;
    private RelativeLayout titlelayout_nextLayout;
    private ViewPager quickpay_vp;
    private TextView qpOrder_bt, qpay_1, qpay_2;
    /**
     * qppayMsgCode_et, the qpCreditcard fields and qpidentityNo live on the second page (view2),
     * while the amount, debit card and bank name fields live on the first (view1), as initUI binds
     * them.
     */
    private EditText qppayMsgCode_et, qpSum_et, qpDebitcardno_et, qpDebitcardHolder_et, qpDebitcardTel_et, qpCreditcardno_et, qpCreditcardHolder_et, qpDebitcardBankName_et, qpidentityNo, qpCreditcardTel_et, qpCreditcardExpdate_et, qpCreditcardCvn2_et;
    /**
     * qpDebitcardBankName_layout and channelParams_layout are swapped by show_hide according to
     * PaymentChannel; msgCode_layout is only shown after a successful order, through handler case
     * 3.
     */
    private LinearLayout qpDebitcardBankName_layout, msgCode_layout, channelParams_layout;
    private View view1, view2;

    // ---------------------------------------object
    private QuickPayEntity quickPay;
    /**
     * params is a TreeMap, so the request fields put in quickPay are kept in key order when handed
     * to QuickPaUtils.Md5Entrpy; the same map is reused and its keys overwritten on each request.
     * responeMap holds the last parsed HTTP reply.
     */
    private Map<String, String> params, responeMap;
    /**
     * Persists the last settlement bank name under "Debitbankname" in applicationData; it is
     * restored in initParams and saved whenever step 0 validates.
     */
    private SharedPreferences sharep;
    private SharedPreferences.Editor Editor_sharep;
    /**
     * 0 while on the first page, 1 on the second page (also while an order is pending), 2 once an
     * SMS payment request has been sent; failures put 2 back to 1 so the user can retry from the
     * second page.
     */
    private int stepIndex = 0;

    /**
     * Replaced on each merchant-info query; its reply is delivered through EventBus to onEvent,
     * not through this reference.
     */
    private TcpRequest tcpRequest = null;

    // ---------------------------------------string
    private final String mMode = "00"; // 银联控件运行模式

    // ---------------------------------------array
    private List<View> pagers;

    // --------------------------------------adapter/Handler/Intent
    private VerticalFragementPagerAdapter adapter;

    /**
     * 1 selects SMS-verified payment and 2 the UnionPay plugin, per the comments in show_hide; set
     * by the qpay_1/qpay_2 buttons and by afterTextChanged from the typed amount.
     */
    private int PaymentChannel = 1;
    /**
     * Scratch result inside params, overwritten on every check.
     */
    private boolean condition = false;// 校验标记符
    /**
     * Handed to every Utils.HandlerMessage call together with handler.
     */
    private Message msg;
    private XmlHttpManager xmlHttp;
    /**
     * When true, initParams fills quickPay with fixed sample data and handler case 1 skips
     * showData.
     */
    private boolean isTest = false;

    // ---------------------------------------methods
    // start-----------------------------------------------------------start
    //
    @Override
    public void onCreate() {
        // Only sets the layout; views are bound in initUI.
        setContentView(R.layout.activity_quick_pay);
    }

    @Override
    public void initUI() {
        qpay_1 = (TextView) findViewById(R.id.qpay_1);
        qpay_2 = (TextView) findViewById(R.id.qpay_2);
        titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
        titleleft_Tv = (TextView) findViewById(R.id.titleleft_Tv);
        titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
        titlelayout_nextTv = (TextView) findViewById(R.id.titlelayout_nextTv);
        titlelayout_nextLayout = (RelativeLayout) findViewById(R.id.titlelayout_nextLayout);
        // The right-hand header area holds the step button (下一步/支付/下单) whose click drives the step
        // logic in onClick.
        titlelayout_nextLayout.setVisibility(View.VISIBLE);
        quickpay_vp = (ViewPager) findViewById(R.id.quickpay_vp);

        // Both pages are inflated without a parent and handed to VerticalFragementPagerAdapter in
        // callFunc; each field below is looked up on the page that holds it, so looking on the
        // wrong page would yield null.
        view1 = (ScrollView) LayoutInflater.from(this).inflate(R.layout.viewpager4, null);
        view2 = (ScrollView) LayoutInflater.from(this).inflate(R.layout.viewpager5, null);

        msgCode_layout = (LinearLayout) view2.findViewById(R.id.msgCode_layout);
        qpOrder_bt = (TextView) view2.findViewById(R.id.qpOrder_bt);
        qppayMsgCode_et = (EditText) view2.findViewById(R.id.qppayMsgCode_et);
        qpSum_et = (EditText) view1.findViewById(R.id.qpSum_et);
        qpDebitcardno_et = (EditText) view1.findViewById(R.id.qpDebitcardno_et);
        qpDebitcardHolder_et = (EditText) view1.findViewById(R.id.qpDebitcardHolder_et);
        qpDebitcardTel_et = (EditText) view1.findViewById(R.id.qpDebitcardTel_et);
        qpDebitcardBankName_et = (EditText) view1.findViewById(R.id.qpDebitcardBankName_et);
        qpDebitcardBankName_layout = (LinearLayout) view1.findViewById(R.id.qpDebitcardBankName_layout);
        qpCreditcardHolder_et = (EditText) view2.findViewById(R.id.qpCreditcardHolder_et);
        qpCreditcardno_et = (EditText) view2.findViewById(R.id.qpCreditcardno_et);
        qpidentityNo = (EditText) view2.findViewById(R.id.qpidentityNo);
        qpCreditcardTel_et = (EditText) view2.findViewById(R.id.qpCreditcardTel_et);
        qpCreditcardExpdate_et = (EditText) view2.findViewById(R.id.qpCreditcardExpdate_et);
        qpCreditcardCvn2_et = (EditText) view2.findViewById(R.id.qpCreditcardCvn2_et);
        channelParams_layout = (LinearLayout) view2.findViewById(R.id.channelParams_layout);

        titlelayout_nextTv.setVisibility(View.VISIBLE);
        titlelayout_nextTv.setText("下一步");

        // Applies the initial PaymentChannel of 1 so the first layout matches the SMS flow.
        show_hide();

    }

    /**
     * 动态显示或影藏控件(切换控件)
     */
    private void show_hide() {

        // Channel 1 hides the bank name input and shows channelParams_layout; channel 2 does the
        // reverse. In channel 2 the next button is forced visible only on step 1, otherwise its
        // visibility is left as it was.
        if (PaymentChannel == 1) {// 短信验证支付
            qpDebitcardBankName_layout.setVisibility(View.GONE);
            channelParams_layout.setVisibility(View.VISIBLE);
            titlelayout_nextTv.setVisibility(View.VISIBLE);

        } else {// 银联控件支付
            qpDebitcardBankName_layout.setVisibility(View.VISIBLE);
            channelParams_layout.setVisibility(View.GONE);
            if (stepIndex == 1) {
                titlelayout_nextTv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void registerEvent() {
        // Typing an amount can switch PaymentChannel on the fly, see afterTextChanged.
        qpSum_et.addTextChangedListener(this);
        qpay_1.setOnClickListener(this);
        qpay_2.setOnClickListener(this);
        titleleft_Tv.setOnClickListener(this);
        titlelayout_back.setOnClickListener(this);
        titlelayout_nextTv.setOnClickListener(this);
        qpOrder_bt.setOnClickListener(this);
        quickpay_vp.addOnPageChangeListener(this);
        Utils.setPricePoint(qpSum_et);
    }

    @Override
    public void initParams() {
        sharep = this.getApplicationContext().getSharedPreferences("applicationData", Context.MODE_PRIVATE);
        Editor_sharep = sharep.edit();
        pagers = new ArrayList<>();
        quickPay = new QuickPayEntity();
        params = new TreeMap<String, String>();
        xmlHttp = new XmlHttpManager();

        // Restores the bank name saved at the last successful step 0; an empty string on first
        // run.
        quickPay.setDebitbankname(sharep.getString("Debitbankname", ""));
        Utils.LogShow("Debitbankname", quickPay.getDebitbankname());

        if (isTest) {
            quickPay.setUsername("测试用户");
            quickPay.setCvn2("123");
            quickPay.setIdentityno("110101199001011234");
            quickPay.setNotifyurl("local");
            quickPay.setDebitcardno("6200000000000001");
            quickPay.setCreditcardno("6200000000000002");
            quickPay.setExpdate("2506");
            quickPay.setCredittel("13800000000");
            quickPay.setDebittel("13800000000");
            if (PaymentChannel == 1) {
                quickPay.setTotalfee("10.00");
            } else {
                quickPay.setTotalfee("50.00");
            }

            quickPay.setDebitbankname("光大银行");

        }

    }

    @Override
    public void callFunc() {
        titlelayout_title.setText("快捷结算信息");
        pagers.add(view1);
        pagers.add(view2);

        // 设置adapter
        adapter = new VerticalFragementPagerAdapter(pagers);
        // Page 0 is view1 and page 1 is view2; onPageScrolled and onKeyDown rely on that order.
        quickpay_vp.setAdapter(adapter);

        // Subscribed before the request, so a fast reply is not lost before onStart.
        EventBus.getDefault().register(this);
        // The reply arrives later in onEvent; showData runs only after it succeeds.
        mchtInfoQueryRequest();

    }

    private void showData() {
        ViewSetTextUtils.setText(qpSum_et, quickPay.getTotalfee(), "");
        // substring(6, len - 4) needs a card number of at least 10 characters, otherwise it
        // throws; for a 16-digit number m1 is the 6 characters at indexes 6 to 11 and len - 10 is
        // 6, both passed to Utils.Replace2Asterisks for the displayed text.
        String m1 = quickPay.getDebitcardno().substring(6, quickPay.getDebitcardno().length() - 4);

        ViewSetTextUtils.setText(qpDebitcardno_et, Utils.Replace2Asterisks(quickPay.getDebitcardno(), m1, quickPay.getDebitcardno().length() - 10), "");

        ViewSetTextUtils.setText(qpDebitcardHolder_et, quickPay.getUsername(), "");
        ViewSetTextUtils.setText(qpDebitcardTel_et, quickPay.getDebittel(), "");

        ViewSetTextUtils.setText(qpCreditcardHolder_et, quickPay.getUsername(), "");
        ViewSetTextUtils.setText(qpCreditcardno_et, quickPay.getCreditcardno(), "");

        // Same masking as the debit card: for an 18-character identity number m2 spans indexes 6
        // to 13 and len - 10 is 8.
        String m2 = quickPay.getIdentityno().substring(6, quickPay.getIdentityno().length() - 4);
        ViewSetTextUtils.setText(qpidentityNo, Utils.Replace2Asterisks(quickPay.getIdentityno(), m2, quickPay.getIdentityno().length() - 10), "");

        ViewSetTextUtils.setText(qpCreditcardTel_et, quickPay.getCredittel(), "");
        ViewSetTextUtils.setText(qpCreditcardExpdate_et, quickPay.getExpdate(), "");
        ViewSetTextUtils.setText(qpCreditcardCvn2_et, quickPay.getCvn2(), "");
        // The bank name comes from preferences or the test data, not from the merchant-info reply.
        ViewSetTextUtils.setText(qpDebitcardBankName_et, quickPay.getDebitbankname(), "");
    }

    // --------------------------dispose event ABOUT click-----------------start

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press is handled; on the second page back scrolls to page 0, whose scroll
        // callback resets stepIndex to 0. Step 2 has no case here, so back does nothing while a
        // payment is in flight.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            switch (stepIndex) {
            case 0:
                Utils.closeActivity(this, 0);
                break;
            case 1:
                quickpay_vp.setCurrentItem(0, true);
                break;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.qpOrder_bt:
            qpOrder();
            break;
        case R.id.qpay_1:
            PaymentChannel = 1;
            qpay_1.setBackgroundResource(R.drawable.button_layout_border_left_on);
            qpay_2.setBackgroundResource(R.drawable.button_layout_border_right_off);
            show_hide();
            break;
        case R.id.qpay_2:
            PaymentChannel = 2;
            qpay_2.setBackgroundResource(R.drawable.button_layout_border_left_on);
            qpay_1.setBackgroundResource(R.drawable.button_layout_border_right_off);
            show_hide();
            break;
        case R.id.titlelayout_back:
            Utils.closeActivity(this, 0);
            break;
        case R.id.titlelayout_nextTv:
            // Reads every field into quickPay before either step validates them.
            getInput();

            switch (stepIndex) {
            case 0:
                // Moving to page 1 also saves the bank name so it is prefilled next time.
                if (params(0)) {
                    Editor_sharep.putString("Debitbankname", quickPay.getDebitbankname());
                    Editor_sharep.commit();
                    stepIndex = 1;
                    titlelayout_back.setVisibility(View.GONE);
                    titlelayout_title.setText("结算信息");
                    titlelayout_nextTv.setVisibility(View.VISIBLE);
                    if (PaymentChannel == 1) {
                        titlelayout_nextTv.setText("支付");
                    } else {
                        titlelayout_nextTv.setText("下单");
                    }
                    titleleft_Tv.setVisibility(View.VISIBLE);
                    titleleft_Tv.setText("上一步");
                    quickpay_vp.setCurrentItem(1, true);
                }
                break;
            case 1:
                // The second press in channel 1 sends the SMS code; params(2) needs the outtradeno
                // and payorderno from a successful order plus the typed code. stepIndex becomes 2
                // before the request so quickPay shows "正在交易" and requestSuccess treats the reply
                // as a payment.
                if (PaymentChannel == 1) {// 短信验证支付
                    if (params(2)) {
                        stepIndex = 2;
                        quickPay("pay.tncard.sms", QuickPaUtils.AESEntrpy(new QuickPayJsonEntity(quickPay.getOuttradeno(), quickPay.getPayorderno(), quickPay.getMsgCode()).getMessage(), quickPay.getMchtAnotherKey()));
                    }
                } else {// 银联控件
                    // For the UnionPay channel this press only places the order; the plugin is
                    // started later from requestSuccess through handler case 9.
                    qpOrder();// 下单
                }

                break;
            }

            break;
        case R.id.titleleft_Tv:
            // Resets the header to step 0 and scrolls back; the scroll callback then repeats the
            // same reset.
            stepIndex = 0;
            titlelayout_back.setVisibility(View.VISIBLE);
            titlelayout_title.setText("结算信息");
            titlelayout_nextTv.setVisibility(View.VISIBLE);
            titlelayout_nextTv.setText("下一步");
            titleleft_Tv.setVisibility(View.GONE);
            titleleft_Tv.setText("上一步");
            quickpay_vp.setCurrentItem(0, true);
            break;
        }

    }

    private void qpOrder() {

        // Clearing payorderno first makes params(2) reject SMS payment until a new order succeeds,
        // so a code is never sent against an earlier order.
        quickPay.setPayorderno("");
        getInput();
        // Ordering only proceeds from the second page; on any other step the press does nothing.
        if (stepIndex == 1) {
            if (params(1)) {
                Utils.LogShow("快捷", "下单");
                // The order body is built from the whole entity and the channel, then
                // AES-encrypted with mchtAnotherKey from the merchant-info reply.
                quickPay("pay.tncard.order", QuickPaUtils.AESEntrpy(new QuickPayJsonEntity(quickPay, PaymentChannel).getMessage(), quickPay.getMchtAnotherKey()));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly while scrolling. Position 1 validates only when coming from step 0: if
        // params(0) fails the pager is sent back to page 0, so the card page cannot be reached
        // with a bad amount or a missing phone or bank name.
        switch (position) {
        case 0:
            stepIndex = 0;
            titlelayout_back.setVisibility(View.VISIBLE);
            titlelayout_title.setText("结算信息");
            titlelayout_nextTv.setVisibility(View.VISIBLE);
            titlelayout_nextTv.setText("下一步");
            titleleft_Tv.setVisibility(View.GONE);
            titleleft_Tv.setText("上一步");
            break;
        case 1:
            getInput();
            if (stepIndex == 0) {
                if (params(0)) {
                    stepIndex = 1;
                    Editor_sharep.putString("Debitbankname", quickPay.getDebitbankname());
                    Editor_sharep.commit();
                    titlelayout_back.setVisibility(View.GONE);
                    titlelayout_title.setText("支付信息");
                    titlelayout_nextTv.setVisibility(View.VISIBLE);
                    if (PaymentChannel == 1) {
                        titlelayout_nextTv.setText("支付");
                    } else {
                        titlelayout_nextTv.setText("下单");
                    }
                    titleleft_Tv.setVisibility(View.VISIBLE);
                    titleleft_Tv.setText("上一步");
                } else {
                    stepIndex = 0;
                    quickpay_vp.setCurrentItem(0, true);
                }
            }

            break;
        }
        // Reapplied after every scroll event because the step or channel may have changed.
        show_hide();
    }

    @Override
    public void onPageSelected(int position) {
        // Snaps the pager to the chosen page without animation.
        quickpay_vp.setCurrentItem(position, false);
    }

    /**
     * 获取界面输入内容
     */
    private void getInput() {
        // The notify URL is fixed to "local" on every read.
        quickPay.setNotifyurl("local");
        // The amount is stored as typed and, when not empty, replaced by Utils.yuan2fen of its
        // double value; a non-numeric entry makes parseDouble throw here.
        quickPay.setTotalfee(qpSum_et.getText().toString());
        if (Utils.isNotEmpty(quickPay.getTotalfee())) {
            quickPay.setTotalfee(Utils.yuan2fen(Double.parseDouble(quickPay.getTotalfee())));
        }

        quickPay.setDebittel(qpDebitcardTel_et.getText().toString());

        quickPay.setUsername(qpDebitcardHolder_et.getText().toString());

        quickPay.setCreditcardno(qpCreditcardno_et.getText().toString());
        quickPay.setCredittel(qpCreditcardTel_et.getText().toString());
        quickPay.setExpdate(qpCreditcardExpdate_et.getText().toString());
        quickPay.setCvn2(qpCreditcardCvn2_et.getText().toString());
        quickPay.setMsgCode(qppayMsgCode_et.getText().toString());

        // Identity number and debit card number are not read back, so the masked text shown for
        // them never replaces the values from the merchant-info reply.
        quickPay.setDebitbankname(qpDebitcardBankName_et.getText().toString());

        Utils.LogShow("quickPay entity", quickPay.toString());
    }

    /**
     * 对参数校验
     */
    private boolean params(int step) {
        // Step 0 needs the amount plus the debit phone for channel 1 or the bank name for channel
        // 2. The amount is checked after getInput's yuan2fen conversion against 0 and 2000000; the
        // toast quotes ￥20000, which matches 2000000 if that value is in fen.
        switch (step) {
        case 0:
            if (PaymentChannel == 1) {
                condition = Utils.isNotEmpty(quickPay.getTotalfee()) && (Utils.isNotEmpty(quickPay.getDebittel()));
            } else {
                condition = Utils.isNotEmpty(quickPay.getTotalfee()) && (Utils.isNotEmpty(quickPay.getDebitbankname()));
            }
            if (condition) {

                Utils.LogShow("交易金额", Double.parseDouble(quickPay.getTotalfee()));
                if (Double.parseDouble(quickPay.getTotalfee()) == 0 || (Double.parseDouble(quickPay.getTotalfee()) > 2000000)) {
                    ToastManager.show(QuickPayActivity.this, "无效金额,交易金额不能等于￥0或大于￥20000");
                    return false;
                }
                return true;
            } else if (!Utils.isNotEmpty(quickPay.getTotalfee())) {
                ToastManager.show(QuickPayActivity.this, "无效金额");
            } else if (PaymentChannel != 1 && !Utils.isNotEmpty(quickPay.getDebitbankname())) {
                ToastManager.show(QuickPayActivity.this, "结算银行不能为空");
            } else {
                ToastManager.show(QuickPayActivity.this, "手机号不能为空");
            }
            return false;
        case 1:
            // Step 1 makes a new outtradeno on every call, even if validation then fails:
            // Utils.getSysMTime followed by (Math.random() * 9 + 1) * 10000, which lies in [10000,
            // 100000), so the suffix has five digits; a random 0.5 gives 55000.
            quickPay.setOuttradeno(Utils.getSysMTime(QuickPayActivity.this).concat((int) ((Math.random() * 9 + 1) * 10000) + ""));
            // Channel 1 also needs the card phone, expiry and CVN2; channel 2 needs only name,
            // card number and identity number.
            if (PaymentChannel == 1) {
                condition = Utils.isNotEmpty(quickPay.getUsername()) && Utils.isNotEmpty(quickPay.getCreditcardno()) && Utils.isNotEmpty(quickPay.getIdentityno()) && Utils.isNotEmpty(quickPay.getCredittel()) && Utils.isNotEmpty(quickPay.getExpdate()) && Utils.isNotEmpty(quickPay.getCvn2());
            } else {
                condition = Utils.isNotEmpty(quickPay.getUsername()) && Utils.isNotEmpty(quickPay.getCreditcardno()) && Utils.isNotEmpty(quickPay.getIdentityno());
            }
            if (condition) {
                return true;
            } else if (!Utils.isNotEmpty(quickPay.getCreditcardno())) {
                ToastManager.show(QuickPayActivity.this, "交易卡不能为空");
            } else if (!Utils.isNotEmpty(quickPay.getIdentityno())) {
                ToastManager.show(QuickPayActivity.this, "身份证号不能为空");
            } else if (!Utils.isNotEmpty(quickPay.getCredittel())) {
                ToastManager.show(QuickPayActivity.this, "银行卡预留手机号不能为空");
            } else if (!Utils.isNotEmpty(quickPay.getExpdate())) {
                ToastManager.show(QuickPayActivity.this, "有效期不能为空");
            } else {
                ToastManager.show(QuickPayActivity.this, "卡验证码不能为空");
            }
            return false;
        case 2:
            // Step 2 needs the order number, the payorderno from the order reply and the SMS code;
            // the toast names the first one missing.
            if (!Utils.isNotEmpty(quickPay.getOuttradeno()) || !Utils.isNotEmpty(quickPay.getPayorderno()) || !Utils.isNotEmpty(quickPay.getMsgCode())) {
                if (!Utils.isNotEmpty(quickPay.getOuttradeno())) {
                    ToastManager.show(QuickPayActivity.this, "订单号不能为空,请先下单获取");
                } else if (!Utils.isNotEmpty(quickPay.getPayorderno())) {
                    ToastManager.show(QuickPayActivity.this, "原始订单号不能为空,请先下单获取");
                } else {
                    ToastManager.show(QuickPayActivity.this, "验证码不能为空");
                }

                return false;
            } else {
                return true;
            }

        }

        // Any other step number fails validation.
        return false;

    }

    @Override
    protected void onStart() {
        super.onStart();
        // callFunc has already registered, and EventBus rejects a second registration of the same
        // subscriber, hence the check; after onStop the next onStart registers again.
        if (!EventBus.getDefault().isRegistered(this)) {// 注册
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {// 取消注册
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 查询商户结算信息
     */
    private void mchtInfoQueryRequest() {
        // The reply comes back as an EventBus event handled by onEvent; only exceptions thrown
        // while building or sending the query are reported here, as a toast through handler case
        // 2.
        try {

            new ISOPackage(-1);
            TcpRequest.messtype = 0;
            tcpRequest = null;
            tcpRequest = new TcpRequest(FinalConstant.GETSETTLEINFO, 80);
            // Signed by entryp, an MD5 over the merchant number and a fixed key.
            String signEntryp = entryp(MerchantEntity.getMchtNo());// 签名

            String s = new MchtInfoQueryEntity(MerchantEntity.getMchtNo(), signEntryp).getMessage().toString();
            tcpRequest.request(s);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.HandlerMessage(msg, 2, "查询失败，请稍后再试", handler);
        }
    }

    /**
     * 快捷支付请求
     */
    private void quickPay(String service, String data) {
        try {
            // stepIndex 1 means an order and anything else an SMS payment; the dialog text follows
            // that.
            if (stepIndex == 1) {
                showProgressDialog("正在下单...");
            } else {
                showProgressDialog("正在交易...");
            }

            // All six fields go into the sorted params map for Md5Entrpy to sign with mchtKey;
            // data, mch_id and the signature are then passed to startXmlHttpRequest, which reports
            // back through the three XmlHttpCallBack methods.
            params.put("charset", "utf-8");
            params.put("data", data);
            params.put("mch_id", MerchantEntity.getMchtNo());
            params.put("service", service);
            params.put("version", "1.0");
            params.put("signtype", "MD5");

            String sign = QuickPaUtils.Md5Entrpy(params, quickPay.getMchtKey());// 签名
            xmlHttp.startXmlHttpRequest(QuickPayActivity.this, service, data, MerchantEntity.getMchtNo(), sign);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed payment request drops back to step 1 so the header button can send it
            // again.
            if (stepIndex == 2) {
                stepIndex = 1;
            }
            Utils.HandlerMessage(msg, 4, "DISMISS", handler);
            Utils.HandlerMessage(msg, 2, "请求失败，请稍后再试", handler);
        }
    }

    /**
     * Receives the merchant-info reply from EventBus. Code 1 means a reply arrived, and inside it
     * the JSON code "0" means success. A missing key makes JSONObject.get throw JSONException,
     * which leaves this method.
     */
    public void onEvent(TcpRequest.TcpRequestMessage event) throws JSONException {

        if (event.getCode() == 1) {

            Utils.LogShow("msg:", new String(event.getTcpRequestMessage()));
            JSONObject json_sub = event.getTcpRequestJosnMessage();
            if (json_sub.get("code").toString().equals("0")) {

                quickPay.setDebitcardno(json_sub.get("settleAcct").toString());
                quickPay.setUsername(json_sub.get("settleAcctNm").toString());
                quickPay.setDebittel(json_sub.get("telNo").toString());
                // The settlement phone prefills both the debit and the credit card phone.
                quickPay.setCredittel(json_sub.get("telNo").toString());
                quickPay.setIdentityno(json_sub.get("identifyNo").toString());
                // mchtAnotherKey encrypts order and SMS data and mchtKey signs each request; in
                // this class only this reply sets them, so every order depends on it.
                quickPay.setMchtAnotherKey(json_sub.get("mchtAnotherKey").toString());
                quickPay.setMchtKey(json_sub.get("mchtKey").toString());

                // Case 1 fills the form through showData on the handler's thread.
                Utils.HandlerMessage(msg, 1, null, handler);
            } else {
                Utils.HandlerMessage(msg, 2, "查询失败，请稍后再试", handler);
            }
        } else {
            Utils.HandlerMessage(msg, 2, "查询失败，请稍后再试", handler);
        }
    }

    // 生成校验码
    private String entryp(String mchtinfo0) {

        try {
            StringBuffer Md5StringBuffer = new StringBuffer();
            // The hashed string is mchtInf=<merchant number>&key=<fixed key>; null is returned if
            // hashing throws.
            Md5StringBuffer.append("mchtInf").append("=").append(mchtinfo0);
            Md5StringBuffer.append("&").append("key").append("=").append("YOUR_SIGN_KEY");
            return Utils.getMD5Encrypt(Md5StringBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the reply with QuickPaUtils.toMap, where status "0" is success. stepIndex decides
     * what the reply answers: 1 means an order, any other value a payment.
     */
    @Override
    public void requestSuccess(String obj) {
        Utils.LogShow("json", obj);
        try {
            responeMap = QuickPaUtils.toMap(obj.getBytes(), "utf-8");
            if ("0".equals(responeMap.get("status"))) {

                if (stepIndex == 1) {// 成功下单
                    Utils.HandlerMessage(msg, 4, "DISMISS", handler);
                    // This payorderno is what params(2) requires and what the UnionPay plugin is
                    // started with.
                    quickPay.setPayorderno(responeMap.get("payorderno"));
                    // Reveals the SMS code row; for channel 2, case 9 then opens the plugin, while
                    // channel 1 gets a toast asking for the code.
                    Utils.HandlerMessage(msg, 3, "VISIBLE", handler);
                    if (PaymentChannel == 2) {
                        Utils.HandlerMessage(msg, 9, "下单成功", handler);
                    } else {
                        Utils.HandlerMessage(msg, 2, "下单成功,请填写短信验证码完成支付", handler);
                    }
                } else {// 支付成功
                    // Case 5 shows success in the open dialog, dismisses it after 2 s and closes
                    // the screen after 2.5 s.
                    Utils.HandlerMessage(msg, 5, "支付成功！", handler);
                }

            } else {
                // 支付失败时退回下单步骤
                if (stepIndex == 2) {
                    stepIndex = 1;
                    // Case 6 shows the error with the server message in the dialog and dismisses
                    // it after 2 s; the screen stays open.
                    Utils.HandlerMessage(msg, 6, "支付失败，请稍后再试".concat("[") + responeMap.get("message") + "]", handler);
                } else {// 下单失败
                    Utils.HandlerMessage(msg, 6, "下单失败，请稍后再试".concat("[") + responeMap.get("message") + "]", handler);
                }
                // Hides the SMS code row after any failed reply.
                Utils.HandlerMessage(msg, 3, "GONE", handler);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (stepIndex == 2) {
                stepIndex = 1;
            }
            Utils.HandlerMessage(msg, 4, "DISMISS", handler);
            Utils.HandlerMessage(msg, 2, "请求失败，请稍后再试", handler);
        }

    }

    @Override
    public void requestFailure(int status) {

        // Transport failure: the same rollback as an exception, with the HTTP status in the toast.
        if (stepIndex == 2) {
            stepIndex = 1;
        }
        Utils.HandlerMessage(msg, 4, "DISMISS", handler);
        Utils.HandlerMessage(msg, 2, "下单失败，请稍后再试".concat("[") + status + "]", handler);
    }

    @Override
    public void requestException(String msg) {
        if (stepIndex == 2) {
            stepIndex = 1;
        }
        // this.msg is required because the parameter msg shadows the field.
        Utils.HandlerMessage(this.msg, 4, "DISMISS", handler);
        Utils.HandlerMessage(this.msg, 2, "下单失败，请稍后再试".concat("[") + msg + "]", handler);
    }

    /**
     * Created during field initialisation, so it runs on the activity's thread and the network
     * callbacks post here instead of touching views. Numbers: 1 fill form, 2 toast, 3 SMS row, 4
     * dismiss dialog, 5 success then close, 6 failure, 7 start UnionPay, 8 close, 9 start plugin
     * for channel 2.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                if (!isTest) {
                    showData();
                }
                break;
            case 2:
                // Null or empty text shows no toast.
                if (Utils.isNotEmpty((String) msg.obj)) {
                    ToastManager.show(QuickPayActivity.this, (String) msg.obj);
                }
                break;
            case 3:
                if ("VISIBLE".equals((String) msg.obj)) {
                    msgCode_layout.setVisibility(View.VISIBLE);
                } else {
                    msgCode_layout.setVisibility(View.GONE);
                }

                break;
            case 4:
                // The dialog does not exist until the first showProgressDialog call.
                if (showProDialog != null) {
                    showProDialog.dismiss();
                }
                break;
            case 5:
                // Cases 5 and 6 expect showProgressDialog to have created showProDialog already.
                showProDialog.stopAnimation();
                if (msg.obj != null) {
                    showProDialog.setContentText((String) msg.obj);
                }
                showProDialog.setprodialogContentImg(R.drawable.right);
                showProDialog.setShowAnimation();
                // Dismisses first, then closes 500 ms later.
                handler.sendEmptyMessageDelayed(4, 2000);
                handler.sendEmptyMessageDelayed(8, 2500);
                break;

            case 6:

                showProDialog.stopAnimation();
                if (msg.obj != null) {
                    showProDialog.setContentText((String) msg.obj);
                }
                showProDialog.setShowAnimation();
                showProDialog.setprodialogContentImg(R.drawable.error);
                handler.sendEmptyMessageDelayed(4, 2000);
                break;
            case 7:

                // 通过银联工具类启动支付插件
                UPPayAssistEx.startPay(QuickPayActivity.this, null, null, quickPay.getPayorderno(), mMode);

                break;
            case 8:
                Utils.closeActivity(QuickPayActivity.this, 0);
                break;
            case 9:
                if (PaymentChannel == 2) {
                    // Rechecks the channel since it may have been switched while the order was in
                    // flight.
                    weekUpUniPayPlugin();
                }
                break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with no Intent is shown as a failure; requestCode and resultCode are not
        // checked.
        if (data == null) {
            Utils.HandlerMessage(msg, 6, "支付失败，请稍后再试", handler);
            return;
        }
        // 处理银联手机支付控件返回的支付结果
        String str = data.getExtras().getString("pay_result");
        // Any other pay_result value shows nothing, and the dialog opened in weekUpUniPayPlugin
        // stays up.
        if ("success".equalsIgnoreCase(str)) {
            Utils.HandlerMessage(msg, 5, "支付成功！", handler);
        } else if (str.equalsIgnoreCase("fail")) {
            Utils.HandlerMessage(msg, 6, "支付失败！", handler);
        } else if (str.equalsIgnoreCase("cancel")) {
            Utils.HandlerMessage(msg, 6, "支付取消！", handler);
        }

    }

    // -------------------以下为进度对话框相关方法
    // ---------------------start-----------------------
    private ProgressDialog showProDialog = null;

    /**
     * 显示进度对话框.<br>
     */
    public void showProgressDialog(String content) {
        // Each call replaces the field with a new dialog that back and outside touches cannot
        // cancel, so only handler case 4, sent directly or scheduled by cases 5 and 6, dismisses
        // it.
        showProDialog = new ProgressDialog(this).builder();
        showProDialog.setCancelable(false);
        showProDialog.setCanceledOnTouchOutside(false);
        showProDialog.setContentText(content);
        showProDialog.setViewVisiable(1, 1);
        showProDialog.show();
    }

    // ----------------以上为进度对话框相关方法----------------------end------------------

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text leaves the channel unchanged.
        if (!Utils.isNotEmpty(s.toString())) {
            return;
        } else {
            // Above 0 and under 10000 selects SMS, 10000 to 20000 inclusive selects UnionPay,
            // anything else keeps the current channel; typing 15000 switches to channel 2. The raw
            // entry is used here, before yuan2fen.
            if (Double.parseDouble(s.toString()) < 10000 && Double.parseDouble(s.toString()) > 0) {
                PaymentChannel = 1;
            } else if (Double.parseDouble(s.toString()) >= 10000 && Double.parseDouble(s.toString()) <= 20000) {
                PaymentChannel = 2;
            }
            show_hide();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 唤醒银联支付控件
     */
    private void weekUpUniPayPlugin() {
        // The dialog stays open while the plugin runs, and onActivityResult reports into it
        // through cases 5 and 6.
        showProgressDialog("正在交易...");
        Utils.LogShow("银联控件支付", "获取下单号成功,正在唤醒控件支付");
        // Case 7 starts the plugin from the handler.
        Utils.HandlerMessage(msg, 7, null, handler);
    }

    // ------------------------------------methods
    // end-----------------------------------------------------------end

}
