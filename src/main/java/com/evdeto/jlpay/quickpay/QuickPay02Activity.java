/*
 * Runs a three-step payment over TCP: on start it asks for the merchant's settlement card, the SMS
 * button places an order, and the pay button confirms that order with the SMS code. Each request
 * signs its fields with an MD5 hash, records its step in requestType and opens a progress dialog.
 * onEvent reads the reply for that step, fills the shared quickPay object and posts result codes
 * to handler, which updates views, shows toasts or shows result dialogs. Paying depends on the
 * order step, because only that step sets orderNo.
 */
package com.evdeto.jlpay.quickpay;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * T1快捷支付：查询结算卡 → 下单（发送短信验证码） → 填写验证码确认支付。
 */
public class QuickPay02Activity extends MyBaseActivity {

    // ----------------------------------------control
    private ImageView titlelayout_back;
    private TextView titlelayout_title, qp02DebitNo_tv, qp02TrueName_tv, qp02GetSms_tv;
    private EditText qp02Sum_et, qp02CreditNo_et, qp02ValidDate_et, qp02Scode_et, qp02CreditMobile_et, qp02SmsCode_et;
    private Button qp02Pay_bt;

    // ---------------------------------------object
    private QuickPay01Entity quickPay;
    /** 当前请求：-1 无，0 结算卡查询，1 下单，2 支付 */
    private int requestType = -1;
    private Message msg;
    /**
     * Holds the dialog most recently built by showProgressDialog; each call replaces it, and
     * handler codes 4, 5 and 6 act on whichever dialog is current.
     */
    private ProgressDialog showProDialog = null;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_quickpay02);
        // Skips registration when already registered, because EventBus refuses to register one
        // subscriber twice; once registered, onEvent receives each posted
        // TcpRequest.TcpRequestMessage.
        if (!EventBus.getDefault().isRegistered(this)) {// 注册
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initParams() {
        // One order object serves the whole screen: the card query fills its debit fields,
        // getInput fills its amount and card fields, and the SMS step sets its order number.
        quickPay = new QuickPay01Entity();
        quickPay.setMchtNo(MerchantEntity.getMchtNo());
    }

    @Override
    public void initUI() {
        titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
        titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
        qp02DebitNo_tv = (TextView) findViewById(R.id.qp02DebitNo_tv);
        qp02TrueName_tv = (TextView) findViewById(R.id.qp02TrueName_tv);
        qp02GetSms_tv = (TextView) findViewById(R.id.qp02GetSms_tv);
        qp02Sum_et = (EditText) findViewById(R.id.qp02Sum_et);
        qp02CreditNo_et = (EditText) findViewById(R.id.qp02CreditNo_et);
        qp02ValidDate_et = (EditText) findViewById(R.id.qp02ValidDate_et);
        qp02Scode_et = (EditText) findViewById(R.id.qp02Scode_et);
        qp02CreditMobile_et = (EditText) findViewById(R.id.qp02CreditMobile_et);
        qp02SmsCode_et = (EditText) findViewById(R.id.qp02SmsCode_et);
        qp02Pay_bt = (Button) findViewById(R.id.qp02Pay_bt);
    }

    @Override
    public void registerEvent() {
        titlelayout_back.setOnClickListener(this);
        qp02GetSms_tv.setOnClickListener(this);
        qp02Pay_bt.setOnClickListener(this);
        Utils.setPricePoint(qp02Sum_et);
    }

    @Override
    public void callFunc() {
        titlelayout_title.setText("快捷支付");
        // Loads the settlement card first; params(1) refuses to place an order until this reply
        // has filled debit_no.
        bankNoRequest();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlelayout_back:
            Utils.closeActivity(this, 0);
            break;
        case R.id.qp02GetSms_tv:// 下单并发送短信验证码
            getInput();
            if (params(1)) {
                // Each SMS tap makes a new order number by joining Utils.getSysMTime with
                // Utils.getFixLenthString(5); the pay step later sends whichever number was set
                // last.
                quickPay.setOrderNo(Utils.getSysMTime(mContext).concat(Utils.getFixLenthString(5)));
                // The old sign is cleared before the signing string is built, then replaced by the
                // hash of that string; the pay step repeats this with its own key string.
                quickPay.setSign(null);
                quickPay.setSign(entryp(quickPay.getSign1Key()));
                // On success, onEvent case 1 only shows a toast; the order number stays set for
                // the pay step unless the server rejects the order.
                request(1, FinalConstant.T1PAYORDER, quickPay.getData01(), "正在下单...");
            }
            break;
        case R.id.qp02Pay_bt:// 确认支付
            getInput();
            if (params(2)) {
                quickPay.setSign(null);
                // Confirms the step-1 order using the same orderNo and the typed SMS code,
                // re-signed over the step-2 key string.
                quickPay.setSign(entryp(quickPay.getSign2Key()));
                request(2, FinalConstant.T1PAYCONFIRM, quickPay.getData02(), "正在交易...");
            }
            break;
        }
    }

    /**
     * 查询商户结算卡
     */
    private void bankNoRequest() {
        // Uses its own request object; only the reply, handled in onEvent case 0, is copied into
        // quickPay.
        QpBankNOEntity bankNo = new QpBankNOEntity();
        bankNo.setMchtNo(MerchantEntity.getMchtNo());
        bankNo.setVer("1.0");
        bankNo.setSign(entryp(bankNo.getKey()));
        request(0, FinalConstant.QPBANKNO, bankNo.getData(), "正在加载...");
    }

    /**
     * requestType is set before sending so that onEvent can tell which step a reply belongs to;
     * then the dialog opens and the JSON goes to the given address on port 80.
     */
    private void request(int type, String url, String json, String tips) {
        try {
            requestType = type;
            showProgressDialog(tips);
            TcpRequest.messtype = 0;
            new TcpRequest(url, 80).request(json);
        } catch (Exception e) {
            // If sending throws, no reply will come, so the step is cleared and code 4 closes the
            // dialog.
            requestType = -1;
            Utils.HandlerMessage(msg, 4, null, handler);
            e.printStackTrace();
        }
    }

    // 生成校验码
    private String entryp(String key) {
        // The signing input is the entity's key string followed by "&key=" and a fixed key, and
        // its MD5 digest becomes the sign; on an exception null is returned and callers still send
        // the request.
        try {
            return Utils.getMD5Encrypt(key + "&key=" + "YOUR_SIGN_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取界面输入内容
     */
    private void getInput() {
        String sum = qp02Sum_et.getText().toString();
        // An empty amount box gives "", which params reports as an invalid amount; otherwise the
        // text is parsed as yuan and converted by Utils.yuan2fen.
        quickPay.setMoney(Utils.isNotEmpty(sum) ? Utils.yuan2fen(Double.parseDouble(sum)) : "");
        quickPay.setCredit_no(qp02CreditNo_et.getText().toString());
        quickPay.setValid_date(qp02ValidDate_et.getText().toString());
        quickPay.setS_code(qp02Scode_et.getText().toString());
        quickPay.setCredit_mobile(qp02CreditMobile_et.getText().toString());
        quickPay.setSms_code(qp02SmsCode_et.getText().toString());
    }

    /**
     * 对参数校验：1 下单，2 支付
     */
    private boolean params(int step) {
        // Checked for both steps ahead of the step-specific fields; an amount whose converted
        // value parses to 0 is refused as well.
        if (!Utils.isNotEmpty(quickPay.getMoney()) || Long.parseLong(quickPay.getMoney()) == 0) {
            ToastManager.show(mContext, "无效金额");
            return false;
        }
        switch (step) {
        case 1:
            // Fields are checked in screen order and only the first missing one is reported;
            // debit_no comes from the card query, not from user input.
            if (!Utils.isNotEmpty(quickPay.getDebit_no())) {
                ToastManager.show(mContext, "未获取到结算卡信息");
            } else if (!Utils.isNotEmpty(quickPay.getCredit_no())) {
                ToastManager.show(mContext, "交易卡不能为空");
            } else if (!Utils.isNotEmpty(quickPay.getValid_date())) {
                ToastManager.show(mContext, "有效期不能为空");
            } else if (!Utils.isNotEmpty(quickPay.getS_code())) {
                ToastManager.show(mContext, "卡验证码不能为空");
            } else if (!Utils.isNotEmpty(quickPay.getCredit_mobile())) {
                ToastManager.show(mContext, "银行卡预留手机号不能为空");
            } else {
                return true;
            }
            return false;
        case 2:
            // orderNo is set by the SMS step and cleared when the server rejects the order, so
            // paying is blocked until an order has been attempted.
            if (!Utils.isNotEmpty(quickPay.getOrderNo())) {
                ToastManager.show(mContext, "请先获取短信验证码");
            } else if (!Utils.isNotEmpty(quickPay.getSms_code())) {
                ToastManager.show(mContext, "验证码不能为空");
            } else {
                return true;
            }
            return false;
        }
        return false;
    }

    public void onEvent(TcpRequest.TcpRequestMessage event) {
        // The step is read and requestType reset before anything else, so a second event for the
        // same request, or an event with no request pending, is ignored.
        int type = requestType;
        if (type == -1) {
            return;
        }
        requestType = -1;
        // Code 4 closes the progress dialog whatever the outcome.
        Utils.HandlerMessage(msg, 4, null, handler);
        // A TcpRequest code of 1 counts as a received reply; any other code, or a reply without
        // JSON, is shown as a network error and leaves quickPay untouched.
        if (event.getCode() != 1 || event.getTcpRequestJosnMessage() == null) {
            Utils.HandlerMessage(msg, 2, "网络异常，请稍后再试", handler);
            return;
        }
        try {
            JSONObject json = event.getTcpRequestJosnMessage();
            Utils.LogShow("json", json.toString());
            // A server "code" of "0" means success; any other value shows the server's "message".
            if (!"0".equals(json.get("code").toString())) {
                if (type == 1) {
                    // A rejected order drops its number, so params(2) blocks paying until a new
                    // order is placed.
                    quickPay.setOrderNo(null);
                }
                // A failed payment uses code 6, the error-picture dialog; failed card queries and
                // orders only get a toast.
                Utils.HandlerMessage(msg, type == 2 ? 6 : 2, json.get("message").toString(), handler);
                return;
            }
            switch (type) {
            case 0:
                // If any of these five fields is missing, json.get throws and control reaches the
                // data-error toast below, with the fields read before it already set.
                quickPay.setDebit_no(json.get("debit_no").toString());
                quickPay.setDebit_mobile(json.get("debit_mobile").toString());
                quickPay.setTrue_name(json.get("true_name").toString());
                quickPay.setCre_type(json.get("cre_type").toString());
                quickPay.setCre_id(json.get("cre_id").toString());
                // Code 1 makes the handler show the masked card number and the name.
                Utils.HandlerMessage(msg, 1, null, handler);
                break;
            case 1:
                Utils.HandlerMessage(msg, 2, "下单成功,请填写短信验证码完成支付", handler);
                break;
            case 2:
                Utils.HandlerMessage(msg, 5, "支付成功！", handler);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Also reached when a success reply is malformed, for example when a field is missing.
            Utils.HandlerMessage(msg, 2, "数据异常，请稍后再试", handler);
        }
    }

    /**
     * Handles the codes posted by onEvent and request: 1 shows the card, 2 shows text in a toast,
     * 4 closes the dialog, 5 and 6 show a success or error result, and 8 closes the screen.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:// 显示结算卡
                String debitNo = quickPay.getDebit_no();
                // Card numbers longer than 10 characters keep their first six and last four: for
                // 16 digits, the middle substring(6, 12) of six characters is passed with count 16
                // - 10 = 6 for masking. Shorter numbers are shown as they are.
                if (debitNo.length() > 10) {
                    debitNo = Utils.Replace2Asterisks(debitNo, debitNo.substring(6, debitNo.length() - 4), debitNo.length() - 10);
                }
                Utils.setText(qp02DebitNo_tv, debitNo);
                Utils.setText(qp02TrueName_tv, quickPay.getTrue_name());
                break;
            case 2:
                // A message with no text shows nothing.
                if (Utils.isNotEmpty((String) msg.obj)) {
                    ToastManager.show(QuickPay02Activity.this, (String) msg.obj);
                }
                break;
            case 4:
                if (showProDialog != null) {
                    showProDialog.dismiss();
                }
                break;
            case 5:// 支付成功，提示后关闭
                // Opens a fresh dialog with the success text, replaces the turning image with
                // R.drawable.right as it grows in, then closes the dialog after 2 s and the screen
                // after 2.5 s.
                showProgressDialog((String) msg.obj);
                showProDialog.stopAnimation();
                showProDialog.setprodialogContentImg(R.drawable.right);
                showProDialog.setShowAnimation();
                handler.sendEmptyMessageDelayed(4, 2000);
                handler.sendEmptyMessageDelayed(8, 2500);
                break;
            case 6:// 支付失败
                // Same display with R.drawable.error, but only the dialog closes after 2 s; the
                // screen stays open.
                showProgressDialog((String) msg.obj);
                showProDialog.stopAnimation();
                showProDialog.setprodialogContentImg(R.drawable.error);
                showProDialog.setShowAnimation();
                handler.sendEmptyMessageDelayed(4, 2000);
                break;
            case 8:
                Utils.closeActivity(QuickPay02Activity.this, 0);
                break;
            }
        }
    };

    /**
     * 显示进度对话框.<br>
     */
    public void showProgressDialog(String content) {
        // Builds a new dialog on every call instead of reusing the field; back and outside touches
        // cannot close it, and both the image and the text show, with the image turning until
        // dismissed.
        showProDialog = new ProgressDialog(this).builder();
        showProDialog.setCancelable(false);
        showProDialog.setCanceledOnTouchOutside(false);
        showProDialog.setContentText(content);
        showProDialog.setViewVisiable(1, 1);
        showProDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so that no events reach a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {// 取消注册
            EventBus.getDefault().unregister(this);
        }
    }
}
