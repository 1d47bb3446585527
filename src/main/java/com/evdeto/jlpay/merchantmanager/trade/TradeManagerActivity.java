/*
 * Shows a merchant's transactions for a chosen date range, either as card (POS) records listed
 * natively or, for the code tab, as a web page or a native code-trade list depending on Flag.
 * getTradeData builds a JSON request for the current Flag and sends it through TcpRequest. The
 * reply comes back later as an EventBus event in onEvent, which parses records into the source
 * lists, adds up the totals and counters, and then updates the adapter and summary labels on the
 * UI thread. AmountTotal and the counters only ever grow, so reSetParams must run before every
 * reload or filter pass. UpdateAdapter filters the last loaded records by the text typed in the
 * tips dialog. onDateSet keeps the query range within 90 days.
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
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.evdeto.jlpay.oapp.TradeTpyeEntity;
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
 * 交易管理
 * 
 */
public class TradeManagerActivity extends Activity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

	/** 交易量 **/
	private TextView tradeSum = null;
	/** 总笔数 **/
	private TextView allTradeNumber = null;
	/** 交易成功 **/
	private TextView achieveTradeNumber = null;
	/** 交易撤销 **/
	private TextView revokeTradeNumber = null;
	/** 交易冲正 **/
	private TextView flushesTradeNumber = null;
	/** 返回按钮 **/
	private ImageView back = null;
	/** 开始日期按钮 **/
	private TextView startDateTv = null;
	/** 终止日期按钮 **/
	private TextView endDateTv = null;
	/** 按条件查询 按钮 **/
	private LinearLayout querybyfactor = null;

	/** POS交易 二维码 布局 **/
	private LinearLayout pos_layout = null;

	/** POS交易 交易明细 列表 **/
	private XListView tradeList = null;
	/** 二维码 交易明细 列表 **/
	private XListView paytradeList = null;
	
	/** 刷卡交易按钮 **/
	private TextView pos_select = null;
	/** 扫码交易按钮 **/
	private TextView pay_select = null;
	
	/**
	 * Holds the login merchant preferences from Utils.getLoginMerchantInfo in onCreate and
	 * onResume, but initParams replaces it with the "applicationData" preferences to read
	 * TerminalNo.
	 */
	SharedPreferences sharep = null;

	private Context mContext = null;

	/** 页面标题 **/
	private TextView title_tv = null;
	
	/**
	 * Running total in the units returned by Utils.String2Double2; added to only through sum() and
	 * set back to 0 by reSetParams.
	 */
	private double AmountTotal = 0;/** 总金额 **/

	private String TerminalNo = null;
	/** 交易查询的开始时间和结束时间 **/
	public String queryBeginTime = null, queryEndTime = null, queryFactor = null;
	/** POS交易数据 集合 源 **/
	private ArrayList<Trade> TradedataLsit = null;
	/** POS交易数据 集合 临时 **/
	private ArrayList<Trade> TradedataLsitTemp = null;
	/** POS交易数据 集合 目标 **/
	private ArrayList<Trade> dataList = null;
	
	/** 交易 适配 **/
	TradeAdapter tradeadapter = null;
	
	/** 二维码 交易 数据 集合 源 **/
	private ArrayList<CodeTrade> codeTradedataLsit = null;
	/** 二维码 交易 数据 集合 临时 **/
	private ArrayList<CodeTrade> codeTradedataLsitTemp = null;
	/** 二维码 交易 数据 集合 目标 **/
	private ArrayList<CodeTrade> codedataList = null;
	/** 二维码 交易 适配 **/
	CodeTradeAdapter codetradeadapter = null;
	
	int time = 1;
	private AlertDialog.Builder builder = null;

	/** 更新UI的标识符 **/
	public static final int GUIUPDATEIDENTIFIER = 1;
	/**
	 * Created in initView on the thread that runs onCreate; onRefresh and onLoadMore use it to
	 * delay their work by 2000 ms.
	 */
	private Handler mHandler;
	/** 交易 总笔 **/
	private int tradeTotal = 0;
	/** 交易 成功 **/
	private int tradeAchieve = 0;
	/** 交易 撤销 **/
	private int tradeRevoke = 0;
	/** 交易 冲正 **/
	private int tradeFlushes = 0;

	/** 当前是否是选择日期的标识符 **/
	private boolean isChoiced = false;
	/** 当前是否是回退键的标识符 **/
	private boolean isBackKey = false;
	/** 当前年月日 **/
	private int year, month, day;
	/** 日期选择Dialog **/
	DatePickerDialog dlg = null;

	/** 快速点击标识 **/
	private long lastClick = 0;
	/** 数据格式 **/
	DecimalFormat df = new DecimalFormat("######0.00");
	/** 数据日期 转换成 字符串 类型临时变量 **/
	private String dateStr = null;

	/** 确定：重新加载交易数据；取消：关闭对话框 **/
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which holds the id of the button that was pressed; any other button falls through
			// with no action.
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Counters are cleared first because onEvent adds to them rather than setting
				// them.
				reSetParams();
				showProgressDialog("正在加载...");
				getTradeData();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				builder.create().cancel();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_trade_manager);
		try {
			// 将当前Activity添加到集合中
			MyApplication.getInstance().addHomeActivity(TradeManagerActivity.this);
			mContext = this;
			this.sharep = Utils.getLoginMerchantInfo(sharep, mContext);

			// Order matters: initView binds the views that reSetParams writes to, and initParams
			// calls onClick, which needs the list views and webView. getDateinfo then seeds the
			// date picker with today's date.
			initView();
			reSetParams();
			initParams();
			getDateinfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		builder = new AlertDialog.Builder(mContext);
		
		mHandler = new Handler();// 初始化

		// 注册事件总线
		EventBus.getDefault().register(this);
		
		/** POS交易数据源初始化**/
		TradedataLsit = new ArrayList<Trade>();
		TradedataLsitTemp = new ArrayList<Trade>();
		
		/** 扫码交易数据源初始化 **/
		codeTradedataLsit = new ArrayList<CodeTrade>();
		codeTradedataLsitTemp = new ArrayList<CodeTrade>();
		
		this.tradeSum = (TextView) this.findViewById(R.id.tradeSum);
		this.allTradeNumber = (TextView) this
				.findViewById(R.id.allTradeNumber);
		this.startDateTv = (TextView) this.findViewById(R.id.startDateTv);
		this.endDateTv = (TextView) this.findViewById(R.id.endDateTv);
		this.pos_select = (TextView) this.findViewById(R.id.pos_select);
		this.pay_select = (TextView) this.findViewById(R.id.pay_select);
		this.title_tv = (TextView) this.findViewById(R.id.title_tv);
		this.pos_layout = (LinearLayout) this.findViewById(R.id.pos_layout);
		
		webView = (WebView) this.findViewById(R.id.webView);

		// With AppType 2 the code tab is hidden and the card tab is relabelled, so only Flag 0 can
		// be chosen from the tabs.
		if (TradeTpyeEntity.AppType == 2) {
			pay_select.setVisibility(View.GONE);
			pos_select.setText("付款明细");
		} else {
			pos_select.setText("刷卡明细");
		}

		this.endDateTv = (TextView) this.findViewById(R.id.endDateTv);

		this.achieveTradeNumber = (TextView) this
				.findViewById(R.id.achieveTradeNumber);

		this.revokeTradeNumber = (TextView) this
				.findViewById(R.id.revokeTradeNumber);

		this.flushesTradeNumber = (TextView) this
				.findViewById(R.id.flushesTradeNumber);

		this.back = (ImageView) this.findViewById(R.id.trade_back);

		this.querybyfactor = (LinearLayout) this
				.findViewById(R.id.querybyfactor);

		tradeList = (XListView) this.findViewById(R.id.tradeList);
		// 允许上拉 加载更多
		this.tradeList.setPullLoadEnable(true);
		this.tradeList.setXListViewListener(this);
		
		paytradeList = (XListView) this.findViewById(R.id.paytradeList);
		paytradeList.setPullLoadEnable(true);
		paytradeList.setXListViewListener(this);
		
		// Shows the card list by default; initParams may then switch to the code tab through
		// onClick.
		resetSelectUI(TRADE_POS_WAY);

		this.back.setOnClickListener(this);
		this.endDateTv.setOnClickListener(this);
		this.startDateTv.setOnClickListener(this);
		this.querybyfactor.setOnClickListener(this);
		this.tradeList.setOnItemClickListener(this);
		this.paytradeList.setOnItemClickListener(this);

		this.pos_select.setOnClickListener(this);
		this.pay_select.setOnClickListener(this);
	}
	
	/**
	 * Stops the pull indicators on whichever list matches Flag. onRefresh calls it right after
	 * sending the request, so the indicator stops before the reply arrives.
	 */
	private void onLoad() {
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
		}
	}
	
	/**
	 * Builds a new adapter each call around dataList or codedataList, so callers must point those
	 * fields at the wanted list first. A Flag other than 0 or 1 leaves both adapters as they are.
	 */
	private void ListViewSetAdapter(){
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
		// initView already registered on create, so the check prevents a second registration when
		// onStart follows.
		if (!EventBus.getDefault().isRegistered(this))//加上判断  
		{  
		    EventBus.getDefault().register(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// While a progress dialog is showing, the activity stays registered even when stopped, so
		// a reply that is still pending is delivered and dismisses the dialog. onStart registers
		// again if needed.
		if( EventBus.getDefault().isRegistered(this) && !(showProDialog != null && showProDialog.isShow()) ){  
         
            //注销  
             EventBus.getDefault().unregister(this) ;//注销也加判断  
                
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		mContext = this;
		// Re-reads the login merchant info each time the activity returns to the foreground.
		this.sharep = Utils.getLoginMerchantInfo(sharep, mContext);
	}

	/**
	 * 初始化参数
	 */
	public void initParams() {
		/** 获取系统时间 **/
		queryBeginTime = Utils.getSysTime(this).substring(0, 8);
		// Both ends start as the first eight characters of the system time, the same eight-digit
		// year-month-day form that onDateSet builds.
		queryEndTime = Utils.getSysTime(this).substring(0, 8);
		// The "Flag" intent extra picks the starting tab, defaulting to 0. The simulated click
		// then starts the first load: the card tab fetches data, and the code tab loads the web
		// page.
		Flag = getIntent().getIntExtra("Flag", Flag);
		onClick(Flag==0? pos_select: pay_select);
		title_tv.setText(Flag==0? "POS交易": "二维码交易");
		
		this.getApplicationContext();
		// Replaces the login preferences read in onCreate with the "applicationData" file, which
		// is the source of TerminalNo.
		sharep = getSharedPreferences("applicationData", 0);
		TerminalNo = sharep.getString("TerminalNo", "");// 终端号

		/** 将 queryBeginTime 格式化为显示用的日期 **/
		dateStr = Utils.FormatDateString(queryBeginTime, 1);
		// If the date cannot be formatted, both labels keep their layout text.
		if (dateStr != null) {
			this.startDateTv.setText(Html.fromHtml("<u>" + dateStr + "</u>"));
			this.endDateTv.setText(Html.fromHtml("<u>" + dateStr + "</u>"));
		}
	}

	/**
	 * 获取网络请求过来的交易数据
	 */
	private void getTradeData() {
		// Sends a request and returns nothing; results arrive later in onEvent. Every failure path
		// here dismisses showProDialog, so callers must call showProgressDialog first. Flag
		// selects the API, and the static TcpRequest.messtype is set to 1 for card queries and 0
		// for code queries before the message is built.
		try {
			// 当前网络可用
			if (Utils.isNetworkAvailable(this)) {
				String json = null;
				switch (Flag) {
				case 0:
					TcpRequest.messtype = 1;
					// The four empty strings leave the other TradeApi filters blank; only the
					// merchant number and the date range are sent.
					json = new TradeApi(mContext, 0, MerchantEntity.getMchtNo(), "", "", "", "", queryBeginTime, queryEndTime)
							.getMessage().toString();
					break;

				case 1:
					// orderNo is never reassigned in this class, so entryp always takes its branch
					// without an order number.
					sign = entryp();
					TcpRequest.messtype = 0;
					json = new CodeTradeApi(MerchantEntity.getMchtNo(), orderNo, queryBeginTime, queryEndTime, "1.0", sign)
							.getMessage().toString();
					break;

				// Leaves json null, which sends control into the "参数有误" branch below. That branch
				// also dismisses the dialog.
				default:
					ToastManager.show(mContext, "查询参数有误，请稍后再试");
					break;
				}
				// Nothing is sent for a null or empty message.
				if (Utils.isNotEmpty(json)) {
					// requestUrl is only ever set to FinalConstant.GETMCHNTINFO in this class, so
					// both modes send to that address on port 80.
					new TcpRequest(requestUrl, 80).request(json);
				} else {
					showProDialog.dismiss();
					ToastManager.show(mContext, "参数有误！");
				}
				
			} else {
				showProDialog.dismiss();
				ToastManager.show(mContext, "当前网络不可用，请检查您的网络");
			}
		} catch (Exception e) {
			showProDialog.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Receives every TcpRequestMessage posted on the EventBus while the activity is registered.
	 * Toasts and view updates go through runOnUiThread, so this method works whichever thread
	 * delivers the event.
	 */
	public void onEvent(final TcpRequest.TcpRequestMessage message)
			throws ParseException, JSONException,
			ParserConfigurationException, IOException, SAXException {
		try {
			
			// Closes the dialog whether the reply succeeded or failed.
			if (showProDialog != null && showProDialog.isShow()) {
				showProDialog.dismiss();
			}

			// Only code 1 counts as a reply with data; any other code shows a generic failure
			// toast.
			if (message.getCode() == 1) {// 数据获取成功
				try {
					// Both source lists are emptied, so a new reply replaces the old records
					// instead of appending. The counters are not cleared here, which is why
					// reSetParams must come before each request.
					TradedataLsit.clear();
					codeTradedataLsit.clear();

					final JSONObject data = message
							.getTcpRequestJosnMessage();
					Utils.LogShow("data:", new String(message.getTcpRequestMessage()));
					
					switch (Flag) {
					case 0:
						// An empty MchntInfoList string means no records and shows the server's
						// HttpMessage. If the key is missing, get throws and the outer catch still
						// lets the UI update run with the emptied list.
						if (data.get("MchntInfoList").toString().length() > 0) {
							String temp = data.get("MchntInfoList")
									.toString();
							JSONArray array = new JSONArray(temp);
							for (int i = 0; i < array.length(); i++) {
								JSONObject TradeObject = array
										.getJSONObject(i);
								// getString throws if any field is missing; the loop then stops,
								// and records already added stay in the list.
								Trade trade = new Trade(
										TradeObject.getString("respCode"),
										TradeObject.getString("instDate"),
										TradeObject
												.getString("cardAccpTermId"),
										TradeObject.getString("sysSeqNum"),
										TradeObject.getString("retrivlRef"),
										TradeObject.getString("instTime"),
										TradeObject
												.getString("acqInstIdCode"),
										TradeObject.getString("cancelFlag"),
										TradeObject.getString("pan"),
										TradeObject.getString("cardAccpId"),
										TradeObject.getString("txnNum"),
										TradeObject
												.getString("fldReserved"),
										TradeObject.getString("revsal_flag"),
										TradeObject
												.getString("cardAccpName"),
										TradeObject.getString("amtTrans"),
										TradeObject.getString("clearType"),
										TradeObject.getString("settleFlag"),
										TradeObject.getString("refuseReason"),
										TradeObject.getString("settleMoney"));
								String str = Utils.String2Double2(
										trade.getAmtTrans(), "100.00");
								Utils.LogShow("交易金额", str);
								// Only records whose txnNum equals 消费 add to the amount total, but
								// every record is listed and counted.
								if (TradeObject.getString("txnNum").equals("消费")) {
									AmountTotal = this.sum(AmountTotal,Double.parseDouble(str));
								}
								Utils.LogShow("总交易额", "总交易额：" + AmountTotal);
								TradedataLsit.add(trade);
								// One record can count toward several counters. cancelFlag "1"
								// adds a revoke and revsal_flag "1" adds a reversal, so "1"/"1"
								// counts in both. Success needs both flags to be "0", so any other
								// value counts nowhere.
								if (TradeObject.getString("cancelFlag")
										.equals("1")) {
									this.tradeRevoke++;
								}
								if (TradeObject.getString("revsal_flag")
										.equals("1")) {
									this.tradeFlushes++;
								}
								if (TradeObject.getString("cancelFlag")
										.equals("0")
										&& TradeObject
												.getString("revsal_flag")
												.equals("0")) {
									this.tradeAchieve++;
								}
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										ToastManager.show(mContext, "数据获取失败" + data.get("HttpMessage"));
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
						break;
						
					case 1:
						// For code trades, success is a code of "0" inside the data object,
						// checked on top of the message code.
						if (data.get("code").toString().equals("0")) {
							if (data.get("DetailList").toString().length() > 0) {
								String temp = data.get("DetailList")
										.toString();
								JSONArray array = new JSONArray(temp);
								for (int i = 0; i < array.length(); i++) {
									JSONObject TradeObject = array
											.getJSONObject(i);
									CodeTrade trade = new CodeTrade(
											TradeObject.getString("mchtNo"),
											TradeObject.getString("orderNo"),
											TradeObject
													.getString("tradeMoney"),
											TradeObject.getString("tradeTime"),
											TradeObject.getString("goodsName"),
											TradeObject.getString("payStatus"),
											TradeObject.getString("payTime"),
											TradeObject.getString("orderType"),
											TradeObject.getString("revokeStatus"),
											TradeObject.getString("reverseStatus"),
											TradeObject.getString("refundStatus"));
									String str = Utils.String2Double2(trade.getTradeMoney(), "100.00");
									Utils.LogShow("交易金额", str);
									
									// Only payStatus "00000" adds to the total. This branch leaves
									// the revoke, reversal and success counters untouched.
									if ("00000".equals(trade.getPayStatus())) {
										AmountTotal = this.sum(AmountTotal,Double.parseDouble(str));
									}
									Utils.LogShow("总交易额", "总交易额：" + AmountTotal);
									
									codeTradedataLsit.add(trade);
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

					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Runs on the UI thread after parsing, even if parsing stopped part way through.
				Runnable updateUi = new Runnable() {

					@Override
					public void run() {
						switch (Flag) {
						case 0:
							tradeadapter = null;
							dataList = null;
							// dataList now refers to the same list object as TradedataLsit, so the
							// next reply's clear() also empties what is on screen until this
							// runnable runs again.
							dataList = TradedataLsit;
							ListViewSetAdapter();
							
							// The total count includes every parsed record, whatever its flags.
							tradeTotal = dataList.size();
							String aa = df.format(AmountTotal);
							
							Utils.setText(allTradeNumber, tradeTotal + "");
							Utils.setText(tradeSum, aa);
							Utils.setText(achieveTradeNumber, tradeAchieve + "");
							Utils.setText(revokeTradeNumber, tradeRevoke + "");
							Utils.setText(flushesTradeNumber, tradeFlushes + "");
							allTradeNumber.invalidate();
							achieveTradeNumber.invalidate();
							revokeTradeNumber.invalidate();
							flushesTradeNumber.invalidate();
							tradeSum.invalidate();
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
							codedataList = codeTradedataLsit;
							ListViewSetAdapter();
							
							tradeTotal = codedataList.size();
							String str = df.format(AmountTotal);
							allTradeNumber.invalidate();
							achieveTradeNumber.invalidate();
							revokeTradeNumber.invalidate();
							flushesTradeNumber.invalidate();
							tradeSum.invalidate();
							Utils.LogShow("codeTradedataLsit", codeTradedataLsit.toString());
							Utils.setText(tradeSum, str);
							Utils.setText(allTradeNumber, tradeTotal + "");
							// In code mode the success label shows the full record count. The
							// revoke and reversal labels show the values left by reSetParams,
							// because parsing does not change them.
							Utils.setText(achieveTradeNumber, tradeTotal + "");
							Utils.setText(revokeTradeNumber, tradeRevoke + "");
							Utils.setText(flushesTradeNumber, tradeFlushes + "");
							codetradeadapter.setDeviceList(codedataList);
							codetradeadapter.notifyDataSetChanged();
							break;

						}
					}
				};
				
				runOnUiThread(updateUi);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reached when the message code is not 1.
						ToastManager.show(mContext, "获取数据失败，请稍后再试");
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each double goes through Double.toString into BigDecimal before adding, so 0.1 + 0.2 returns
	 * 0.3 instead of 0.30000000000000004. The result goes back to a double.
	 */
	public double sum(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	// 关闭该页面
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters here too, because onStop keeps the registration while a progress dialog is
		// showing.
		try {
			// 注销事件总线
			if( EventBus.getDefault().isRegistered(this) ){
				EventBus.getDefault().unregister(this) ;
			}
			if (showProDialog != null && showProDialog.isShow()) {
				showProDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the records that match queryFactor from the last loaded source list into the temp
	 * list, recounting totals as it goes. The source list is never changed, so each new filter
	 * starts from the full result. Callers reset the counters first (see tipsBtConfirm).
	 */
	public void UpdateAdapter() {
		switch (Flag) {
		case 0:
			Utils.LogShow("执行", "已执行");
			// The temp list is reused across filters, so it is cleared before refilling.
			TradedataLsitTemp.clear();// 集合清空
			int TradedataLsitsize = TradedataLsit.size();
			for (int i = 0; i < TradedataLsitsize; i++) {
				Utils.LogShow("交易卡号", TradedataLsit.get(i).getPan());
				Utils.LogShow("交易金额", TradedataLsit.get(i).getAmtTrans());
				// pan and amtTrans must not be null here, because QueryByfactor calls substring
				// and parseDouble on them.
				if (QueryByfactor(TradedataLsit.get(i).getPan(),
						TradedataLsit.get(i).getAmtTrans(), null)) {
					TradedataLsitTemp.add(TradedataLsit.get(i));
					String str = Utils.String2Double2(
							TradedataLsit.get(i).getAmtTrans(), "100.00");
					Utils.LogShow("交易金额", str);
					if ("消费".equals(TradedataLsit.get(i).getTxnNum())) {
						AmountTotal = this.sum(AmountTotal,
								Double.parseDouble(str));
					}
					Utils.LogShow("总交易额", "总交易额：" + AmountTotal);

					if (TradedataLsit.get(i).getCancelFlag().equals("1")) {
						this.tradeRevoke++;
					}
					if (TradedataLsit.get(i).getRevsal_flag().equals("1")) {
						this.tradeFlushes++;
					}
					if (TradedataLsit.get(i).getCancelFlag().equals("0")
							&& TradedataLsit.get(i).getRevsal_flag()
									.equals("0")) {
						this.tradeAchieve++;
					}
				}
			}
			tradeadapter = null;
			dataList = null;
			dataList = TradedataLsitTemp;
			ListViewSetAdapter();
			
			tradeTotal = dataList.size();
			String a = df.format(AmountTotal);
			tradeSum.setText(a);
			allTradeNumber.setText(tradeTotal + "");
			achieveTradeNumber.setText(tradeAchieve + "");
			revokeTradeNumber.setText(tradeRevoke + "");
			flushesTradeNumber.setText(tradeFlushes + "");
			tradeadapter.setDeviceList(dataList);
			tradeadapter.notifyDataSetChanged();
			break;

		case 1:
			codeTradedataLsitTemp.clear();// 集合清空
			int codeTradedataLsitSize = codeTradedataLsit.size();
			for (int i = 0; i < codeTradedataLsitSize; i++) {
				if (QueryByfactor(null, null, codeTradedataLsit.get(i).getOrderNo())) {
					codeTradedataLsitTemp.add(codeTradedataLsit.get(i));
					String str = Utils.String2Double2(
							codeTradedataLsit.get(i).getTradeMoney(), "100.00");
					// Success counts A0 and W0 orders whatever their payStatus, but only payStatus
					// "00000" adds to the amount. For example, a W0 order with payStatus "00001"
					// raises the success count and leaves the total unchanged.
					if ("A0".equals(codeTradedataLsit.get(i).getOrderType()) || 
							"W0".equals(codeTradedataLsit.get(i).getOrderType())) {
						if ("00000".equals(codeTradedataLsit.get(i).getPayStatus())) {
							AmountTotal = this.sum(AmountTotal, Double.parseDouble(str));
						}
						this.tradeAchieve++;
					}
					
					// A1 always counts as a reversal; W1 counts only when reverseStatus is
					// "00000".
					if (("A1".equals(codeTradedataLsit.get(i).getOrderType()))
							|| ("W1".equals(codeTradedataLsit.get(i).getOrderType()) && "00000".equals(codeTradedataLsit.get(i).getReverseStatus())
							)) {
						this.tradeFlushes++;
					}
					// A2 always counts as a revoke; W2 counts only when revokeStatus is "00000".
					if (("A2".equals(codeTradedataLsit.get(i).getOrderType()))
							|| ("W2".equals(codeTradedataLsit.get(i).getOrderType()) && "00000".equals(codeTradedataLsit.get(i).getRevokeStatus())
							)) {
						this.tradeRevoke++;
					}
				}
			}

			codetradeadapter = null;
			codedataList = null;
			codedataList = codeTradedataLsitTemp;
			ListViewSetAdapter();
			tradeTotal = codedataList.size();
			String str = df.format(AmountTotal);
			Utils.setText(tradeSum, str);
			Utils.setText(allTradeNumber, tradeTotal + "");
			Utils.setText(achieveTradeNumber, tradeAchieve + "");
			Utils.setText(revokeTradeNumber, tradeRevoke + "");
			Utils.setText(flushesTradeNumber, tradeFlushes + "");
			codetradeadapter.setDeviceList(codedataList);
			codetradeadapter.notifyDataSetChanged();
			break;
			
		}
	}

	/**
	 * In card mode a record matches when the last four characters of the card number equal the
	 * input, or when the amount divided by 100 equals the input as a number. For example, amtTrans
	 * "1250" gives 12.5 and matches "12.5" or "12.50". In code mode the order number must equal
	 * the input exactly. Any other Flag matches nothing.
	 */
	public boolean QueryByfactor(String cardNo, String amount, String orderNo) {
		boolean cardNo_judge = false, amount_judge = false;
		String cardNoTemp;
		switch (Flag) {
		case 0:
			// A card number shorter than four characters makes substring throw
			// StringIndexOutOfBoundsException.
			cardNoTemp = cardNo.substring(cardNo.length() - 4,cardNo.length());
			cardNo_judge = cardNoTemp.equals(queryFactor) ? true : false;
			Utils.LogShow("cardNoTemp", cardNoTemp + "");
			Utils.LogShow("queryFactor", queryFactor + "");
			// This parse sits outside the try, so a non-numeric amount throws here. Only a
			// non-numeric input is caught below.
			Utils.LogShow("amount", Double.parseDouble(amount) + "");
			try {
				amount_judge = (Double.parseDouble(amount) / 100) == Double.parseDouble(queryFactor) ? true
						: false;
			} catch (NumberFormatException e) {
				amount_judge = false;
			}
			break;

		case 1:
			cardNo_judge = orderNo.equals(queryFactor) ? true : false;
			break;

		}

		return cardNo_judge || amount_judge;
	}

	private TipsDiaolg tipsDialog = null;

	/** 提示dialog --查询交易 **/
	public void showTipsDialog(String title, String content) {
		// Builds a new dialog each call; its buttons use this activity as listener, so their
		// clicks arrive in onClick as tipsBtCancel and tipsBtConfirm.
		tipsDialog = new TipsDiaolg(this);
		tipsDialog.builder().setCancelable(false);
		tipsDialog.setBtOnclickListener(this);
		tipsDialog.setTitleText(title);
		tipsDialog.setContentText(content);
		tipsDialog.setViewVisiable(0, 1, 0, 0);
		
		// The input hint matches what QueryByfactor compares for the current Flag.
		switch (Flag) {
		case 0:
			tipsDialog.setEdtextVisiable(1, "卡号后四位或者交易金额");
			break;

		case 1:
			tipsDialog.setEdtextVisiable(1, "订单号");
			break;

		}
		
		tipsDialog.show();
	}
	
	/** 刷卡交易 的标识符 **/
	private final static int TRADE_POS_WAY = 0;
	/** 二维码交易 的标识符 **/
	private final static int TRADE_CODE_WAY = 1;

	/**
	 * Handles both the activity's own views and the tips dialog buttons, which is why dialog ids
	 * appear in this switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.pos_select:
			pos_layout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			showProgressDialog("正在加载...");
			reSetParams();
			resetSelectUI(TRADE_POS_WAY);
			// Flag must be set before getTradeData, because it picks the API and the parser in
			// onEvent.
			Flag = TRADE_POS_WAY;
			requestUrl = FinalConstant.GETMCHNTINFO;
			sign = entryp();
			getTradeData();
			break;
			
		// Does not change Flag or send a request; the native list is hidden and the web page takes
		// its place. The progress dialog is closed in the WebView's onPageFinished.
		case R.id.pay_select:
			showProgressDialog("正在加载...");
			webView.setVisibility(View.VISIBLE);
			pos_layout.setVisibility(View.GONE);
			resetSelectUI(TRADE_CODE_WAY);
			reSetParams();
			initWebView();
			break;

		case R.id.startDateTv:
			this.showDatePickerDialog();
			// Setting this after showing the dialog still works, because onDateSet only runs once
			// the user picks a date.
			startOrEnd = 0;
			break;

		case R.id.endDateTv:
			this.showDatePickerDialog();
			startOrEnd = 1;
			break;

		case R.id.querybyfactor:
			showTipsDialog("条件查询", "");
			break;

		case R.id.tipsBtCancel:// 取消 -- 查询
			tipsDialog.dismiss();
			break;

		case R.id.tipsBtConfirm:
			// Reset runs before UpdateAdapter because UpdateAdapter adds to the counters.
			queryFactor = tipsDialog.getEdttextContent();
			if (Utils.isNotEmpty(queryFactor)) {
				reSetParams();
				
				UpdateAdapter();
				tipsDialog.dismiss();
			} else {
				ToastManager.show(mContext, "请输入查询条件");
			}
			break;

		case R.id.trade_back:
			// The back button first steps back through web history, then closes the activity.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Utils.closeActivity(this, 0);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Which date the open picker edits: 0 for the start, 1 for the end. At -1, onDateSet finds no
	 * valid range and shows the 90-day toast.
	 */
	private int startOrEnd = -1;
	private String requestUrl = FinalConstant.GETMCHNTINFO;
	/** 刷卡交易 默认值 **/
	private int Flag = TRADE_POS_WAY;
	private String sign = "";
	private String orderNo = "";

	/** 按查询参数拼接签名串并取 MD5 **/
	private String entryp() {
		try {
			StringBuffer recode = new StringBuffer();
			if (Utils.isNotEmpty(orderNo)) {
				recode.append("mchtNo=");
				recode.append(MerchantEntity.getMchtNo());
				recode.append("&");
				recode.append("orderNo=");
				recode.append(orderNo);
				recode.append("&");
				recode.append("queryBeginTime=");
				recode.append(queryBeginTime);
				recode.append("&");
				recode.append("queryEndTime=");
				recode.append(queryEndTime);
				recode.append("&");
				recode.append("versionId=");
				recode.append("1.0");
				recode.append("&");
				recode.append("key=");
				recode.append("YOUR_SIGN_KEY");
			} else {
				recode.append("mchtNo=");
				recode.append(MerchantEntity.getMchtNo());
				recode.append("&");
				recode.append("queryBeginTime=");
				recode.append(queryBeginTime);
				recode.append("&");
				recode.append("queryEndTime=");
				recode.append(queryEndTime);
				recode.append("&");
				recode.append("versionId=");
				recode.append("1.0");
				recode.append("&");
				recode.append("key=");
				recode.append("YOUR_SIGN_KEY");
			}
			return Utils.getMD5Encrypt(recode.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/** 重置 选中 效果 **/
	private void resetSelectUI(int wayOfInt) {
		switch (wayOfInt) {
		case TRADE_POS_WAY:
			tradeList.setVisibility(View.VISIBLE);
			paytradeList.setVisibility(View.GONE);
			pos_select.setBackgroundResource(R.drawable.button_layout_border_left_on);
			pay_select.setBackgroundResource(R.drawable.button_layout_border_right_off);
			break;
		case TRADE_CODE_WAY:
			paytradeList.setVisibility(View.VISIBLE);
			tradeList.setVisibility(View.GONE);
			pos_select.setBackgroundResource(R.drawable.button_layout_border_left_off);
			pay_select.setBackgroundResource(R.drawable.button_layout_border_right_on);
			break;

		}
	}

	/**
	 * tradeSum shows "0.0" here because AmountTotal is turned into a string directly instead of
	 * through df.
	 */
	public void reSetParams() {
		AmountTotal = 0;
		tradeTotal = 0;
		tradeAchieve = 0;
		tradeRevoke = 0;
		tradeFlushes = 0;
		Utils.setText(tradeSum, AmountTotal + "");
		Utils.setText(allTradeNumber, tradeTotal + "");
		Utils.setText(achieveTradeNumber, tradeAchieve + "");
		Utils.setText(revokeTradeNumber, tradeRevoke + "");
		Utils.setText(flushesTradeNumber, tradeFlushes + "");
	}

	/**
	 * 初始化并显示日期对话框
	 */
	public void showDatePickerDialog() {
		// Only one onDateSet call per opened dialog is handled, because onDateSet clears this
		// flag.
		isChoiced = true;
		// Opens on the last picked date, or on today's date from getDateinfo; month is zero-based
		// as Calendar gives it.
		dlg = new DatePickerDialog(this, this, year, month, day);
		dlg.setCanceledOnTouchOutside(false);// 外部点击 无效
		dlg.setCancelable(false);// 不可取消
		dlg.setTitle("请选择查询交易的日期");
		dlg.show();

	}

	/**
	 * 首次显示当前时间
	 */
	public void getDateinfo() {
		// 初始化对话框的当前时间
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A single back press uses web history first and then closes. Repeated key events from a
		// held key are consumed without action.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				Utils.closeActivity(this, 0);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBackKey = true;
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 日期对话框 设置日期监听器
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Stored so the next picker opens on this date.
		this.year = year;
		this.day = day;
		this.month = month;
		dlg.setTitle("请选择查询交易的日期");
		if (isChoiced) {
			String timeTemp = null;// 临时时间
			boolean daysSetup = false;// 所选日期是否在允许的天数范围内
			// Builds the eight-digit form with zero padding. The month index is zero-based, so
			// indexes 0 to 8 become months 1 to 9 and need a leading 0; for example, index 2 gives
			// "03" and day 5 gives "05".
			if (month < 9) {
				if (day < 10) {
					timeTemp = new StringBuffer().append(year).append(0)
							.append(month + 1).append(0).append(day).toString();
				} else {
					timeTemp = new StringBuffer().append(year).append(0)
							.append(month + 1).append(day).toString();
				}
			} else {
				if (day < 10) {
					timeTemp = new StringBuffer().append(year)
							.append(month + 1).append(0).append(day).toString();
				} else {
					timeTemp = new StringBuffer().append(year)
							.append(month + 1).append(day).toString();
				}
			}
			// The picked date is checked against the other end of the range, and the span must be
			// at most 90 days.
			switch (startOrEnd) {
			case 0:// 开始日期，间隔不超过 90 天
				daysSetup = Utils.daysBetween(
						Utils.String2Date(timeTemp),
						Utils.String2Date(queryEndTime)) <= 90;
				break;
			case 1:// 结束日期，间隔不超过 90 天
				daysSetup = Utils.daysBetween(
						Utils.String2Date(queryBeginTime),
						Utils.String2Date(timeTemp)) <= 90;
				break;
			}
			Utils.LogShow("month", month + "");
			Utils.LogShow("day", day + "");
			// Further onDateSet calls are ignored until showDatePickerDialog sets the flag again.
			isChoiced = false;
			if (daysSetup) {
				switch (startOrEnd) {
				case 0:
					queryBeginTime = timeTemp;
					break;
				case 1:
					queryEndTime = timeTemp;
					break;
				}
				dateStr = Utils.FormatDateString(timeTemp, 1);
				Utils.LogShow("dateStr", "" + dateStr);

				switch (startOrEnd) {
				case 0:
					// When Utils.dateCompare returns false for the pair, the end is moved to the
					// picked start and both labels show it; otherwise only the start label
					// changes.
					if (!Utils.dateCompare(queryBeginTime, queryEndTime)) {
						queryEndTime = queryBeginTime;
						dateStr = Utils.FormatDateString(queryEndTime, 1);
						if (dateStr != null) {
							startDateTv.setText(Html.fromHtml("<u>" + dateStr
									+ "</u>"));
							endDateTv.setText(Html.fromHtml("<u>" + dateStr
									+ "</u>"));

						}
					} else {
						startDateTv.setText(Html.fromHtml("<u>" + dateStr
								+ "</u>"));
					}
					break;
				case 1:
					// Same rule from the other side: when Utils.dateCompare returns false, the
					// start is moved to the picked end.
					if (!Utils.dateCompare(queryBeginTime, queryEndTime)) {
						queryBeginTime = queryEndTime;
						dateStr = Utils.FormatDateString(queryBeginTime, 1);
						if (dateStr != null) {
							startDateTv.setText(Html.fromHtml("<u>" + dateStr
									+ "</u>"));
							endDateTv.setText(Html.fromHtml("<u>" + dateStr
									+ "</u>"));

						}
					} else {
						endDateTv.setText(Html.fromHtml("<u>" + dateStr
								+ "</u>"));
					}
					break;
				}
				// A valid pick reloads at once. The filter text is cleared so a new reply is not
				// read with an old filter.
				reSetParams();
				showProgressDialog("正在加载...");
				getTradeData();
				if (null != queryFactor) {
					queryFactor = null;
				}
			} else {
				ToastManager.show(mContext, "对不起，目前支持90天内的交易查询，请重新选择");
			}
			Utils.LogShow("日期天数差",
					"" + Utils.daysBetween(Utils.String2Date(queryBeginTime),
							Utils.String2Date(queryEndTime)));
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Clicks within 1000 ms of the last opened detail are refused; lastClick changes only
			// after a detail screen actually starts.
			if ((System.currentTimeMillis() - lastClick <= 1000)){
				ToastManager.show(this, "请不要点击过快！");
			}else {
				Utils.LogShow("trade", "click position" + position);
				Intent intent = null;
				intent = new Intent(this, TradeDetailActivity.class);
				switch (Flag) {
				case 0:
					intent.putExtra("wayofpay", TRADE_POS_WAY);
					// The list index is position - 1. A click at position 0 gives -1, and the get
					// throws into the catch below. The chosen record goes to TradeDetailActivity
					// through DataSession, and the "wayofpay" extra says which key to read.
					DataSession.Set("tradeList", dataList.get(position-1));
					break;

				case 1:
					intent.putExtra("wayofpay", TRADE_CODE_WAY);
					DataSession.Set("codetradeList", codedataList.get(position-1));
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
		showProgressDialog("正在加载...");
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reSetParams();
				getTradeData();
				onLoad();
			}
		}, 2000);
	}
	
	private ProgressDialog showProDialog = null;

	/**
	 * Each call makes a new dialog and stores it in showProDialog, the field read by getTradeData,
	 * onEvent, onStop and onDestroy.
	 */
	public void showProgressDialog(String content) {

		showProDialog = new ProgressDialog(TradeManagerActivity.this).builder();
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
	
	/**
	 * 付款码交易明细网页
	 * 
	 */
	private WebView webView = null;
	/**
	 * Loads the code-trade detail page for the current merchant number inside webView, with
	 * JavaScript, DOM storage and the app cache on. Links followed inside the page also load in
	 * this WebView, and onPageFinished closes the progress dialog that pay_select opened.
	 */
	private void initWebView() {
		Utils.LogShow("二维码交易明细URL", "http://query.pay-service.example:80/agent/dataquery_T0.asp?mchtNo=" + MerchantEntity.getMchtNo());
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {// 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (showProDialog != null) {
					showProDialog.dismiss();// 隐藏加载的界面
				}
			}
		});
		webView.loadUrl("http://query.pay-service.example:80/agent/dataquery_T0.asp?mchtNo=".concat(MerchantEntity.getMchtNo()));
	}
	
}
