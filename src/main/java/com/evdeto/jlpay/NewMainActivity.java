/*
 * Shows the home screen of a payment app: a scrolling notice banner, a grid of menu tiles and
 * three payment shortcuts, each of which opens another activity. Clicks from the tiles and from
 * the exit dialog all arrive at the one onClick(View). That method stores a numeric action code in
 * OnclickEventIndex, and OnClickEventHandler then picks the target screen from that code. Notices
 * are read from DataSession in initParams and handed to the banner in callFunc, so callFunc needs
 * initUI and initParams to have run first; tapping a notice passes it to PublicWebViewActivity
 * through DataSession under "notice". The back key is trapped and asks for confirmation before the
 * activity finishes.
 */
package com.evdeto.jlpay;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.PushMsg;
import com.evdeto.jlpay.entity.RegisterUserInfo;
import com.evdeto.jlpay.interfaceimp.UIupdateImp;
import com.evdeto.jlpay.merchantmanager.MerchantmannagerActivity;
import com.evdeto.jlpay.merchantmanager.bindtools.BindDeviceActivity;
import com.evdeto.jlpay.merchantmanager.feesetting.FeeSettingActivity;
import com.evdeto.jlpay.merchantmanager.helpabout.HelpAboutActivity;
import com.evdeto.jlpay.merchantmanager.t0validate.T0CardListActivity;
import com.evdeto.jlpay.merchantmanager.trade.TradeOptionActivity;
import com.evdeto.jlpay.moreservice.qrpay.MchtQRcoderActivity;
import com.evdeto.jlpay.quickpay.QuickPay02Activity;
import com.evdeto.jlpay.rechange.MerchantCollectionActivity;
import com.evdeto.jlpay.view.ADTextView;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataSession;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.MyTimeEntity;
import com.evdeto.jltpay.utils.Utils;

import java.util.ArrayList;

/**
 * 首页UI
 */
public class NewMainActivity extends MyBaseActivity implements ADTextView.OnItemClickListener, UIupdateImp {

    private ImageView titlelayout_back;
    private TextView titlelayout_title;

    private ADTextView mADTextView;

    private LinearLayout menuItem01;
    private LinearLayout menuItem02;
    private LinearLayout menuItem03;
    private LinearLayout menuItem04;
    private LinearLayout menuItem05;
    private LinearLayout menuItem06;
    private LinearLayout menuItem07;
    private LinearLayout menuItem08;

    private LinearLayout t1pay;
    private LinearLayout t0pay;
    private LinearLayout qrpay;
    private LinearLayout msg_layout;


    /**
     * Holds the last Intent built; onClick(View) clears it before each dispatch, and each handled
     * action replaces it.
     */
    private Intent intent;

    private MyTimeEntity mMyTimeEntity;

    /**
     * Action code read by OnClickEventHandler: 1 to 8 for the menu tiles, 9 for t0pay, 10 for
     * qrpay and 11 for t1pay; after a dialog button it is -1, which matches no case.
     */
    private int OnclickEventIndex = 0;

    /**
     * Notices shown in the banner; initParams may replace this list with null when the session
     * holds none, and callFunc handles that case.
     */
    private ArrayList<PushMsg> mDatas = new ArrayList<>();

    @Override
    public void onCreate() {
        // Registers with the application's activity list before the layout is set.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_new_main);
    }

    @Override
    public void initUI() {
        titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
        titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
        // Hides the title back arrow; registerEvent still gives it a listener, and its id falls to
        // the default branch of onClick.
        titlelayout_back.setVisibility(View.GONE);


        menuItem01 = findViewById(R.id.menuItem01);
        menuItem02 = findViewById(R.id.menuItem02);
        menuItem03 = findViewById(R.id.menuItem03);
        menuItem04 = findViewById(R.id.menuItem04);
        menuItem05 = findViewById(R.id.menuItem05);
        menuItem06 = findViewById(R.id.menuItem06);
        menuItem07 = findViewById(R.id.menuItem07);
        menuItem08 = findViewById(R.id.menuItem08);

        t1pay = findViewById(R.id.t1pay);
        t0pay = findViewById(R.id.t0pay);
        qrpay = findViewById(R.id.qrpay);

        msg_layout = findViewById(R.id.msg_layout);

        mADTextView = (ADTextView) findViewById(R.id.ad_textview);

    }

