/*
 * Queries quick-pay transactions for a single trade date, today by default, and lets the user pick
 * another date from a date picker. initParams must run before initUI, because the adapter is built
 * on mdata and the date is needed before the first getData. getData signs and sends the query and
 * sets requesting; onEvent handles only the reply to that query and passes it to mHandler.
 * mHandler uses what 1 to rebuild the list, what 2 to clear it and show a message, and what 4 to
 * close the progress dialog. EventBus stays registered from onCreate to onDestroy.
 */
package com.evdeto.jlpay.merchantmanager.trade;

import android.app.DatePickerDialog;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.adapter.QpayResult02Adapter;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.quickpay.QPayResult02Entity;
import com.evdeto.jlpay.quickpay.QuickPayResultRequset02Entity;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 快捷支付交易查询：按交易日期查询快捷支付记录。
 */
public class QuickPayResult02Activity extends MyBaseActivity implements DatePickerDialog.OnDateSetListener {

    private ImageView titlelayout_back;
    private TextView titlelayout_title, qpayresult_date_tv;
    private RecyclerView qpayresult_rv;

    private ArrayList<QPayResult02Entity> mdata;
    private QpayResult02Adapter adapter;
    /** 查询日期 yyyyMMdd */
    private String tradeDate;
    /**
     * True only between sending a query and its first reply, so onEvent ignores any
     * TcpRequestMessage posted while no query of this screen is pending.
     */
    private boolean requesting = false;
    private Message msg;
    private ProgressDialog showProDialog = null;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_quickpay_result02);
        MyApplication.getInstance().addActivity(this);
        if (!EventBus.getDefault().isRegistered(this)) {// 注册
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initParams() {
        mdata = new ArrayList<QPayResult02Entity>();
        // Keeps the first eight characters of the system time as the yyyyMMdd date used by the
        // request and the date label.
        tradeDate = Utils.getSysTime(this).substring(0, 8);
    }

    @Override
    public void initUI() {
        titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
        titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
        qpayresult_date_tv = (TextView) findViewById(R.id.qpayresult_date_tv);
        qpayresult_rv = (RecyclerView) findViewById(R.id.qpayresult_rv);

        titlelayout_title.setText("快捷支付交易查询");
        adapter = new QpayResult02Adapter(this, mdata, null);
        qpayresult_rv.setLayoutManager(new LinearLayoutManager(this));
        qpayresult_rv.setAdapter(adapter);
    }

    @Override
    public void registerEvent() {
        titlelayout_back.setOnClickListener(this);
        qpayresult_date_tv.setOnClickListener(this);
    }

    @Override
    public void callFunc() {
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlelayout_back:
            Utils.closeActivity(this, 0);
            break;
        case R.id.qpayresult_date_tv:
            Calendar c = Calendar.getInstance();
            // Opens the picker on the date currently being queried rather than on today.
            c.setTime(Utils.String2Date(tradeDate));
            // Calendar.MONTH is zero-based, like the month the DatePickerDialog expects, so it is
            // passed unchanged.
            new DatePickerDialog(this, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The picker's month is zero-based, so 1 is added; month 0 and day 5 become the suffix
        // "0105", and %04d pads the year to four digits.
        tradeDate = String.format("%04d%02d%02d", year, month + 1, dayOfMonth);
        getData();
    }

    // 获取数据
    private void getData() {
        // The label is updated before the request, so it shows the chosen date even when the query
        // then fails.
        Utils.setText(qpayresult_date_tv, Utils.FormatDateString(tradeDate, 1));
        try {
            QuickPayResultRequset02Entity entity = new QuickPayResultRequset02Entity();
            entity.setMchtNo(MerchantEntity.getMchtNo());
            entity.setTradedate(tradeDate);
            entity.setType("0");// 全部
            entity.setVer("1.0");
            // The signature is the MD5 of the entity's key string followed by "&key=" and the
            // signing key.
            entity.setSign(Utils.getMD5Encrypt(entity.getKey() + "&key=" + "YOUR_SIGN_KEY"));

            // Set before the request is sent, so a reply that arrives quickly still finds the flag
            // true.
            requesting = true;
            showProgressDialog("正在查询...");
            TcpRequest.messtype = 0;
            new TcpRequest(FinalConstant.QPAYRESULT, 80).request(entity.getData());
        } catch (Exception e) {
            // The dialog may already be showing, so what 4 is posted to close it.
            requesting = false;
            Utils.HandlerMessage(msg, 4, null, mHandler);
            e.printStackTrace();
        }
    }

    public void onEvent(TcpRequest.TcpRequestMessage event) {
        if (!requesting) {
            return;
        }
        requesting = false;
        // The dialog is closed before the reply is checked, so it goes away on every path below.
        Utils.HandlerMessage(msg, 4, null, mHandler);
        if (event.getCode() != 1 || event.getTcpRequestJosnMessage() == null) {
            Utils.HandlerMessage(msg, 2, "获取数据失败，请稍后再试", mHandler);
            return;
        }
        try {
            JSONObject json = event.getTcpRequestJosnMessage();
            Utils.LogShow("message", json.toString());
            // As in the other screens, code "0" means success, compared as text so that a number
            // or a string both match.
            if ("0".equals(json.get("code").toString())) {
                Utils.HandlerMessage(msg, 1, json.get("resultList").toString(), mHandler);
            } else {
                Utils.HandlerMessage(msg, 2, json.get("message").toString(), mHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.HandlerMessage(msg, 2, "获取数据失败，请稍后再试", mHandler);
        }
    }

    /**
     * Runs on the UI thread because it is created during construction on the main thread. Both the
     * error case and a parse failure clear the list, so records from a previously queried date
     * never stay next to an error.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                try {
                    // Cleared before parsing and again in the catch, so an entry missing a field
                    // leaves an empty list rather than a partial one.
                    mdata.clear();
                    JSONArray jsonArray = new JSONArray((String) msg.obj);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject item = jsonArray.getJSONObject(i);
                        mdata.add(new QPayResult02Entity(item.getString("status"), item.getString("money"),
                                item.getString("paymentCardNum"), item.getString("creationTime")));
                    }
                    adapter.notifyDataSetChanged();
                    // A successful reply with an empty array shows the no-record toast over the
                    // empty list.
                    if (mdata.isEmpty()) {
                        ToastManager.show(mContext, "当日无交易记录");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mdata.clear();
                    adapter.notifyDataSetChanged();
                    ToastManager.show(mContext, "获取数据失败，请稍后再试");
                }
                break;
            case 2:
                mdata.clear();
                adapter.notifyDataSetChanged();
                // The list is cleared even when the text is empty, but a toast appears only when
                // there is text.
                if (Utils.isNotEmpty((String) msg.obj)) {
                    ToastManager.show(mContext, (String) msg.obj);
                }
                break;
            case 4:
                if (showProDialog != null) {
                    showProDialog.dismiss();
                }
                break;
            }
        }
    };

    public void showProgressDialog(String content) {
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
        // Matches the registration in onCreate, so this screen receives replies for its whole
        // lifetime.
        if (EventBus.getDefault().isRegistered(this)) {// 取消注册
            EventBus.getDefault().unregister(this);
        }
    }
}
