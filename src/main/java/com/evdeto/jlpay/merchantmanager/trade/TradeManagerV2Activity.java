/*
 * Shows the logged-in merchant's transactions for a date range in one of two modes: card (POS)
 * trades when Flag is 0 and QR-code trades when Flag is 1. getTradeData builds a JSON request for
 * the current mode and sends it through TcpRequest. The reply arrives later as an EventBus event
 * in onEvent. onEvent parses the rows into the mode's list, adds to the shared amount and counter
 * fields, then rebinds the list and the summary text views through runOnUiThread. Neither onEvent
 * nor UpdateAdapter zeroes those counters; they only add to them, so reSetParams must run before
 * every fetch or local filter. Keyword filtering works only on the rows already loaded. Changing a
 * date starts a new fetch, limited to a 90-day window.
 */
package com.evdeto.jlpay.merchantmanager.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.adapter.CodeTradeAdapter;
import com.evdeto.jlpay.adapter.TradeAdapter;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.CodeTrade;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.Trade;
import com.evdeto.jlpay.net.json.api.CodeTradeApi;
import com.evdeto.jlpay.net.json.api.TradeApi;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.XListView;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataSession;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * <p>
 * Description:交易管理
 * <p>
 */
public class TradeManagerV2Activity extends Activity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
    public static final int GUIUPDATEIDENTIFIER = 0x01;
    /**
     * Used only to delay the work in onRefresh and onLoadMore by 2000 ms on the thread that
     * created it.
     */
    private Handler mHandler;
    private TextView tradeSum = null;
    private TextView allTradeNumber = null;
    private TextView achieveTradeNumber = null;
    private TextView revokeTradeNumber = null;
    private TextView flushesTradeNumber = null;
    private ImageView back = null;
    private TextView startDateTv = null;
    private TextView endDateTv = null;
    private LinearLayout querybyfactor = null;
    private XListView tradeList = null;
    private XListView paytradeList = null;
    private TextView pos_select = null;
    private TextView pay_select = null;

    SharedPreferences sharep = null;
    private Context mContext = null;
    /**
     * Running sum in the unit that String2Double2 returns. Rows are added through sum() under each
     * mode's counting rules. Only reSetParams sets it back to zero.
     */
    private double AmountTotal = 0.0;// 总交易金额
    private String TerminalNo = null;

    /**
     * Dates as eight digits: year, two-digit month, two-digit day. initParams sets them from the
     * system time and onDateSet changes them. They feed both the request and the signature.
     */
    public String queryBeginTime = null;
    public String queryEndTime = null;
    /**
     * Filter text typed in the tips dialog. In mode 0 it is matched against the last four card
     * digits or the amount; in mode 1 against the order number. onDateSet clears it after a new
     * fetch starts.
     */
    public String queryFactor = null;// 条件查询因子

    /**
     * Holds every POS row from the latest reply; onEvent clears it at the start of each reply. The
     * Temp list holds the subset kept by UpdateAdapter. dataList points at whichever of the two
     * the adapter and item clicks currently use.
     */
    private ArrayList<Trade> TradedataLsit = null;// 交易列表集合
    private ArrayList<Trade> TradedataLsitTemp = null;// 临时集合
    private ArrayList<Trade> dataList = null;// 交易列表对象集合
    TradeAdapter tradeadapter = null;

    /**
     * QR-code counterparts of the three POS lists above, with the same roles. They are used when
     * Flag is 1.
     */
    private ArrayList<CodeTrade> codeTradedataLsit = null;// 二维码交易列表集合
    private ArrayList<CodeTrade> codeTradedataLsitTemp = null;// 临时集合
    private ArrayList<CodeTrade> codedataList = null;// 交易列表对象集合
    CodeTradeAdapter codetradeadapter = null;

    int time = 1;

    /**
     * Builder used by the dialog listener below to cancel on the negative button.
     */
    private AlertDialog.Builder builder = null;

    private int tradeTotal = 0;// 交易总笔数
    private int tradeAchieve = 0;// 完成交易笔数
    private int tradeRevoke = 0;// 撤销交易笔数
    private int tradeFlushes = 0;// 冲正交易笔数
    /**
     * Set to true when the date picker opens. onDateSet clears it after handling the first
     * callback, so any further callback for the same dialog is ignored.
     */
    private boolean isChoiced = false;
    private boolean isBackKey = false;

    DatePickerDialog dlg = null;
    /**
     * Time of the last detail screen that was opened. onItemClick ignores taps within 1000 ms of
     * it.
     */
    private long lastClick = 0L;

    /**
     * Always prints two decimals and at least one integer digit, so 12.5 becomes "12.50" and 0.0
     * becomes "0.00".
     */
    DecimalFormat df = new DecimalFormat("######0.00");

    private String dateStr = null;
    /**
     * 0 while the begin date is being picked, 1 for the end date, -1 before any pick. It is set in
     * onClick before the picker opens and read in onDateSet.
     */
    private int startOrEnd = -1;
    /**
     * Host that TcpRequest connects to on port 80. The mode buttons swap it together with Flag, so
     * a request always matches the mode that parses its reply.
     */
    private String requestUrl = FinalConstant.GETMCHNTINFO;
    /**
     * Every switch in the class branches on this value, and a value other than 0 or 1 makes most
     * of them do nothing.
     */
    private int Flag = 0;// 控制用户选择终端 0 POS交易，1、二维扫码交易

    /**
     * MD5 digest from entryp. getTradeData recomputes it for each mode-1 request so it covers the
     * current dates.
     */
    private String sign = "";// 签名
    /**
     * Empty unless assigned, in which case entryp signs without an order number and the QR request
     * sends the empty string.
     */
    private String orderNo = "";// 二维码交易订单号

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The positive button starts a full reload. Counters are zeroed first because onEvent
            // only adds to them; the progress dialog is shown before getTradeData, which dismisses
            // it on its own failure paths.
            switch (which) {
                // 确定
                case DialogInterface.BUTTON_POSITIVE:
                    reSetParams();
                    showProgressDialog("正在加载...");
                    getTradeData();
                    break;
                // 取消
                case DialogInterface.BUTTON_NEGATIVE:
                    builder.create().cancel();
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar must be removed before setContentView, or requestWindowFeature throws.
        this.requestWindowFeature(this.getWindow().FEATURE_NO_TITLE);
        setContentView(R.layout.activity_trade_manager);
        try {
            MyApplication.getInstance().addHomeActivity(this);
            mContext = this;
            // 给sharep 赋值
            sharep = Utils.getLoginMerchantInfo(sharep, mContext);
            // Order matters here. initView creates the views that initParams writes dates into.
            // reSetParams zeroes the counters before the first fetch. showProgressDialog must come
            // before getTradeData because the failure paths dismiss showProDialog. Any exception
            // is only logged, which can leave the screen partly set up.
            initView();
            reSetParams();
            initParams();
            showProgressDialog("正在加载...");
            getTradeData();
            // Seeds the date picker's default year, month and day with today.
            getDateinfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Title: initView</p>
     * <p>Description: 页面控件初始化</p>
     */
    private void initView() {
        // Registering with EventBus here, before the first request, is what lets the reply reach
        // onEvent. onStart later registers only when the activity is not already registered.
        builder = new AlertDialog.Builder(mContext);
        mHandler = new Handler();
        EventBus.getDefault().register(this);

        // The lists are created before any request, so onEvent can always clear and fill them.
        TradedataLsit = new ArrayList<Trade>();
        TradedataLsitTemp = new ArrayList<Trade>();
        codeTradedataLsit = new ArrayList<CodeTrade>();
        codeTradedataLsitTemp = new ArrayList<CodeTrade>();
        tradeSum = (TextView) findViewById(R.id.tradeSum);
        allTradeNumber = (TextView) findViewById(R.id.allTradeNumber);

        startDateTv = (TextView) findViewById(R.id.startDateTv);
        endDateTv = (TextView) findViewById(R.id.endDateTv);
        pos_select = (TextView) findViewById(R.id.pos_select);
        pay_select = (TextView) findViewById(R.id.pay_select);
        endDateTv = (TextView) findViewById(R.id.endDateTv);

        achieveTradeNumber = (TextView) findViewById(R.id.achieveTradeNumber);

        revokeTradeNumber = (TextView) findViewById(R.id.revokeTradeNumber);
        flushesTradeNumber = (TextView) findViewById(R.id.flushesTradeNumber);
        flushesTradeNumber = (TextView) findViewById(R.id.flushesTradeNumber);
        back = (ImageView) findViewById(R.id.trade_back);
        querybyfactor = (LinearLayout) findViewById(R.id.querybyfactor);
        tradeList = (XListView) findViewById(R.id.tradeList);
        // Both lists report pull-to-refresh and item taps to this activity, which then works on
        // the list for the current Flag.
        tradeList.setPullLoadEnable(true);
        tradeList.setXListViewListener(this);

        paytradeList = (XListView) findViewById(R.id.paytradeList);
        paytradeList.setPullLoadEnable(true);
        paytradeList.setXListViewListener(this);

        // Mode 0 is shown first, matching Flag's starting value of 0.
        resetSelectUI(0);
        back.setOnClickListener(this);
        endDateTv.setOnClickListener(this);
        startDateTv.setOnClickListener(this);
        querybyfactor.setOnClickListener(this);
        tradeList.setOnItemClickListener(this);
        paytradeList.setOnItemClickListener(this);
        pos_select.setOnClickListener(this);
        pay_select.setOnClickListener(this);
    }

    private void onLoad() {
        // Stops the refresh and load-more animations and sets the refresh label, only on the list
        // of the current mode.
        switch (Flag) {
            case 0:
                tradeList.stopRefresh();
                tradeList.stopLoadMore();
                tradeList.setRefreshTime("刚刚");
                break;
            case 1:
                paytradeList.stopRefresh();
                paytradeList.stopLoadMore();
                paytradeList.setRefreshTime("刚刚");
                break;
            default:
                break;
        }
    }

    /**
     * <p>Title: ListViewSetAdapter</p>
     * <p>Description:为页面数据列表加载数据 </p>
     */
    private void ListViewSetAdapter() {
        // Creates a fresh adapter over dataList or codedataList, so the caller must point that
        // field at the right list first. When Flag is neither 0 nor 1 no adapter is made and the
        // adapter field stays as it was.
        switch (Flag) {
            case 0:
                tradeadapter = new TradeAdapter(dataList, this);
                tradeList.setAdapter(tradeadapter);
                break;
            case 1:
                codetradeadapter = new CodeTradeAdapter(codedataList, this);
                paytradeList.setAdapter(codetradeadapter);
                break;
        }
    }

    @Override
    protected void onStart() {
        // Registers again after onStop unregistered, so replies reach onEvent while the activity
        // is visible.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stays registered while the progress dialog is showing, so the reply to a request still
        // in flight reaches onEvent. Otherwise it unregisters until onStart.
        if (EventBus.getDefault().isRegistered(this) && !(showProDialog != null && showProDialog.isShow())) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the merchant preferences each time the screen comes back, in case they changed
        // while it was hidden.
        mContext = this;
        // 给sharep 赋值
        sharep = Utils.getLoginMerchantInfo(sharep, mContext);
    }

    /**
     * <p>Title: initParams</p>
     * <p>
     * Description: 初始化本地参数和值
     * </p>
     */
    public void initParams() {
        // Replaces sharep with the "applicationData" preferences. A missing TerminalNo reads as an
        // empty string.
        sharep = getSharedPreferences("applicationData", MODE_PRIVATE);
        TerminalNo = sharep.getString("TerminalNo", "");
        // Begin and end both start as the first eight characters of the system time, so the first
        // query covers a single day.
        queryBeginTime = Utils.getSysTime(TradeManagerV2Activity.this)
                .substring(0, 8);
        queryEndTime = Utils.getSysTime(TradeManagerV2Activity.this)
                .substring(0, 8);

        // The shown text is underlined through an HTML u tag. If the formatter returns null, the
        // text views keep their layout text.
        dateStr = Utils.FormatDateString(queryBeginTime, 1);

        if (dateStr != null) {
            startDateTv.setText(Html.fromHtml("<u>" + dateStr + "</u>"));
            endDateTv.setText(Html.fromHtml("<u>" + dateStr + "</u>"));
        }
    }

    /**
     * <p>Title: getTradeData</p>
     * <p>Description:获取交易数据</p>
     */
    private void getTradeData() {
        try {

            // Without a network nothing is sent and the dialog opened by the caller is dismissed.
            // This is why every caller shows the progress dialog before calling this method.
            if (Utils.isNetworkAvailable(this)) {

                String requestJsonString = null;
                switch (Flag) {
                    case 0:
                        // messtype is static on TcpRequest, so it is set on each call to match the
                        // mode of the request about to be sent: 1 for POS, 0 for QR.
                        TcpRequest.messtype = 1;
                        TradeApi tradeApi = new TradeApi(mContext, 0,
                                MerchantEntity.getMchtNo(), "", "", "", "",
                                queryBeginTime, queryEndTime);
                        requestJsonString = tradeApi.getMessage().toString();
                        break;
                    case 1:
                        // Recomputed on every call so the signature covers the dates being sent
                        // now.
                        sign = entryp();
                        TcpRequest.messtype = 0;
                        CodeTradeApi codeTradeApi = new CodeTradeApi(
                                MerchantEntity.getMchtNo(), orderNo,
                                queryBeginTime, queryEndTime,
                                "1.0", sign);
                        requestJsonString = codeTradeApi.getMessage()
                                .toString();
                        break;
                    default:
                        ToastManager.show(mContext, "查询参数有误，请稍后再试");
                        break;
                }

                // An empty request, from the default branch or a null message, is never sent; the
                // user gets a toast and the dialog closes.
                if (Utils.isNotEmpty(requestJsonString)) {
                    // The reply is not returned here. It comes back as a TcpRequestMessage event
                    // handled by onEvent.
                    TcpRequest tcpRequest = new TcpRequest(requestUrl, 80);
                    tcpRequest.request(requestJsonString);
                } else {
                    showProDialog.dismiss();
                    ToastManager.show(mContext, "参数有误！");
                }
            } else {
                showProDialog.dismiss();
                ToastManager
                        .show(mContext, "当前网络不可用，请检查您的网络");
            }
        } catch (Exception e) {
            // A failure while building or sending the request closes the dialog so the screen does
            // not stay blocked.
            showProDialog.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Replaced by each showProgressDialog call. onEvent, onStop and onDestroy test it for null
     * before using it.
     */
    private ProgressDialog showProDialog = null;

    public void onEvent(TcpRequest.TcpRequestMessage msg) throws ParseException,
            JSONException, ParserConfigurationException, IOException,
            SAXException {

        try {
            // The dialog is closed for every reply, whether or not it succeeds. A null check
            // guards the case where no dialog was shown.
            if (showProDialog != null && showProDialog.isShow()) {
                showProDialog.dismiss();
            }

            // Only code 1 is treated as a usable reply; any other code produces a toast at the
            // end.
            if (msg.getCode() == 1) {

                try {
                    // Both lists are cleared, so each reply replaces the earlier rows rather than
                    // adding to them. Counters are not cleared here; they depend on reSetParams
                    // having run before the request.
                    TradedataLsit.clear();
                    codeTradedataLsit.clear();
                    final JSONObject jsonObject = msg
                            .getTcpRequestJosnMessage();
                    Utils.LogShow("data:", new String(msg.getTcpRequestMessage()));
                    switch (Flag) {
                        case 0:
                            // A missing MchntInfoList key makes get throw. The catch below logs
                            // it, and the finally block still rebinds the list with whatever was
                            // parsed.
                            if (jsonObject.get("MchntInfoList").toString()
                                    .length() > 0) {
                                // 返回商户信息不为空的情况下
                                String mchntStr = jsonObject.get("MchntInfoList")
                                        .toString();
                                JSONArray array = new JSONArray(mchntStr);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject mchntInfojsonObject = array.getJSONObject(i); // JSON对象
                                    Trade item = new Trade(
                                            mchntInfojsonObject.getString("respCode"),//应答码
                                            mchntInfojsonObject.getString("instDate"),//交易日期
                                            mchntInfojsonObject.getString("cardAccpTermId"),//终端编号
                                            mchntInfojsonObject.getString("sysSeqNum"),//流水号
                                            mchntInfojsonObject.getString("retrivlRef"),//参照号
                                            mchntInfojsonObject.getString("instTime"),//时间
                                            mchntInfojsonObject.getString("acqInstIdCode"),
                                            mchntInfojsonObject.getString("cancelFlag"),//撤销标示
                                            mchntInfojsonObject.getString("pan"),//主账户
                                            mchntInfojsonObject.getString("cardAccpId"),//商户ID
                                            mchntInfojsonObject.getString("txnNum"),//交易类型
                                            mchntInfojsonObject.getString("fldReserved"),
                                            mchntInfojsonObject.getString("revsal_flag"),//冲正标志位
                                            mchntInfojsonObject.getString("cardAccpName"),//商户名称
                                            mchntInfojsonObject.getString("amtTrans"),//交易金额
                                            mchntInfojsonObject.getString("clearType"),
                                            mchntInfojsonObject.getString("settleFlag"),
                                            mchntInfojsonObject.getString("refuseReason"),//拒绝原因
                                            mchntInfojsonObject.getString("settleMoney")//结算金额
                                    );
                                    // Converts the raw amount string using the "100.00" argument;
                                    // the result is parsed as a double before it is added.
                                    String temp = Utils.String2Double2(item.getAmtTrans(), "100.00");
                                    Utils.LogShow("交易金额", temp);
                                    // Only rows whose transaction type is "消费" add to the amount.
                                    // Every row still counts toward the total number of rows.
                                    if (mchntInfojsonObject.getString("txnNum").equals("消费")) {
                                        AmountTotal = sum(AmountTotal, Double.parseDouble(temp));
                                    }
                                    Utils.LogShow("总交易额", "总交易额：" + AmountTotal);
                                    TradedataLsit.add(item);
                                    // The counters are independent checks. A row with cancelFlag
                                    // "1" and revsal_flag "1" counts as both revoked and reversed.
                                    // A row with flags such as "2" and "0" counts in none of the
                                    // three, but is still in the total.
                                    if (mchntInfojsonObject.getString("cancelFlag").equals("1")) {
                                        tradeRevoke++;
                                    }
                                    if (mchntInfojsonObject.getString("revsal_flag").equals("1")) {
                                        tradeFlushes++;
                                    }
                                    if (mchntInfojsonObject.getString("cancelFlag").equals("0") &&
                                            mchntInfojsonObject.getString("revsal_flag").equals("0")) {
                                        tradeAchieve++;
                                    }
                                }

                            } else {

                                // The toast touches views, so it runs on the UI thread and
                                // includes the reply's HttpMessage.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ToastManager.show(mContext, "数据获取失败" + jsonObject.get("HttpMessage"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                            }
                            break;
                        case 1:
                            // Inside a successful reply, the QR reply must also carry code "0";
                            // otherwise no rows are parsed and the list is emptied.
                            if (jsonObject.get("code").toString()
                                    .equals("0")) {
                                if (jsonObject.get("DetailList").toString()
                                        .length() > 0) {
                                    // 返回交易明细不为空的情况下
                                    String mchntStr = jsonObject.get("DetailList")
                                            .toString();
                                    JSONArray array = new JSONArray(mchntStr);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject mchntInfojsonObject = array
                                                .getJSONObject(i); // JSON对象
                                        CodeTrade item = new CodeTrade(
                                                mchntInfojsonObject.getString("mchtNo"),//01商户号
                                                mchntInfojsonObject.getString("orderNo"),//02订单号
                                                mchntInfojsonObject.getString("tradeMoney"),//03交易金额
                                                mchntInfojsonObject.getString("tradeTime"),//04交易时间
                                                mchntInfojsonObject.getString("goodsName"),//05商品描述
                                                mchntInfojsonObject.getString("payStatus"),//06支付状态
                                                mchntInfojsonObject.getString("payTime"),//07支付时间
                                                mchntInfojsonObject.getString("orderType"),//08订单类型
                                                mchntInfojsonObject.getString("revokeStatus"),//09撤销状态
                                                mchntInfojsonObject.getString("reverseStatus"),//10冲正状态
                                                mchntInfojsonObject.getString("refundStatus")//11退款状态
                                        );
                                        String temp = Utils.String2Double2(item.getTradeMoney(), "100.00");
                                        Utils.LogShow("交易金额", temp);
                                        // Any row with payStatus "00000" adds to the amount,
                                        // whatever its order type.
                                        if ("00000".equals(item.getPayStatus())) {
                                            AmountTotal = sum(AmountTotal, Double.parseDouble(temp));
                                        }
                                        Utils.LogShow("总交易额", "总交易额：" + AmountTotal);
                                        codeTradedataLsit.add(item);
                                        String orderType = item.getOrderType();
                                        // W0 or A0 counts as completed. A1, or W1 with
                                        // reverseStatus "00000", counts as reversed. For the third
                                        // test, && binds tighter than ||, so it reads A2, or W2
                                        // with revokeStatus "00000", and counts as revoked. Other
                                        // rows count only in the total.
                                        if ("W0".equals(orderType) || "A0".equals(orderType)) {
                                            tradeAchieve++;
                                        } else if ("A1".equals(orderType) || ("W1".equals(orderType) && "00000".equals(item.getReverseStatus()))) {
                                            tradeFlushes++;
                                        } else if ("A2".equals(orderType) || "W2".equals(orderType) && "00000".equals(item.getRevokeStatus())) {
                                            tradeRevoke++;
                                        }
                                    }
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastManager.show(mContext, "数据获取失败");
                                    }
                                });

                            }
                            break;
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when parsing threw partway, so the screen shows whatever rows and
                    // counts were collected before the error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (Flag) {
                                case 0:
                                    tradeadapter = null;
                                    // dataList becomes the same object as TradedataLsit, not a
                                    // copy. The next reply's clear() therefore empties the
                                    // displayed data as well.
                                    dataList = null;
                                    dataList = TradedataLsit;
                                    ListViewSetAdapter();
                                    // The total is the size of the parsed list. For example, five
                                    // rows of which two are revoked give a total of 5 and a
                                    // revoked count of 2.
                                    tradeTotal = dataList.size();
                                    // Formats the accumulated amount with two decimals for the
                                    // summary view.
                                    String temp = df.format(AmountTotal);
                                    Utils.setText(allTradeNumber, tradeTotal + "");
                                    Utils.setText(tradeSum, temp);
                                    Utils.setText(achieveTradeNumber, tradeAchieve + "");
                                    Utils.setText(revokeTradeNumber, tradeRevoke + "");
                                    Utils.setText(flushesTradeNumber, tradeFlushes + "");
                                    allTradeNumber.invalidate();
                                    achieveTradeNumber.invalidate();
                                    revokeTradeNumber.invalidate();
                                    flushesTradeNumber.invalidate();
                                    tradeadapter.setDeviceList(dataList);
                                    tradeadapter.notifyDataSetChanged();
                                    Utils.LogShow("tradeTotal", tradeTotal + "");
                                    Utils.LogShow("tradeAchieve", tradeAchieve + "");
                                    Utils.LogShow("tradeRevoke", tradeRevoke + "");
                                    Utils.LogShow("tradeFlushes", tradeFlushes + "");
                                    break;
                                case 1:
                                    codetradeadapter = null;
                                    codedataList = null;
                                    // Same aliasing as in mode 0: the shown QR list is the parsed
                                    // list itself.
                                    codedataList = codeTradedataLsit;
                                    ListViewSetAdapter();
                                    tradeTotal = codedataList.size();
                                    temp = df.format(AmountTotal);
                                    allTradeNumber.invalidate();
                                    achieveTradeNumber.invalidate();
                                    revokeTradeNumber.invalidate();
                                    flushesTradeNumber.invalidate();
                                    Utils.LogShow("codeTradedataLsit", codeTradedataLsit.toString() + "");
                                    Utils.setText(tradeSum, temp);
                                    Utils.setText(allTradeNumber, tradeTotal + "");
                                    Utils.setText(achieveTradeNumber, tradeAchieve + "");
                                    Utils.setText(revokeTradeNumber, tradeRevoke + "");
                                    Utils.setText(flushesTradeNumber, tradeFlushes + "");
                                    codetradeadapter.setDeviceList(codedataList);
                                    codetradeadapter.notifyDataSetChanged();
                                    break;
                                default:
                                    break;
                            }


                        }
                    });
                }
            } else {
                // The dialog has already been closed above, so only a toast is needed for a reply
                // whose code is not 1.
                ToastManager.show(mContext, "获取数据失败，请稍后再试");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double sum(double v1, double v2) {
        // Each operand goes through its shortest decimal string before BigDecimal adds them. For
        // example, 0.1 and 0.2 add to exactly 0.3 here, whereas plain double addition gives
        // 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Unregisters and closes the dialog when the activity is destroyed. Both steps are
            // guarded because onStop may already have unregistered, and no dialog may be showing.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            if (showProDialog != null && showProDialog.isShow()) {
                showProDialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Title: UpdateAdapter</p>
     * <p>Description:更新适配器数据</p>
     */
    public void UpdateAdapter() {
        // Filters the last loaded rows locally, without a network call, and rebuilds the counters
        // from the matches. The caller must zero the counters first, as the confirm button does,
        // or they add to the previous figures.
        switch (Flag) {
            case 0:
                Utils.LogShow("执行", "已执行");
                TradedataLsitTemp.clear();
                for (int i = 0; i < TradedataLsit.size(); i++) {
                    Utils.LogShow("交易卡号", TradedataLsit.get(i).getPan());
                    Utils.LogShow("交易金额", TradedataLsit.get(i).getAmtTrans());
                    // A row is kept when QueryByfactor matches its card number or its amount
                    // against queryFactor.
                    if (QueryByfactor(
                            TradedataLsit.get(i).getPan(),
                            TradedataLsit.get(i).getAmtTrans(), null)) {
                        TradedataLsitTemp.add(TradedataLsit.get(i));
                        String temp = Utils.String2Double2(TradedataLsit.get(i).getAmtTrans(), "100.00");
                        Utils.LogShow("交易金额", temp);
                        // Counts the kept rows with the same rules that onEvent uses for mode 0.
                        if (TradedataLsit.get(i).getTxnNum().equals("消费")) {
                            AmountTotal = sum(AmountTotal, Double.parseDouble(temp));
                        }
                        Utils.LogShow("总交易额", "总交易额：" + AmountTotal);
                        if (TradedataLsit.get(i).getCancelFlag().equals("1")) {
                            tradeRevoke++;
                        }
                        if (TradedataLsit.get(i).getRevsal_flag().equals("1")) {
                            tradeFlushes++;
                        }
                        if (TradedataLsit.get(i).getCancelFlag().equals("0") &&
                                TradedataLsit.get(i).getRevsal_flag().equals("0")) {
                            tradeAchieve++;
                        }
                    }
                }
                tradeadapter = null;
                dataList = null;
                // From here the adapter and item taps use the filtered list, so tapped positions
                // refer to filtered rows.
                dataList = TradedataLsitTemp;
                ListViewSetAdapter();
                tradeTotal = dataList.size();
                String temp = df.format(AmountTotal);
                tradeSum.setText(temp);
                allTradeNumber.setText(tradeTotal + "");
                achieveTradeNumber.setText(tradeAchieve + "");
                revokeTradeNumber.setText(tradeRevoke + "");
                flushesTradeNumber.setText(tradeFlushes + "");
                tradeadapter.setDeviceList(dataList);
                tradeadapter.notifyDataSetChanged();
                break;
            case 1:
                codeTradedataLsitTemp.clear();
                for (int i = 0; i < codeTradedataLsit.size(); i++) {
                    // QR rows are kept only when their order number equals the filter text
                    // exactly.
                    if (QueryByfactor(null, null, codeTradedataLsit.get(i).getOrderNo())) {
                        codeTradedataLsitTemp.add(codeTradedataLsit.get(i));
                        String temp1 = Utils.String2Double2(codeTradedataLsit.get(i).getTradeMoney(), "100.00");
                        // Unlike onEvent, the amount here grows only for W0 or A0 rows whose
                        // payStatus is "00000". The three order-type branches match the ones in
                        // onEvent.
                        if ("W0".equals(codeTradedataLsit.get(i).getOrderType()) || "A0".equals(codeTradedataLsit.get(i).getOrderType())) {
                            if ("00000".equals(codeTradedataLsit.get(i).getPayStatus())) {
                                AmountTotal = sum(AmountTotal, Double.parseDouble(temp1));
                            }
                            tradeAchieve++;
                        } else if ("A1".equals(codeTradedataLsit.get(i).getOrderType()) || ("W1".equals(codeTradedataLsit.get(i).getOrderType()) && "00000".equals(codeTradedataLsit.get(i).getReverseStatus()))) {
                            tradeFlushes++;
                        } else if ("A2".equals(codeTradedataLsit.get(i).getOrderType()) || "W2".equals(codeTradedataLsit.get(i).getOrderType()) && "00000".equals(codeTradedataLsit.get(i).getRevokeStatus())) {
                            tradeRevoke++;
                        }
                    }
                }
                codetradeadapter = null;
                codedataList = null;
                // The QR adapter and item taps now use the filtered list.
                codedataList = codeTradedataLsitTemp;
                ListViewSetAdapter();
                tradeTotal = codedataList.size();
                temp = df.format(AmountTotal);
                Utils.setText(tradeSum, temp);
                Utils.setText(allTradeNumber, tradeTotal + "");
                Utils.setText(achieveTradeNumber, tradeAchieve + "");
                Utils.setText(revokeTradeNumber, tradeRevoke + "");
                Utils.setText(flushesTradeNumber, tradeFlushes + "");
                codetradeadapter.setDeviceList(codedataList);
                codetradeadapter.notifyDataSetChanged();
            default:
                break;
        }
    }

    /**
     * <p>Title: QueryByfactor</p>
     * <p>Description: 根据关键字查询记录</p>
     *
     * @param cardnum
     * @param amount
     * @param orderNo
     * @return
     */
    public boolean QueryByfactor(String cardnum, String amount, String orderNo) {
        switch (Flag) {
            case 0:
                // Needs a card number of at least four characters and an amount string that parses
                // as a number, because the amount is parsed above the try. For example, card
                // ending "1234" matches the filter "1234". An amount of "1250" divided by 100
                // equals the filter "12.5", so that also matches. Thanks to ||, a matching card
                // returns true without parsing the filter, while a non-numeric filter that misses
                // the card returns false through the catch.
                String cardNoTemp = cardnum.substring(cardnum.length() - 4,
                        cardnum.length());
                Utils.LogShow("cardNoTemp", cardNoTemp + "");
                Utils.LogShow("queryFactor", queryFactor + "");
                Utils.LogShow("amount", Double.parseDouble(amount) + "");
                try {
                    return (cardNoTemp.equals(queryFactor))
                            || (Double.parseDouble(amount) / 100 == Double
                            .parseDouble(queryFactor));
                } catch (NumberFormatException e) {
                    return false;
                }
            case 1:
                // An exact, case-sensitive match of the whole order number.
                return orderNo.equals(queryFactor);
            default:
                return false;
        }
    }

    private TipsDiaolg tipsDialog = null;

    /*
     * 提示对话框
     */
    public void showTipsDialog(String title, String content) {
        // A new dialog is built on each call, and its buttons report to this activity's onClick
        // through the tipsBtConfirm and tipsBtCancel ids.
        tipsDialog = new TipsDiaolg(this);
        tipsDialog.builder().setCancelable(false);
        tipsDialog.setBtOnclickListener(this);
        tipsDialog.setTitleText(title);
        tipsDialog.setContentText(content);
        tipsDialog.setViewVisiable(0, 1, 0, 0);

        // The hint text tells the user which field the filter compares against in the current
        // mode.
        switch (Flag) {
            case 0:
                tipsDialog.setEdtextVisiable(1, "卡号后四位或者交易金额");
                break;
            case 1:
                tipsDialog.setEdtextVisiable(1, "订单号");
                break;
            default:
                break;
        }

        tipsDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.trade_back: // 退出
                closeActivity();
                break;
            case R.id.startDateTv: // 开始日期
                startOrEnd = 0;
                showDatePickerDialog();
                break;
            case R.id.endDateTv: // 截止日期
                startOrEnd = 1;
                showDatePickerDialog();
                break;
            case R.id.querybyfactor: // 根据关键字查询信息
                showTipsDialog("条件查询", "");
                break;
            case R.id.tipsBtConfirm:
                // A non-empty entry zeroes the counters, then filters the loaded rows and closes
                // the dialog. An empty entry only shows a toast and leaves the dialog open.
                queryFactor = tipsDialog.getEdttextContent();
                if (Utils.isNotEmpty(queryFactor)) {
                    reSetParams();
                    UpdateAdapter();
                    tipsDialog.dismiss();
                } else {
                    ToastManager.show(mContext, "请输入查询条件");
                }
                break;
            case R.id.tipsBtCancel:
                tipsDialog.dismiss();
                break;
            case R.id.pos_select:
                // Switching mode zeroes the counters, shows the right list, and sets Flag and
                // requestUrl together before fetching, so the reply is parsed by the matching
                // branch.
                reSetParams();
                resetSelectUI(0);//设置布局
                Flag = 0;//POS交易
                requestUrl = FinalConstant.GETMCHNTINFO;
                sign = entryp();
                showProgressDialog("正在加载...");
                getTradeData();
                break;
            case R.id.pay_select:
                // Same steps for the QR mode, which uses the trade-detail host instead of the
                // merchant-info host.
                reSetParams();
                resetSelectUI(1);//设置布局
                requestUrl = FinalConstant.QUERYTRADEDETAILS;
                Flag = 1;//二维码交易
                sign = entryp();
                showProgressDialog("正在加载...");
                getTradeData();
            default:
                break;
        }
    }

    /**
     * <p>Title: entryp</p>
     * <p>Description:生成查询请求的MD5签名 </p>
     *
     * @return
     */
    private String entryp() {
        try {
            // Builds the signing string in a fixed order: mchtNo, optional orderNo, begin time,
            // end time, versionId, then key, joined with "&". Any change to the order or values
            // changes the digest. It returns null when hashing throws.
            StringBuffer entryStrBuffer = new StringBuffer();
            if (Utils.isNotEmpty(orderNo)) {
                entryStrBuffer.append("mchtNo=").append(MerchantEntity.getMchtNo()).append("&")
                        .append("orderNo=").append(orderNo).append("&")
                        .append("queryBeginTime=").append(queryBeginTime).append("&")
                        .append("queryEndTime=").append(queryEndTime).append("&")
                        .append("versionId=").append("1.0").append("&")
                        .append("key=").append("YOUR_SIGN_KEY");
            } else {
                entryStrBuffer.append("mchtNo=").append(MerchantEntity.getMchtNo()).append("&")
                        .append("queryBeginTime=").append(queryBeginTime).append("&")
                        .append("queryEndTime=").append(queryEndTime).append("&")
                        .append("versionId=").append("1.0").append("&")
                        .append("key=").append("YOUR_SIGN_KEY");
            }

            return Utils.getMD5Encrypt(entryStrBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * <p>Title: resetSelectUI</p>
     * <p>Description: 选择交易方式切换界面</p>
     *
     * @param i
     */
    @SuppressWarnings("deprecation")
    private void resetSelectUI(int i) {
        // Shows one list, hides the other and swaps the two button backgrounds. Any value other
        // than 0 or 1 leaves the screen unchanged.
        switch (i) {
            case 0:
                tradeList.setVisibility(XListView.VISIBLE);
                paytradeList.setVisibility(XListView.GONE);
                pos_select.setBackgroundResource(R.drawable.button_layout_border_left_on);
                pay_select.setBackgroundResource(R.drawable.button_layout_border_right_off);
                break;
            case 1:
                paytradeList.setVisibility(XListView.VISIBLE);
                tradeList.setVisibility(XListView.GONE);
                pos_select.setBackgroundResource(R.drawable.button_layout_border_left_off);
                pay_select.setBackgroundResource(R.drawable.button_layout_border_right_on);
            default:
                break;
        }

    }

    /**
     * 重新设置值
     */
    public void reSetParams() {
        // Zeroes only the amount and the counters. The row lists, the dates and queryFactor are
        // left untouched.
        AmountTotal = 0;// 总交易金额
        tradeTotal = 0;// 交易总笔数
        tradeAchieve = 0;// 完成交易笔数
        tradeRevoke = 0;// 撤销交易笔数
        tradeFlushes = 0;// 冲正交易笔数
    }

    /**
     * 显示datePickerDialog
     */
    public void showDatePickerDialog() {
        // Arms onDateSet through isChoiced. The picker starts on the last chosen date, or on today
        // as set by getDateinfo.
        isChoiced = true;
        dlg = new DatePickerDialog(TradeManagerV2Activity.this, this, year,
                month, day);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        dlg.setTitle("请选择查询交易的日期");
        dlg.show();
    }

    private int year;
    private int month;
    private int day;

    /**
     * <p>Description: 获取系统日期</p>
     */
    public void getDateinfo() {
        // Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so it is stored
        // without adjustment.
        Calendar ca = Calendar.getInstance();
        year = ca.get(Calendar.YEAR);
        month = ca.get(Calendar.MONTH);
        day = ca.get(Calendar.DAY_OF_MONTH);
    }

    // 返回结束Activity
    public void closeActivity() {
        // Finishes the screen with a slide-out animation, both from the back icon and from the
        // back key.
        this.finish();
        overridePendingTransition(R.anim.push_right_out,
                R.anim.push_right_in);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press closes the screen. Repeats from a held key are consumed so
        // they do nothing.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            closeActivity();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackKey = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * 设置日期选择框并更新界面 (non-Javadoc)
     * @see android.app.DatePickerDialog.OnDateSetListener#onDateSet(android.widget.DatePicker, int, int, int)
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {

        String date = null;
        // The picked values become the picker's starting date for the next time it opens.
        this.year = year;
        this.day = dayOfMonth;
        this.month = monthOfYear;
        boolean dateIsRight = false;
        dlg.setTitle("请选择查询交易的日期");
        if (isChoiced) {
            // Builds the date as eight digits. monthOfYear is zero-based, so a value below 9 means
            // a one-digit month that needs a leading zero; days below 10 are padded too. For
            // example, monthOfYear 2 and dayOfMonth 7 give the year followed by "03" and "07".
            if (monthOfYear < 9) {
                if (dayOfMonth < 10) {
                    date = new StringBuffer().append(year).append(0)
                            .append(monthOfYear + 1).append(0).append(dayOfMonth)
                            .toString();
                } else {
                    date = new StringBuffer().append(year).append(0)
                            .append(monthOfYear + 1).append(dayOfMonth).toString();
                }
            } else {
                if (dayOfMonth < 10) {
                    date = new StringBuffer().append(year).append(monthOfYear + 1)
                            .append(0).append(dayOfMonth).toString();
                } else {
                    date = new StringBuffer().append(year).append(monthOfYear + 1)
                            .append(dayOfMonth).toString();
                }
            }

            // The range is checked with the new date on its side against the existing other end.
            // It is accepted when Utils.daysBetween returns 90 or less.
            switch (startOrEnd) {
                case 0:
                    dateIsRight = Utils.daysBetween(Utils.String2Date(date),
                            Utils.String2Date(queryEndTime)) <= 90;
                    break;
                case 1:
                    dateIsRight = Utils.daysBetween(
                            Utils.String2Date(queryBeginTime),
                            Utils.String2Date(date)) <= 90;
                    break;
            }

            Utils.LogShow("month", month + "");
            Utils.LogShow("day", day + "");
            isChoiced = false;
            if (dateIsRight) {
                switch (startOrEnd) {
                    case 0:
                        // Only a date inside the range limit is stored; otherwise the stored dates
                        // stay unchanged.
                        queryBeginTime = date;
                        break;
                    case 1:
                        queryEndTime = date;
                        break;
                    default:
                        break;
                }

                dateStr = Utils.FormatDateString(date, 1);
                Utils.LogShow("dateStr", dateStr + "");
                switch (startOrEnd) {
                    case 0:
                        // When Utils.dateCompare rejects the pair, the other end is moved to the
                        // picked date, so the range collapses to that one day and both labels show
                        // it.
                        if (!Utils.dateCompare(queryBeginTime, queryEndTime)) {
                            queryEndTime = queryBeginTime;
                            dateStr = Utils.FormatDateString(queryBeginTime, 1);
                            if (dateStr != null) {
                                startDateTv.setText(Html.fromHtml("<u>"
                                        + dateStr + "</u>"));
                                endDateTv.setText(Html.fromHtml("<u>" + dateStr
                                        + "</u>"));
                            }
                        } else {
                            startDateTv.setText(Html.fromHtml("<u>" + dateStr
                                    + "</u>"));
                        }
                        break;
                    case 1:
                        if (!Utils.dateCompare(queryBeginTime, queryEndTime)) {
                            queryBeginTime = queryEndTime;
                            dateStr = Utils.FormatDateString(queryBeginTime, 1);
                            if (dateStr != null) {
                                startDateTv.setText(Html.fromHtml("<u>"
                                        + dateStr + "</u>"));
                                endDateTv.setText(Html.fromHtml("<u>" + dateStr
                                        + "</u>"));
                            }
                        } else {
                            endDateTv.setText(Html.fromHtml("<u>" + dateStr
                                    + "</u>"));
                        }
                        break;
                    default:
                        break;
                }
                // 重新获取数据
                reSetParams();
                showProgressDialog("正在加载...");
                getTradeData();
                if (queryFactor != null) {
                    queryFactor = null;
                }
            } else {
                // An out-of-range pick shows a toast and does not fetch.
                ToastManager.show(mContext, "对不起，目前支持90天内的交易查询，请重新选择");
            }
            Utils.LogShow("日期天数差", Utils.daysBetween(
                    Utils.String2Date(queryBeginTime),
                    Utils.String2Date(queryEndTime))
                    + "");
        }
    }

    //点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Taps within 1000 ms of the last opened detail screen only show a toast. lastClick is
            // updated only after a screen actually opens.
            if (System.currentTimeMillis() - lastClick <= 1000) {
                ToastManager.show(this, "请不要点击过快！");
            } else {
                Utils.LogShow("trade", "click position" + position);
                Intent intent = new Intent(this, TradeDetailActivity.class);
                switch (Flag) {
                    case 0:
                        intent.putExtra("wayofpay", 0);
                        // The position is shifted by one to index the data list. An index outside
                        // it throws, the catch below handles it, and no screen opens.
                        DataSession.Set("tradeList", dataList.get(position - 1));
                        break;
                    case 1:
                        intent.putExtra("wayofpay", 1);
                        // For the QR mode the selected row is stored under a separate session key,
                        // and the intent carries mode 1.
                        DataSession.Set("codetradeList", codedataList.get(position - 1));
                    default:
                        break;
                }


                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                lastClick = System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // The dialog shows at once, while the reload runs after 2000 ms. onLoad stops the pull
        // animation right after the request is sent, not when the reply arrives.
        showProgressDialog("正在加载...");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 重新获取数据
                reSetParams();
                getTradeData();
                onLoad();
            }
        }, 2000);
    }

    //自定义进度条
    public void showProgressDialog(String content) {
        // Each call builds a new non-cancellable dialog and replaces the field, so only the most
        // recent dialog is the one onEvent dismisses.
        showProDialog = new ProgressDialog(this).builder();
        showProDialog.setCancelable(false);
        showProDialog.setCanceledOnTouchOutside(false);
        showProDialog.setContentText(content);
        showProDialog.setViewVisiable(1, 1);
        showProDialog.show();
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

}