    @Override
    public void registerEvent() {
        // Every view used here must already have been found by initUI, or these calls throw on a
        // null field.
        titlelayout_back.setOnClickListener(this);
        menuItem01.setOnClickListener(this);
        menuItem02.setOnClickListener(this);
        menuItem03.setOnClickListener(this);
        menuItem04.setOnClickListener(this);
        menuItem05.setOnClickListener(this);
        menuItem06.setOnClickListener(this);
        menuItem07.setOnClickListener(this);
        menuItem08.setOnClickListener(this);
        t1pay.setOnClickListener(this);
        t0pay.setOnClickListener(this);
        qrpay.setOnClickListener(this);

        // Banner taps arrive at onClick(PushMsg) rather than onClick(View).
        mADTextView.setOnItemClickListener(this);

    }


    //获取公告列表
    @Override
    public void initParams() {

        // Unchecked cast of whatever was stored under "notice_lsit"; when nothing is stored the
        // field becomes null, which callFunc checks.
        mDatas = (ArrayList<PushMsg>) DataSession.get("notice_lsit");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.LogShow("onKeyDown", "返回");
            // Returning true below consumes the back key, so the activity only closes through the
            // dialog's confirm button.
            showExitDialog("系统提示", "退出应用？");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private TipsDiaolg tipsDialog = null;

    public void showExitDialog(String title, String content) {
        tipsDialog = new TipsDiaolg(this);
        tipsDialog.builder().setCancelable(false);
        // The dialog's buttons report to this activity's onClick(View), where tipsBtCancel and
        // tipsBtConfirm are handled.
        tipsDialog.setBtOnclickListener(this);
        tipsDialog.setTitleText(title);
        tipsDialog.setContentText(content);
        tipsDialog.setViewVisiable(0, 1, 0, 1);

        tipsDialog.show();
    }

    //具体数据执行
    @Override
    public void callFunc() {
        titlelayout_title.setText("中金秒刷");

        // 跑马灯的属性设置

        mADTextView.setSpeed(3);
        // 滚动间隔
        mADTextView.setInterval(2000);
        // 字体颜色
        mADTextView.setFrontColor(Color.BLACK);
        // 背景色
        mADTextView.setBackColor(Color.RED);

        // With no notices the banner still shows one placeholder with id "-404", so the layout is
        // made visible either way and onClick(PushMsg) can recognise the placeholder by that id.
        if (mDatas != null && mDatas.size() > 0) {
            // 自定义的的数据源
            mADTextView.setTexts(mDatas);
            msg_layout.setVisibility(View.VISIBLE);
        } else {
            mDatas = new ArrayList<>();
            PushMsg pushMsg = new PushMsg("-404", "提示", "暂无相关公告或通知", "暂无相关公告或通知", "管理员");
            mDatas.add(pushMsg);
            mADTextView.setTexts(mDatas);
            msg_layout.setVisibility(View.VISIBLE);
        }

    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Maps the clicked view id to an action code, then runs OnClickEventHandler; for example,
        // tapping t0pay sets 9, which opens MerchantCollectionActivity. An unlisted id, such as
        // the hidden back arrow, keeps the previous code.
        intent = null;
        switch (v.getId()) {
            case R.id.menuItem01:
                OnclickEventIndex = 1;
                break;
            case R.id.menuItem02:
                OnclickEventIndex = 2;
                break;
            case R.id.menuItem03:
                OnclickEventIndex = 3;
                break;
            case R.id.menuItem04:
                OnclickEventIndex = 4;
                break;
            case R.id.menuItem05:
                OnclickEventIndex = 5;
                break;
            case R.id.menuItem06:
                OnclickEventIndex = 6;
                break;
            case R.id.menuItem07:
                OnclickEventIndex = 7;
                break;
            case R.id.menuItem08:
                OnclickEventIndex = 8;
                break;
            case R.id.t1pay:
                OnclickEventIndex = 11;
                break;
            case R.id.t0pay:
                OnclickEventIndex = 9;
                break;
            case R.id.qrpay:
                OnclickEventIndex = 10;
                break;
            // Dialog buttons return early, so OnClickEventHandler does not run for them.
            case R.id.tipsBtCancel:
                if (tipsDialog != null)
                    tipsDialog.dismiss();
                OnclickEventIndex = -1;
                return;
            case R.id.tipsBtConfirm:
                if (tipsDialog != null)
                    tipsDialog.dismiss();
                OnclickEventIndex = -1;
                // Clears the stored terminal number list and copies that cleared value into the
                // current terminal number before the home screen finishes with a fade.
                MerchantEntity.setTermNoList("");
                MerchantEntity.setTermNo(MerchantEntity.getTermNoList());
               finish();
                NewMainActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            default:
                break;
        }
        OnClickEventHandler();

    }

    @Override
    public void onClick(PushMsg item) {
        if (item != null) {
            // The "-404" placeholder from callFunc only shows its text as a toast. A real notice
            // is stored under "notice" for PublicWebViewActivity, where webType 2 makes it load
            // the notice's message text as its page.
            if ("-404".equals(item.getMessageId())) {
                ToastManager.show(mContext,item.getMessageText());
            } else {
                intent = new Intent(this, PublicWebViewActivity.class);
                intent.putExtra("webType", 2);
                DataSession.Set("notice", item);
                Utils.startActivity(this, intent);
            }
        }

    }

    //点击事件处理
    private void OnClickEventHandler() {
        // This state check runs before the switch, so when auditingState equals "801" no action
        // opens at all.
        if ("801".equals(RegisterUserInfo.auditingState)) {
            ToastManager.show(mContext, "当前商户状态暂不支持此项操作");
            return;
        }

        switch (OnclickEventIndex) {
            case 1://费率设置
                intent = new Intent(this, FeeSettingActivity.class);
                Utils.startActivity(this, intent);
                break;
            case 2://信用卡列表
                intent = new Intent(this, T0CardListActivity.class);
                Utils.startActivity(this, intent);
                break;
            case 3://流水
                // The trade screen opens only when a merchant number is set; otherwise the same
                // refusal toast is shown.
                if (Utils.isNotEmpty(MerchantEntity.getMchtNo())) {
                    intent = new Intent(this, TradeOptionActivity.class);
                    Utils.startActivity(this, intent);
                } else {
                    ToastManager.show(mContext, "当前商户状态暂不支持此项操作");
                }

                break;
            case 4://商户管理
                intent = new Intent(this, MerchantmannagerActivity.class);
                Utils.startActivity(this, intent);
                break;
            case 5://绑定设备
                intent = new Intent(this, BindDeviceActivity.class);
                Utils.startActivity(this, intent);
                break;
            case 6://邀请好友
                intent = new Intent(this, PublicWebViewActivity.class);
                // With webType 1, PublicWebViewActivity loads this URL extra directly and titles
                // the screen from the page's own title.
                intent.putExtra("URL", "https://web.partner.example/webstatic/signSystem/sign.html#/invitation?invUserId=20000062");
                intent.putExtra("webType", 1);
                Utils.startActivity(this, intent);
                break;
            case 7://帮助与关于
                intent = new Intent(this, HelpAboutActivity.class);
                Utils.startActivity(this, intent);
                break;
            case 8:
                intent = new Intent(this, BuildingActivity.class);
                Utils.startActivity(this, intent);
                break;
            case 9:
                intent = new Intent(this, MerchantCollectionActivity.class);
                Utils.startActivity(this, intent);
                break;
            case 10:
                intent = new Intent(this, MchtQRcoderActivity.class);
                Utils.startActivity(this, intent);
                break;
            case 11:
                mMyTimeEntity = null;
                // Fetches the time entity from the context and logs it before the quick pay screen
                // opens.
                mMyTimeEntity = Utils.getMyTimeEntity(mContext);
                Utils.LogEShow("mMyTimeEntity", mMyTimeEntity.toString());
                intent = new Intent(this, QuickPay02Activity.class);
                Utils.startActivity(this, intent);
            default:
                break;
        }

    }

    /**
     * Required by UIupdateImp; the banner data is not refreshed through it here.
     */
    @Override
    public void updateUI(ArrayList<PushMsg> datas) {

    }

}
