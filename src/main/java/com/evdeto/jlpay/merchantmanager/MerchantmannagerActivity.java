/*
 * Shows the merchant account screen: the merchant name, number and account name at the top, and a
 * column of rows that each open another screen or action. findView inflates the layout and loads
 * the login merchant info, and initView binds the views and decides which rows are visible.
 * registeredEvents routes every row's clicks to onClick, which rejects rapid repeats and then
 * dispatches on the view id. Most branches set the shared static
 * MerchantCollectionActivity.isFocuse to false before leaving, and onResume sets it back to true.
 * The activity is subscribed to EventBus only between onStart and onStop.
 */
package com.evdeto.jlpay.merchantmanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.BaseActivity;
import com.evdeto.jlpay.BuildingActivity;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.RegisterUserInfo;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.merchantmanager.bindtools.BindDeviceActivity;
import com.evdeto.jlpay.merchantmanager.feesetting.FeeSettingActivity;
import com.evdeto.jlpay.merchantmanager.helpabout.HelpAboutActivity;
import com.evdeto.jlpay.merchantmanager.immediatelytoaccount.ImmediatelytoaccountActivity;
import com.evdeto.jlpay.merchantmanager.modifypwd.ModifyPasswordActivity;
import com.evdeto.jlpay.merchantmanager.t0validate.T0CardListActivity;
import com.evdeto.jlpay.merchantmanager.trade.TradeManagerActivity;
import com.evdeto.jlpay.net.json.api.AuthorityEntity;
import com.evdeto.jlpay.oapp.TradeTpyeEntity;
import com.evdeto.jlpay.rechange.MerchantCollectionActivity;
import com.evdeto.jlpay.rechange.swipcard.TradeSwipNFCActivity;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.login.LoginActivity;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;

