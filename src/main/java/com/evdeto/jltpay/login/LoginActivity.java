/*
 * Drives the merchant login screen: it restores saved account data from the "applicationData"
 * preferences, sends a login message over a TcpRequest, and routes the JSON reply to the main
 * screen, a password-change screen, an audit dialog or an app update. A login click posts
 * LOGIN_FLAG to MyHandler, which resolves Construction.HOST first when it is empty and then calls
 * loginEvent. The reply comes back through the EventBus onEvent method, which fills the static
 * MerchantEntity, AuthorityEntity and RegisterUserInfo state and posts numbered messages back to
 * MyHandler for the UI work. A server code of 701 starts CheckVersionTask, whose result lets the
 * user start DownloadFileIntentService, and the finished download arrives as a local broadcast
 * that triggers installation. The fields password, keepState, isEdited and SystemTipsType are
 * shared between these steps, so their values depend on the order of edits, clicks and replies.
 */
package com.evdeto.jltpay.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.evdeto.jlpay.BaseActivity;
import com.evdeto.jlpay.NewMainActivity;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.Construction;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.ISO8583;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.RegisterUserInfo;
import com.evdeto.jlpay.entity.UpdataInfo;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jlpay.merchantmanager.modifypwd.ModifyPasswordActivity;
import com.evdeto.jlpay.net.json.api.AuthorityEntity;
import com.evdeto.jlpay.net.json.api.Login;
import com.evdeto.jlpay.oapp.TradeTpyeEntity;
import com.evdeto.jlpay.register.RegisterActivity;
import com.evdeto.jlpay.register.RegisterverificationcodeActivity;
import com.evdeto.jlpay.service.ApplicationBroadCastReciver;
import com.evdeto.jlpay.service.ApplicationBroadCastReciverCallBack;
import com.evdeto.jlpay.service.DownloadFileIntentService;
import com.evdeto.jlpay.view.InputEditText;
import com.evdeto.jlpay.view.InputView;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.TasksCompletedView;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.AppUtils;
import com.evdeto.jltpay.utils.Encryption;
import com.evdeto.jltpay.utils.InitProperty;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.UpdataInfoParser;
import com.evdeto.jltpay.utils.Utils;
import com.evdeto.jltpay.utils.ViewTranslateAnimation;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener,
        TextWatcher, ApplicationBroadCastReciverCallBack {

    /**
     * Preferences file "applicationData" and its editor; Editor_sharep is replaced by a fresh
     * editor in createSherpData and KeepPWD, so writes staged on one editor are saved only if that
     * same editor is committed.
     */
    SharedPreferences sharep;
    SharedPreferences.Editor Editor_sharep;
    private String AccountNm;
    /**
     * Time in milliseconds of the last accepted click, used by onClick to reject clicks less than
     * 500 ms apart.
     */
    private long lastClick = 0;
    private String MerchtName;
    /**
     * Holds the encrypted password once loginEvent has read an edited field, otherwise the value
     * restored from the "pwd" preference; it is sent to the server and, when keepState is set,
     * written back to preferences.
     */
    private String password;
    /**
     * Mirror of the "keepState" preference; onClick, loginEvent and createSherpData re-read it
     * from preferences before use.
     */
    private boolean keepState = false;
    private String TerminalNo = null;
    private String DeviceSno = null;
    private String MerchtNo = null;
    public ApplicationBroadCastReciver broadCastReciver;
    private InputView accountInputView = null;
    private InputView pwdInputView = null;
    private TextView tv_forget_password = null;
    private TextView tv_register = null;
    private Button bt_login = null;
    private ImageView keeplogininfo = null;
    private MyHandler handler;
    private Context mContext;
    private final String TAG = getClass().getName();

    /**
     * Message codes handled by MyHandler; the handler's switch uses the literal numbers 4 to 7 for
     * these, so the constants and those cases must change together.
     */
    private final int UPDATA_CLIENT = 4;
    /**
     * 获取更新信息错误
     */
    private final int GET_UNDATAINFO_ERROR = 5;
    /**
     * 下载新版本错误
     */
    private final int DOWN_ERROR = 6;
    /**
     * 更新提示
     */
    private final int UPDATA_TIP = 7;
    /**
     * 获取当前版本号
     */
    private String curVersionName;
    private int curVersionCode;
    /**
     * 登陆标志
     */
    private final int LOGIN_FLAG = 8;
    private final int GET_T0DATA = 11;
    /**
     * Update information parsed by CheckVersionTask; downLoadDialog reads its URL, so a download
     * can only start after a version check has stored it.
     */
    private UpdataInfo info = null;

    /**
     * Raw registerInfoList text from an 802 reply, passed to RegisterActivity when the audit
     * dialog is confirmed.
     */
    private String JSONSTR = null;

    /**
     * Set by onTextChanged when the password field changes; until then loginEvent reuses the
     * stored password instead of reading and encrypting the field. Nothing shown here sets it back
     * to false.
     */
    private boolean isEdited = false;

    private TextView cancel = null, confirm = null;
    private TextView dialogTitle = null, dialogTips = null;
    private TasksCompletedView mTasksView = null;

    /**
     * Selects what the shared tips dialog's confirm button does and which buttons it shows: 0 for
     * a login failure, 1 for an upgrade prompt, 3 for an audit notice, -1 before any dialog.
     */
    private int SystemTipsType = -1;
    InputEditText inputedittext = null;
    TcpRequest tcpRequest = null;
    private AlertDialog.Builder downloadBuilder = null;
    private AlertDialog downloadDialog = null;
    private TipsDiaolg tipsDialog = null;
    private ProgressDialog showProDialog = null;


    @Override
    public void findView() {
        // The window feature must be requested before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // The order matters: the preferences and editor must exist before InitProperty and
        // getShareData use them, and getShareData must fill the fields before initView shows them.
        // Any exception in the chain is only printed, which can leave the screen partly set up.
        try {
            mContext = this;
            MyApplication.getInstance().addActivity(this);
            sharep = getSharedPreferences("applicationData", Context.MODE_PRIVATE);
            Editor_sharep = sharep.edit();
            InitProperty.initSharePProperty(mContext, sharep, Editor_sharep);
            initData();
            getShareData();
            initView();
            initTcp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The handler is created here, on the thread running findView, and later messages are
        // handled there; the receiver listens only for the download action and is removed in
        // onDestroy.
        intent = new Intent();
        handler = new MyHandler(this);
        broadCastReciver = new ApplicationBroadCastReciver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evdeto.jltpay.dowanload_action");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReciver, filter);
    }

    /**
     * 初始化通讯对象
     */
    private void initTcp() {
        try {
            // A new TcpRequest to FinalConstant.LOGINSERVICE on port 80 is built for each login;
            // if construction throws, any progress dialog is closed and a network error toast is
            // shown, leaving tcpRequest null.
            tcpRequest = null;
            tcpRequest = new TcpRequest(FinalConstant.LOGINSERVICE, 80);
        } catch (Exception e) {
            if (showProDialog != null && showProDialog.isShow()) {
                showProDialog.dismiss();
            }
            ToastManager.show(mContext, "网络异常，请稍后再试");
            e.printStackTrace();
        }
    }

    public void initView() {
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        tv_register = (TextView) findViewById(R.id.tv_register);
        bt_login = (Button) findViewById(R.id.bt_login);
        keeplogininfo = (ImageView) findViewById(R.id.keeplogininfo);
        accountInputView = (InputView) findViewById(R.id.accountInputView);
        accountInputView.setViewVisiable(0, 0, 1, 0, 1);
        accountInputView.setEdtDigits(1, -1);
        accountInputView.setHint("请输入用户名");
        accountInputView.setTextSize(18);
        accountInputView.setInputOptionImg(R.drawable.user);
        // The password field gets the same visibility and digit settings as the account field, but
        // is masked and limited to 8 characters.
        pwdInputView = (InputView) findViewById(R.id.pwdInputView);
        pwdInputView.setViewVisiable(0, 0, 1, 0, 1);
        pwdInputView.setEdtDigits(1, -1);
        pwdInputView.setHint("请输入密码");
        pwdInputView.setPwdInputType(true);
        pwdInputView.setInputLimitLenth(8);
        pwdInputView.setTextSize(18);
        pwdInputView.setInputOptionImg(R.drawable.lock);
        ViewClickEffect.Click(bt_login);
        showDataToView();
    }

    /**
     * 展示数据
     */
    private void showDataToView() {
        // The account name is shown only when both a merchant number and an account were saved.
        if (checkLogin()) {
            accountInputView.setInputText(AccountNm);
        }
        if (keepState) {
            keeplogininfo.setImageResource(R.drawable.check_yes);
            // Only with keepState set, the field is filled with the first eight characters of the
            // stored "pwd" value; the full stored value stays in password and is what loginEvent
            // sends unless the field is edited afterwards.
            if (Utils.isNotEmpty(password))
                pwdInputView.setInputText(password.substring(0, 8));
        } else {
            keeplogininfo.setImageResource(R.drawable.check_no);
        }
    }

    @Override
    public void init() {
        setTheme(R.style.AppTheme);
        // 重置workkey状态
        Construction.setWorkeyState(false);
        // Authorization drops back to UNAUTHERIZED here and is raised to AUTHERIZED only by
        // MyHandler case 1 after a successful reply.
        Construction.setAuthState(Construction.AuthState.UNAUTHERIZED);
    }

    /**
     * 是否已保存商户号和账号
     */
    public boolean checkLogin() {
        // Both values must be non-empty; the empty-string defaults from getShareData count as not
        // saved.
        if (Utils.isNotEmpty(MerchtNo) && Utils.isNotEmpty(AccountNm)) return true;
        return false;
    }

    /**
     * 获取sharep存储器数据
     */
    public void getShareData() {
        // Loads the saved session into fields and into static MerchantEntity and ISO8583 values,
        // using empty strings and a fee setting of 10 as defaults when keys are missing.
        TerminalNo = sharep.getString("TerminalNo", "");
        DeviceSno = sharep.getString("DeviceSno", "");
        if (Utils.isNotEmpty(TerminalNo)) {
            Utils.LogShow("登录已绑定SN号", "" + DeviceSno);
            Utils.LogShow("登录已绑定终端号", "" + TerminalNo);
        } else {
            Utils.LogShow("登录已绑定终端号、SN", "为空");
        }
        MerchtNo = sharep.getString("MerchtNo", "");
        AccountNm = sharep.getString("accoutName", "");
        MerchtName = sharep.getString("MerchtName", "");
        MerchantEntity.setFeesetting(sharep.getInt("feesetting", 10));
        Utils.LogShow("feesetting", "" + MerchantEntity.getFeesetting());
        password = sharep.getString("pwd", "");
        keepState = sharep.getBoolean("keepState", false);
        // Organization values are copied only when both the number and the terminal number are
        // present; otherwise MerchantEntity keeps whatever it already held.
        if (Utils.isNotEmpty(sharep.getString("oraganizationNo", "")) && Utils.isNotEmpty(sharep.getString("oraganizationTerNo", ""))) {
            MerchantEntity.setOrganizationNo(sharep.getString("oraganizationNo", ""));
            MerchantEntity.setOrganizationTerNo(sharep.getString("oraganizationTerNo", ""));
            MerchantEntity.setOrganizationName(sharep.getString("oraganizationName", ""));
        }
        ISO8583.TraceNo = sharep.getString("TraceNo", "");
        ISO8583.NowBatchNum = sharep.getString("NowBatchNum", "");
        Utils.LogShow("NowBatchNum", ISO8583.NowBatchNum);
        Utils.LogShow("TraceNo", ISO8583.TraceNo);
        Utils.LogShow("MerchtName", MerchtName);
        // These three clears are only staged on Editor_sharep; they reach storage only if this
        // same editor is committed later, as resetSherpData does.
        Editor_sharep.putString("oraganizationNo", "");
        Editor_sharep.putString("oraganizationTerNo", "");
        Editor_sharep.putString("oraganizationName", "");
    }

    /**
     * 重新登陆清除数据
     */
    public void resetSherpData() {
        // Wipes the previous merchant's binding, account and saved choices so another merchant
        // does not inherit them; "feesetting" returns to its default of 10, while "keepState",
        // "TraceNo" and "NowBatchNum" are left as they are.
        Editor_sharep.putString("TerminalNo", "");
        Editor_sharep.putString("TerminalNoList", "");
        Editor_sharep.putString("DeviceSno", "");
        Editor_sharep.putString("DeviceMac", "");
        Editor_sharep.putString("MerchtNo", "");
        Editor_sharep.putString("MerchtName", "");
        Editor_sharep.putString("accoutName", "");
        Editor_sharep.putString("oraganizationNo", "");
        Editor_sharep.putString("oraganizationTerNo", "");
        Editor_sharep.putString("oraganizationName", "");

        Editor_sharep.putString("feeSelect", "");
        Editor_sharep.putString("areaSelect", "");
        Editor_sharep.putString("areaCode", "");
        Editor_sharep.putString("pwd", "");
        Editor_sharep.putInt("feesetting", 10);
        Editor_sharep.putString("goodDes", "");
        Editor_sharep.commit();
    }

    /**
     * 存储sharep存储器数据
     */
    public void createSherpData(String MerchntNo, String MerchntName,
                                String AccountName, String TerminalNos) {
        // keepState is re-read because the checkbox writes straight to preferences, and that saved
        // choice decides whether the password is kept.
        keepState = sharep.getBoolean("keepState", false);
        Utils.LogShow("keepState", keepState + "");
        Editor_sharep = sharep.edit();
        Editor_sharep.putString("MerchtNo", MerchntNo);
        Editor_sharep.putString("MerchtName", MerchntName);
        Editor_sharep.putString("accoutName", AccountName);
        Editor_sharep.putString("TerminalNoList", TerminalNos);
        // With keepState the password is saved in its current form, which is encrypted after an
        // edited login; otherwise any saved password is blanked.
        if (keepState) {
            try {
                Editor_sharep.putString("pwd", password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Editor_sharep.putString("pwd", "");
        }
        Editor_sharep.commit();
    }

    @Override
    public void registeredEvents() {
        bt_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        keeplogininfo.setOnClickListener(this);
        // 编辑事件
        pwdInputView.addTextChangedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Guarded because EventBus rejects registering the same subscriber twice; registering here
        // means login replies are delivered only while the screen is started and before it pauses.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        Utils.LogShow("LoginActivity", "onStart");
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            // Unregisters from EventBus if still registered and removes the download receiver
            // added in initData.
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
            Utils.LogShow("LoginActivity", "onDestroy");
            if (broadCastReciver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReciver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
            Utils.LogShow("LoginActivity", "onStop");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            // onPause, onStop and onDestroy all unregister behind the same isRegistered check, so
            // whichever runs first does the work and the later ones do nothing.
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * 获取当前版本号和版本名称
     */
    private void getCurrentVersion() {
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            curVersionName = pi.versionName;
            curVersionCode = pi.versionCode;
            // versionNum is the version name without dots, e.g. "2.1.3" becomes "213", and it is
            // sent in the login message. If the package lookup fails, versionNum keeps its earlier
            // value.
            versionNum = curVersionName.replace(".", "");
            Utils.LogShow("curVersionName:", curVersionName + "");
            Utils.LogShow("curVersionCode:", curVersionCode + "");
            Utils.LogShow("versionNum:", versionNum + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks less than 500 ms after the last accepted one are rejected, e.g. accepted at 1000,
        // a click at 1300 is refused and one at 1600 goes through.
        if (System.currentTimeMillis() - lastClick < 500) {
            ToastManager.show(this, "请不要点击过快！");
            return;
        } else {
            switch (v.getId()) {
                // Login is not run directly: LOGIN_FLAG goes through MyHandler so the host can be
                // resolved first.
                case R.id.bt_login:
                    Message ms = new Message();
                    ms.what = LOGIN_FLAG;
                    handler.sendMessage(ms);
                    break;
                case R.id.tv_register:
                    // Resolves the host in the background when it is not known yet; the
                    // registration screen opens without waiting for it.
                    if (!Utils.isNotEmpty(Construction.HOST)) {
                        new Dimne2IpThread().start();
                    }
                    Intent registerIntent = new Intent(this, RegisterverificationcodeActivity.class);
                    registerIntent.putExtra("MODE", "REG_INFO");
                    Utils.startActivity(this, registerIntent);
                    break;
                case R.id.tv_forget_password:
                    startActivity(new Intent(this, ResetPassword.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.keeplogininfo:
                    // The new state is taken from the saved preference, not the field, and KeepPWD
                    // writes it back at once, so the checkbox takes effect even without a login.
                    keepState = sharep.getBoolean("keepState", false);
                    if (keepState) {
                        keeplogininfo.setImageResource(R.drawable.check_no);
                        KeepPWD(false);
                    } else {
                        keeplogininfo.setImageResource(R.drawable.check_yes);
                        KeepPWD(true);
                    }
                    break;
                // Shared confirm button of the tips dialog: type 1 starts the APK download and
                // type 3 opens RegisterActivity in MODIFY_INFOR mode with the registration JSON
                // from the 802 reply; type 0 only closes the dialog.
                case R.id.tipsBtConfirm:
                    if (SystemTipsType == 1) {
                        downLoadDialog();
                    } else if (SystemTipsType == 3) {
                        Intent modifyIntent = new Intent(this, RegisterActivity.class);
                        modifyIntent.putExtra("JSONSTRING", JSONSTR);
                        modifyIntent.putExtra("MODE", "MODIFY_INFOR");
                        startActivity(modifyIntent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    if (tipsDialog != null && tipsDialog.isShowing()) {
                        tipsDialog.dismiss();
                    }
                    break;
                case R.id.tipsBtCancel:
                    if (tipsDialog != null && tipsDialog.isShowing()) {
                        tipsDialog.dismiss();
                    }
                    break;
            }
            // Only accepted clicks move lastClick, so a burst of rapid clicks is measured from the
            // last one that went through.
            lastClick = System.currentTimeMillis();
        }
    }

    /**
     * 登陆事件
     */
    public void loginEvent() {
        // keepState is refreshed from preferences, and getCurrentVersion fills versionNum before
        // the Login message is built.
        keepState = sharep.getBoolean("keepState", false);
        try {
            getCurrentVersion();
            AccountNm = accountInputView.getInputText()
                    .toString();
            // Without an edit the stored password is reused as is; after an edit the field text is
            // encrypted, and an emptied field leaves password empty so the check below stops the
            // login.
            if (isEdited) {
                password = pwdInputView.getInputText().toString();
                if (Utils.isNotEmpty(password))
                    password = Encryption.encrypt(password);
            }
            String msgBody = null;
            if (TextUtils.isEmpty(AccountNm)) {
                Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
                ViewTranslateAnimation.startAnimation(accountInputView);
                return;
            } else if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                ViewTranslateAnimation.startAnimation(pwdInputView);
                return;
            } else {
                // The request is sent only if Construction.HOST is set; the reply is not returned
                // here but arrives later in onEvent(TcpRequestMessage), which closes the progress
                // dialog.
                Login login = new Login(this, AccountNm, password, versionNum);
                msgBody = login.getMessage().toString();
                showProgressDialog("正在登录...");
                new ISOPackage(-1);
                TcpRequest.messtype = 0;
                if (Utils.isNotEmpty(Construction.HOST)) {
                    // A fresh connection object is created for each attempt before sending.
                    initTcp();
                    tcpRequest.request(msgBody);
                } else {
                    if (showProDialog != null && showProDialog.isShow())
                        showProDialog.dismiss();
                    ToastManager.show(mContext, "网络解析错误，请稍后重试");
                }
            }
        } catch (Exception e) {
            // Any failure while building or sending closes the progress dialog and shows the
            // generic login-failure text.
            e.printStackTrace();
            if (showProDialog != null && showProDialog.isShow()) {
                showProDialog.dismiss();
            }
            ToastManager.show(mContext, mContext.getResources().getString(R.string.loginfailure));
        }
    }


    /**
     * 保存密码事件
     */
    private void KeepPWD(boolean flag) {
        // Commits immediately, so the saved flag changes even if the user leaves without logging
        // in.
        try {
            Editor_sharep = sharep.edit();
            Editor_sharep.putBoolean("keepState", flag);
            Editor_sharep.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes any progress dialog and makes the login button clickable again, without reading any
     * reply.
     */
    public void onEvent() {
        Utils.LogShow("登录onEvent", "调用");
        if (showProDialog != null && showProDialog.isShow())
            showProDialog.dismiss();
        bt_login.setClickable(true);
    }

    private String versionNum;
    private File file;

    /**
     * Receives the login reply; the dialog and button are reset first so every outcome leaves the
     * screen usable. A message code of 1 means a reply arrived, and its JSON "code" picks the
     * path: "0" full login, "801" login without a terminal list, "802" audit notice, "701" update
     * check, anything else a failure message.
     */
    public void onEvent(final TcpRequest.TcpRequestMessage tcpRequestMessage)
            throws JSONException {
        if (showProDialog != null && showProDialog.isShow())
            showProDialog.dismiss();
        bt_login.setClickable(true);
        try {
            if (tcpRequestMessage.getCode() == 1) {
                String msg = new String(tcpRequestMessage.getTcpRequestMessage());
                Utils.LogShow("msg:", msg.length() + "");
                JSONObject jobj = tcpRequestMessage.getTcpRequestJosnMessage();
                // The success message is posted before MerchantEntity is filled; MyHandler case 1
                // reads the merchant number from it for the push alias.
                if (jobj.get("code").toString().equals("0")) {
                    Message ms = new Message();
                    ms.what = 1;
                    handler.sendMessage(ms);
                    //商户信息
                    MerchantEntity.setMchtNm(jobj.get("mchtNm").toString());
                    MerchantEntity.setAccountNm(AccountNm);
                    MerchantEntity.setMchtNo(jobj.get("mchtNo").toString());
                    MerchantEntity.setTermCount(jobj.get("termCount").toString());
                    MerchantEntity.setCommEmail(jobj.get("commEmail").toString());
                    MerchantEntity.setCode(jobj.get("code").toString());
                    MerchantEntity.setMessage(jobj.get("message").toString());
                    // Both branches store the same value, so an empty TermNoList is saved as empty
                    // and also becomes the terminal number.
                    if (Utils.isNotEmpty(jobj.get("TermNoList").toString())) {
                        MerchantEntity.setTermNoList(jobj.get("TermNoList").toString());
                        MerchantEntity.setTermNo(MerchantEntity.getTermNoList());
                    } else {
                        MerchantEntity.setTermNoList(jobj.get("TermNoList").toString());
                        MerchantEntity.setTermNo(MerchantEntity.getTermNoList());
                    }
                    // A merchant number different from the saved one clears the old merchant's
                    // stored data before the new values are written.
                    if (!jobj.get("mchtNo").toString().equals(MerchtNo)) {
                        resetSherpData();
                    }
                    // allowType falls back to "0000" when empty or missing; the finally block then
                    // splits its first four characters into four flags, e.g. "1010" gives Tn "1",
                    // Fee "0", Mercht "1", T0 "0". The value needs at least four characters for
                    // the substrings.
                    try {
                        if (Utils.isNotEmpty(jobj.get("allowType").toString())) {
                            Utils.LogShow("允许类型", "" + jobj.get("allowType").toString());
                            MerchantEntity.setAllowType(jobj.get("allowType").toString().toString().trim());
                        } else {
                            MerchantEntity.setAllowType("0000");
                        }
                    } catch (Exception e) {
                        MerchantEntity.setAllowType("0000");
                        Utils.LogShow("权限标志", "获取异常");
                        e.printStackTrace();
                    } finally {
                        //权限标志
                        AuthorityEntity.TnSettingFlag = MerchantEntity.getAllowType().substring(0, 1);
                        AuthorityEntity.FeeSettingFlag = MerchantEntity.getAllowType().substring(1, 2);
                        AuthorityEntity.MerchtSettingFlag = MerchantEntity.getAllowType().substring(2, 3);
                        AuthorityEntity.T0SettingFlag = MerchantEntity.getAllowType().substring(3, 4);
                    }
                    // Marks the account as audited and saves the merchant and terminal list,
                    // keeping the password only if keepState is set.
                    RegisterUserInfo.auditingState = "0";
                    createSherpData(MerchantEntity.getMchtNo(),
                            MerchantEntity.getMchtNm(), MerchantEntity.getAccountNm(),
                            MerchantEntity.getTermNoList());
                } else if (jobj.get("code").toString().equals("802")) {
                    // The registration info is kept both in JSONSTR for the confirm button and in
                    // RegisterUserInfo; message 3 shows the server's message in the audit dialog.
                    JSONSTR = jobj.getString("registerInfoList").toString();
                    RegisterUserInfo.registerJson = JSONSTR;
                    RegisterUserInfo.auditingState = "802";
                    Message ms = new Message();
                    ms.what = 3;
                    ms.obj = jobj.get("message");
                    handler.sendMessage(ms);
                } else if (jobj.get("code").toString().equals("701")) {
                    // 701 does not show the server text; message 7 starts CheckVersionTask, which
                    // leads to the upgrade prompt.
                    RegisterUserInfo.auditingState = "701";
                    Message ms = new Message();
                    ms.what = 7;
                    ms.obj = jobj.get("code");
                    handler.sendMessage(ms);
                } else if ("801".equals(jobj.get("code").toString())) {
                    // 801 logs in through the same message 1 as code 0 but fills only name, number
                    // and account, saves an empty terminal list and leaves the permission flags
                    // untouched.
                    MerchantEntity.setMchtNm(jobj.get("mchtNm").toString());
                    MerchantEntity.setAccountNm(AccountNm);
                    MerchantEntity.setMchtNo(jobj.get("mchtNo").toString());
                    RegisterUserInfo.auditingState = "801";
                    if (!jobj.get("mchtNo").toString().equals(MerchtNo)) {
                        resetSherpData();
                    }
                    createSherpData(MerchantEntity.getMchtNo(),
                            MerchantEntity.getMchtNm(), MerchantEntity.getAccountNm(), "");
                    Message ms = new Message();
                    ms.what = 1;
                    handler.sendMessage(ms);
                } else {
                    // Any other code shows the server's message through handler case 2.
                    Message ms = new Message();
                    ms.what = 2;
                    ms.obj = jobj.get("message");
                    handler.sendMessage(ms);
                }
            } else {
                // Reached when no usable reply arrived; runOnUiThread puts the toast on the UI
                // thread whichever thread delivered the event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.show(mContext,
                                mContext.getResources().getString(R.string.loginfailure));
                    }
                });

            }
        } catch (Exception e) {
            // A missing JSON key or any other error while handling the reply lands here and is
            // reported as a network error.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastManager.show(mContext, "网络异常，请稍后再试");
                }
            });
            e.printStackTrace();
        }
    }

    /**
     * 版本更新任务
     */
    public class CheckVersionTask implements Runnable {
        InputStream is;

        /**
         * Runs on a thread started by MyHandler case 7: it fetches update info, stores it in info
         * and posts UPDATA_CLIENT; any exception posts GET_UNDATAINFO_ERROR instead.
         */
        public void run() {
            HttpURLConnection conn = null;
            try {
                String url = "";
                // AppType 0 selects the url_server resource, any other value urlbeta_server.
                if (TradeTpyeEntity.AppType == 0) {
                    url = getResources().getString(R.string.url_server);
                } else {
                    url = getResources().getString(R.string.urlbeta_server);
                }
                URL _url = new URL(url);
                conn = (HttpURLConnection) _url
                        .openConnection();
                conn.setConnectTimeout(5000); // 设置超时间为5秒
                conn.setRequestMethod("GET"); // 设置请求方式

                // Only a 200 response opens the stream; otherwise is stays null and is handed to
                // the parser as null.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                }

                // UPDATA_CLIENT is posted whenever parsing returns without throwing; no version
                // comparison is made here.
                info = UpdataInfoParser.getUpdataInfo(is); // 解析更新信息

                Utils.LogShow(TAG, "版本号不相同 ");
                Message ms = new Message();
                ms.what = UPDATA_CLIENT;
                handler.sendMessage(ms);
            } catch (Exception e) {
                Message ms = new Message();
                ms.what = GET_UNDATAINFO_ERROR;
                handler.sendMessage(ms);
                e.printStackTrace();
            } finally {
                // The stream and the connection are closed in every outcome.
                try {
                    if (is != null) is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }
        }
    }

    class MyHandler extends Handler {
        /**
         * Weak reference so pending messages do not keep a destroyed activity alive; messages
         * arriving after it is collected are dropped.
         */
        WeakReference<LoginActivity> weakReference;

        public MyHandler(LoginActivity activity) {
            weakReference = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final LoginActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Success: authorization is raised; a password equal to the encrypted
                    // "00000000" sends the user to ModifyPasswordActivity with this screen kept,
                    // otherwise the main screen opens, this screen finishes and the push alias is
                    // set to the merchant number.
                    case 1:
                        try {
                            Construction.setAuthState(Construction.AuthState.AUTHERIZED);
                            if (Encryption.encrypt("00000000").equals(
                                    activity.password)) {
                                activity.intent = activity.intent.setClass(activity,
                                        ModifyPasswordActivity.class);
                                activity.intent.putExtra("tips", "您的密码过于简单,请重新设置");
                                activity.intent.putExtra("password", activity.password);
                            } else {
                                activity.intent.setClass(activity, NewMainActivity.class);
                                activity.finish();
                                JPushInterface.setAlias(activity, 1, MerchantEntity.getMchtNo());
                            }
                            activity.startActivity(activity.intent);
                            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Audit notice; type 3 makes the confirm button open the registration editor.
                    case 3:
                        activity.SystemTipsType = 3;
                        activity.showTipsDialog("审核状态", msg.obj + "");
                        break;
                    // Failure text starting with "701" shows nothing. Text containing the
                    // wrong-password phrase clears the password field, and text longer than 40
                    // characters is replaced by a generic server-fault message before the dialog
                    // is shown.
                    case 2:
                        if (activity.showProDialog != null && activity.showProDialog.isShow())
                            activity.showProDialog.dismiss();
                        if (activity.tipsDialog != null) activity.tipsDialog.dismiss();
                        if (!msg.obj.toString().startsWith("701")) {
                            activity.SystemTipsType = 0;
                            if (Utils.isNotEmpty((String) msg.obj) && ((String) msg.obj).contains("密码错误")) {
                                activity.pwdInputView.setInputText("");
                            }
                            if (msg.obj.toString().length() > 40) {
                                msg.obj = "服务器故障,请稍后重试";
                            }
                            activity.showTipsDialog("登陆失败", msg.obj + "");
                        }
                        break;
                    // Upgrade prompt; type 1 makes the confirm button start the download.
                    case 4:
                        activity.SystemTipsType = 1;
                        activity.showTipsDialog("升级提示", "当前版本过低，请升级");
                        break;
                    case 5:
                        ToastManager.show(activity, "获取服务器更新信息失败");
                        break;
                    // A failed download start shows a toast and closes the download dialog if one
                    // exists.
                    case 6:
                        ToastManager.show(activity, "下载新版本失败");
                        if (activity.downloadDialog != null) {
                            activity.downloadDialog.dismiss();
                        }
                        break;
                    // The version check needs the network and runs on its own thread because it
                    // does blocking HTTP.
                    case 7:
                        if (Utils.isNetworkAvailable(activity)) {
                            CheckVersionTask cv = new CheckVersionTask();
                            new Thread(cv).start();
                        } else {
                            ToastManager.show(activity, "当前网络不可用，请检查您的网络");
                        }
                        break;
                    // With no host, resolution runs on a new thread: Dimne2IpThread.run() is
                    // called directly so it completes before the check, and LOGIN_FLAG is posted
                    // again only if a host was set, so an unresolved host ends the attempt without
                    // a message.
                    case LOGIN_FLAG:
                        if (!Utils.isNotEmpty(Construction.HOST)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    new Dimne2IpThread().run();
                                    if (Utils.isNotEmpty(Construction.HOST)) {
                                        sendEmptyMessage(LOGIN_FLAG);
                                    }
                                }
                            }).start();
                            break;
                        }
                        // With a host known, login runs only when the network is available.
                        if (Utils.isNetworkAvailable(activity)) {
                            if (Utils.isNotEmpty(Construction.HOST)) {
                                activity.loginEvent();
                            }
                        } else {
                            ToastManager.show(activity, "当前网络不可用，请检查您的网络");
                        }
                        break;
                    // Posted by startDownloadService once the download service has been started.
                    case 9:
                        ToastManager.show(activity, "正在下载...");
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Resolves the login server's domain into Construction.HOST; if resolution throws, any
     * progress dialog is closed and a fixed fallback address is used instead.
     */
    private class Dimne2IpThread extends Thread {

        @Override
        public void run() {
            try {
                Construction.HOST = Utils
                        .Domine2IP("pay.example");
                super.run();
            } catch (Exception e) {
                if (showProDialog != null && showProDialog.isShow())
                    showProDialog.dismiss();
                Construction.HOST = "203.0.113.10";
                e.printStackTrace();
            }
        }

    }

    /**
     * Returning false leaves the keyboard action to the default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    /**
     * Any change to the password field marks it edited so the next login reads and encrypts it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        isEdited = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Every finish, including the one in MyHandler case 1, uses the slide-down exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.push_down_out);
    }

    /**
     * Called by ApplicationBroadCastReciver for the download action registered in initData: the
     * download dialog closes, the service's status text is shown, and a successflag of 1 installs
     * the file at the reported path.
     */
    @Override
    public void getApplicationBroadCastAction(Intent intent, String action) {
        Utils.LogEShow("action", action);
        Utils.LogEShow("path", intent.getStringExtra("path"));
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }
        ToastManager.show(mContext, intent.getStringExtra("Status"));
        if (intent.getIntExtra("successflag", 0) == 1) {
            AppUtils.installNormal(LoginActivity.this, intent.getStringExtra("path"));
        }
    }

    /**
     * Request code 2 installs from the path extra of the activity's intent field, not from data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            AppUtils.installNormal(LoginActivity.this, intent.getStringExtra("path"));
        }
    }

    /**
     * 下载APK
     */
    protected void downLoadDialog() {
        // Needs info from a completed version check; a null info or any other failure closes the
        // progress dialog and posts DOWN_ERROR.
        try {
            Utils.LogShow("URL", info.getUrl());
            startDownloadService(info.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
            if (showProDialog != null && showProDialog.isShow())
                showProDialog.dismiss();
            Message messageMsg = new Message();
            messageMsg.what = DOWN_ERROR;
            handler.sendMessage(messageMsg);
        }
    }

    /**
     * The service gets the URL, the fixed file name zjmspay.apk, type 1 and a tips text;
     * completion comes back through the local broadcast handled by getApplicationBroadCastAction.
     */
    private void startDownloadService(String url) {
        Intent intent = new Intent(this, DownloadFileIntentService.class);
        Bundle extras = new Bundle();
        extras.putString("url", url);
        extras.putString("name", "zjmspay.apk");
        extras.putInt("type", 1);
        extras.putString("tips", "正在下载...");
        intent.putExtras(extras);
        startService(intent);
        handler.sendEmptyMessage(9);
    }

    /**
     * Returns true when the package manager knows the package, including ones kept under
     * GET_UNINSTALLED_PACKAGES; a null or empty name returns false without a lookup.
     */
    public boolean checkApplication(String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            getPackageManager()
                    .getApplicationInfo(packageName,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            if (showProDialog != null && showProDialog.isShow())
                showProDialog.dismiss();
            return false;
        }
    }

    /**
     * 显示系统提示信息
     */
    public void showTipsDialog(String title, String content) {
        // A new dialog replaces the field on every call, so onClick and case 2 only close the most
        // recent one. The type set before calling decides the buttons: types 0 and 3 pass (0, 1)
        // to setBtVisiable, others (1, 1).
        tipsDialog = new TipsDiaolg(this);
        tipsDialog.builder().setCancelable(false);
        tipsDialog.setBtOnclickListener(this);
        tipsDialog.setTitleText(title);
        tipsDialog.setContentText(content);
        tipsDialog.setViewVisiable(0, 1, 0, 1);
        if (SystemTipsType == 0 || SystemTipsType == 3) {
            tipsDialog.setBtVisiable(0, 1);
        } else {
            tipsDialog.setBtVisiable(1, 1);
        }
        tipsDialog.show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent carrying FLAG_ACTIVITY_CLEAR_TOP closes this screen instead of reusing it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            finish();
        }
    }


    /**
     * 显示进度框
     */
    public void showProgressDialog(String title) {
        // Builds a new non-cancelable dialog each time and keeps it in showProDialog, which the
        // reply, error and handler paths check before dismissing.
        showProDialog = new ProgressDialog(this).builder();
        showProDialog.setCancelable(false);
        showProDialog.setCanceledOnTouchOutside(false);
        showProDialog.setContentText(title);
        showProDialog.setViewVisiable(1, 1);
        showProDialog.show();
    }
}