public class MerchantmannagerActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request code passed to startActivityForResult when opening the bind-tools screen, so the
     * returned result can be told apart from other requests.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;

    /**
     * Time in milliseconds of the last click that onClick accepted. It starts at 0, so the first
     * click always passes the 1000 ms check.
     */
    private long lastClick;

    private ImageView back, account_edit;
    /*
     * 商户信息，交易管理，绑定工具，设置交易额度，修改密码，意见反馈
     */
    private LinearLayout merchant_info_get_more, deal_mannager_get_more,
            bind_tools_get_more, quota_query_more, modify_pwd_get_more,
            feedback_get_more, parameter_setting_get_more,
            help_about__get_more, mchtinfo_get_more;

    /**
     * 费率设置
     */
    private LinearLayout fee_setting_get_more;
    /**
     * T0卡
     */
    private LinearLayout T0Card_get_more;
    /**
     * 余额查询
     */
    private LinearLayout balance_query_get_more;

    public final static String DEVICE_ADDRESS = "device_address";

    private Context mContext;

    /**
     * The four device fields are filled only by initSharPreference. Until then they hold null or
     * -1, and after it they hold the stored values or the defaults "" and 0.
     */
    private String TerminalNo = null;
    private String DeviceSno = null;
    private String DeviceMac = null;
    private int DeviceType = -1;

    SharedPreferences sharep;


    private TextView accountName;
    private TextView mctNm, merchantno; // 商户名称
    private TextView auditingState;

    private TextView relogin;

    private LinearLayout accoutManager_layout;

    private LinearLayout immediatelytoaccount_getmore;
    private LinearLayout scancodecollect_getmore;//扫码收款


    @Override
    public void findView() {

        // Performs the usual onCreate setup: no title bar, content layout, then registration with
        // MyApplication so that its exit() call made on relogin can close this activity too.
        Utils.LogShow("MerchantmannagerActivity", "oncreate");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_merchantmannager);
        mContext = this;
        MyApplication.getInstance().addActivity(this);

        // An exception while loading the login info or binding views is printed and not rethrown,
        // so the activity still opens.
        try {
            sharep = Utils.getLoginMerchantInfo(sharep, mContext);
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the bound device's serial, MAC, terminal number and type from the "applicationData"
     * preferences into fields. Callers run it just before starting a screen that needs current
     * device data, so values saved while this activity was open are picked up. A missing key
     * yields "" or 0.
     */
    public void initSharPreference() {
        sharep = getApplicationContext().getSharedPreferences("applicationData",
                MODE_PRIVATE);
        DeviceSno = sharep.getString("DeviceSno", "");
        DeviceMac = sharep.getString("DeviceMac", "");
        TerminalNo = sharep.getString("TerminalNo", "");
        DeviceType = sharep.getInt("DeviceType", 0);
        Utils.LogShow("绑定终端号", TerminalNo);
    }

    @Override
    public void init() {
    }

    /**
     * Binds every view used by registeredEvents and onClick, sets row visibility from the app type
     * and the authority flags, then fills the header text.
     */
    public void initView() {
        merchant_info_get_more = (LinearLayout) findViewById(R.id.merchant_info_get_more);// 信息管理
        deal_mannager_get_more = (LinearLayout) findViewById(R.id.deal_mannager_get_more);// 交易管理
        bind_tools_get_more = (LinearLayout) findViewById(R.id.bind_tools_get_more);// 绑定工具
        quota_query_more = (LinearLayout) findViewById(R.id.quota_query_more);// 额度查询
        modify_pwd_get_more = (LinearLayout) findViewById(R.id.modify_pwd_get_more);// 修改密码
        feedback_get_more = (LinearLayout) findViewById(R.id.feedback_get_more); // 意见反馈
        parameter_setting_get_more = (LinearLayout) findViewById(R.id.parameter_setting_get_more);// 参数设置
        help_about__get_more = (LinearLayout) findViewById(R.id.help_about__get_more);// 关于
        fee_setting_get_more = (LinearLayout) findViewById(R.id.fee_setting_get_more);// 费率设置
        T0Card_get_more = (LinearLayout) findViewById(R.id.T0Card_get_more);// T0卡
        balance_query_get_more = (LinearLayout) findViewById(R.id.balance_query_rbt);// 余额查询
        mchtinfo_get_more = (LinearLayout) findViewById(R.id.mchtinfo_get_more); // 商户管理
        scancodecollect_getmore = (LinearLayout) findViewById(R.id.scancodecollect_getmore);//扫码收款
        immediatelytoaccount_getmore = (LinearLayout) findViewById(R.id.immediatelytoaccount_getmore);//立即到账

        accoutManager_layout = (LinearLayout) findViewById(R.id.accoutManager_layout);


        //控制首次显示
        immediatelytoaccount_getmore.setVisibility(View.VISIBLE);

        account_edit = (ImageView) findViewById(R.id.account_edit);
        back = (ImageView) findViewById(R.id.back);

        back.setVisibility(View.VISIBLE);

        mctNm = (TextView) findViewById(R.id.mctNm);
        accountName = (TextView) findViewById(R.id.accountName);
        merchantno = (TextView) findViewById(R.id.merchantno);
        auditingState = (TextView) findViewById(R.id.auditingState_tv);

        relogin = (TextView) findViewById(R.id.relogin);


        // For app type 0, the fee row is hidden only when both FeeSettingFlag and
        // MerchtSettingFlag are "0". For example, "0" and "1" keeps it visible. The T0 card row
        // depends only on T0SettingFlag.
        if (TradeTpyeEntity.AppType == 0) {
            scancodecollect_getmore.setVisibility(View.VISIBLE);

            if ("0".equals(AuthorityEntity.FeeSettingFlag) && "0".equals(AuthorityEntity.MerchtSettingFlag)) {
                fee_setting_get_more.setVisibility(View.GONE);
            } else {
                fee_setting_get_more.setVisibility(View.VISIBLE);
            }
            if ("0".equals(AuthorityEntity.T0SettingFlag)) {
                T0Card_get_more.setVisibility(View.GONE);
            } else {
                T0Card_get_more.setVisibility(View.VISIBLE);
            }
        }

        //隐藏部分功能
        deal_mannager_get_more.setVisibility(View.GONE);
        // These calls come after the app-type branch, so they fix the final visibility of these
        // rows for every app type.
        scancodecollect_getmore.setVisibility(View.GONE);
        bind_tools_get_more.setVisibility(View.GONE);

        fee_setting_get_more.setVisibility(View.GONE);
        T0Card_get_more.setVisibility(View.GONE);
        help_about__get_more.setVisibility(View.GONE);

        // App type 2 shows fixed literal strings in the header. Every other type shows the name,
        // number and account name held in MerchantEntity.
        if (TradeTpyeEntity.AppType == 2) {
            Utils.setText(mctNm, "201611手刷测试1");
            Utils.setText(merchantno, "800000000000000");
            Utils.setText(accountName, "10000000000");
        } else {
            Utils.setText(mctNm, MerchantEntity.getMchtNm());
            Utils.setText(merchantno, MerchantEntity.getMchtNo());
            Utils.setText(accountName, MerchantEntity.getAccountNm());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the login merchant info on every return to this screen. Setting isFocuse to
        // true undoes the false written by onClick before it opened another screen.
        mContext = this;
        MerchantCollectionActivity.isFocuse = true;
        sharep = Utils.getLoginMerchantInfo(sharep, mContext);
        Utils.LogShow("MerchantmannagerActivity", "onResume");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered check is needed because greenrobot EventBus throws when the same
        // subscriber is registered twice. onStop mirrors it, so registration lasts only while the
        // activity is visible.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Utils.LogShow("MerchantmannagerActivity", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            Utils.LogShow("MerchantmannagerActivity", "onStop");
        }
    }

    @Override
    public void registeredEvents() {
        merchant_info_get_more.setOnClickListener(this);
        deal_mannager_get_more.setOnClickListener(this);
        bind_tools_get_more.setOnClickListener(this);
        quota_query_more.setOnClickListener(this);
        feedback_get_more.setOnClickListener(this);
        modify_pwd_get_more.setOnClickListener(this);
        parameter_setting_get_more.setOnClickListener(this);
        help_about__get_more.setOnClickListener(this);
        fee_setting_get_more.setOnClickListener(this);
        account_edit.setOnClickListener(this);
        balance_query_get_more.setOnClickListener(this);
        T0Card_get_more.setOnClickListener(this);
        mchtinfo_get_more.setOnClickListener(this);
        scancodecollect_getmore.setOnClickListener(this);
        relogin.setOnClickListener(this);
        accoutManager_layout.setOnClickListener(this);
        immediatelytoaccount_getmore.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * EventBus 2 looks up public methods named onEvent when register is called. This empty handler
     * gives the class a subscriber method, so the register call in onStart can succeed, and TCP
     * request messages are received and ignored.
     */
    public void onEvent(TcpRequest.TcpRequestMessage tcpRequestMessage) throws JSONException {

    }

    @Override
    public void onClick(View v) {
        // A click within 1000 ms of the last accepted click only shows a toast. The early return
        // leaves lastClick unchanged. For example, after an accepted click at t=5000, a click at
        // 5800 is rejected (800 ≤ 1000), and one at 6001 passes.
        if ((System.currentTimeMillis() - lastClick) <= 1000) {
            ToastManager.show(this, "请不要点击过快！");
            return;
        }
        Intent mIntent = new Intent();
        switch (v.getId()) {
            case R.id.mchtinfo_get_more: // 商户管理
                mIntent = new Intent(this, MerchantInfoActivity.class);
                startActivity(mIntent);
                MerchantCollectionActivity.isFocuse = false;
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Opens the same MerchantInfoActivity as the row above, from the header account area.
            case R.id.accoutManager_layout: // 商户管理
                mIntent = new Intent(mContext, MerchantInfoActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Shows only a "coming soon" toast and opens nothing.
            case R.id.scancodecollect_getmore://扫码收款
                ToastManager.show(mContext, "即将开通，敬请期待！");
                break;
            case R.id.fee_setting_get_more: // 费率设置
                mIntent.setClass(mContext, FeeSettingActivity.class);
                startActivity(mIntent);
                MerchantCollectionActivity.isFocuse = false;
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Blocked with a toast when the registered user's auditing state equals "801".
            // Otherwise the device settings are reloaded first, so the swipe/NFC screen receives
            // current values together with amount "0" and the BALANCE function.
            case R.id.balance_query_rbt:// 余额查询
                if (!"801".equals(RegisterUserInfo.auditingState)) {
                    initSharPreference();
                    Intent intent = new Intent(this, TradeSwipNFCActivity.class);
                    intent.putExtra("title", "查询");
                    intent.putExtra("amount", "0");
                    intent.putExtra("devicesno", DeviceSno);
                    intent.putExtra("terminalno", TerminalNo);
                    intent.putExtra("devicemac", DeviceMac);
                    intent.putExtra("devicetype", DeviceType);
                    intent.putExtra("function", TradeInfo.FUNCTION.BALANCE);
                    startActivity(intent);
                    MerchantCollectionActivity.isFocuse = false;
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    ToastManager.show(mContext, "商户审核中，暂不支持交易！");
                }
                break;
            case R.id.T0Card_get_more:// T0卡
                // setClass returns the same Intent, so the configured intent is passed directly to
                // startActivity.
                startActivity(mIntent.setClass(mContext, T0CardListActivity.class));
                MerchantCollectionActivity.isFocuse = false;
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                break;
            case R.id.deal_mannager_get_more:// 交易管理
                // Uses the same "801" auditing-state gate as the balance query, with its own toast
                // text.
                Utils.LogShow("RegisterUserInfo.auditingState", "" + RegisterUserInfo.auditingState);
                if (!"801".equals(RegisterUserInfo.auditingState)) {
                    initSharPreference();
                    startActivity(mIntent.setClass(mContext,
                            TradeManagerActivity.class));
                    MerchantCollectionActivity.isFocuse = false;
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    ToastManager.show(mContext, "商户审核中，暂不支持！");
                }
                break;


            case R.id.bind_tools_get_more:// 绑定工具
                // Started for a result, keyed by REQUEST_CONNECT_DEVICE.
                startActivityForResult(
                        mIntent.setClass(mContext, BindDeviceActivity.class),
                        REQUEST_CONNECT_DEVICE);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // The quota query and parameter setting rows both open BuildingActivity.
            case R.id.quota_query_more:// 额度查询
                startActivity(mIntent.setClass(mContext,
                        BuildingActivity.class));
                MerchantCollectionActivity.isFocuse = false;
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.modify_pwd_get_more:// 修改密码
                startActivity(mIntent.setClass(mContext,
                        ModifyPasswordActivity.class));
                MerchantCollectionActivity.isFocuse = false;
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.parameter_setting_get_more:// 参数设置
                startActivity(mIntent.setClass(mContext, BuildingActivity.class));
                MerchantCollectionActivity.isFocuse = false;
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.immediatelytoaccount_getmore://立即到账
                // Builds a fresh Intent for ImmediatelytoaccountActivity instead of reusing
                // mIntent.
                MerchantCollectionActivity.isFocuse = false;
                startActivity(new Intent(this, ImmediatelytoaccountActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.help_about__get_more:// 关于
                startActivity(mIntent.setClass(mContext,
                        HelpAboutActivity.class));
                MerchantCollectionActivity.isFocuse = false;
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            // LoginActivity is started first, then MyApplication closes every tracked activity and
            // the home activity, and finally this one finishes itself. The login screen is
            // therefore the one left running.
            case R.id.relogin:// 重新登录
                startActivity(mIntent.setClass(mContext, LoginActivity.class));
                MerchantCollectionActivity.isFocuse = false;
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                MyApplication.getInstance().exit();// 销毁所有Activity
                MyApplication.getInstance().exitHome();// 销毁HOME Activity
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.back:// 返回
                // The back arrow closes the screen through the same Utils.closeActivity call that
                // the hardware back key uses in onKeyDown.
                Utils.closeActivity(this, 0);
                break;
            default:
                break;
        }
        // Reached after every dispatched branch, including the toast-only ones and ids with no
        // case, so any accepted click starts a new 1000 ms window.
        lastClick = System.currentTimeMillis();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of the back key (repeat count 0) is consumed and closes the screen
        // through Utils.closeActivity. Auto-repeat events from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Utils.closeActivity(this, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to the default behaviour. A first back-key press normally does not reach
        // it, because onKeyDown consumes that event.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Every finish of this activity, including the one in the relogin branch, requests a fade
        // transition right after the platform finish.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
