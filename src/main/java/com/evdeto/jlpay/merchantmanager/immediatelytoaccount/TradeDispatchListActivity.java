/*
 * Shows a merchant's dispatch records for one calendar month and lets the user step between the
 * current month and the two months before it. initParams fixes the current month and fills
 * startDate and endDate, getData sends a signed TCP query for that range, and the reply comes back
 * through EventBus to onEvent. onEvent hands the list string to MyHandler, which parses it into
 * mdata and refreshes the adapter on the main thread. The arrow buttons change select_month and
 * year, rebuild the range and query again, while isFocus decides whether a reply may fill the
 * list.
 */
package com.evdeto.jlpay.merchantmanager.immediatelytoaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.adapter.TradeDispatchListAdapter;
import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.TradeDispatchEntity;
import com.evdeto.jlpay.net.json.api.DispatchInfo;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.XListView;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataSession;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class TradeDispatchListActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,XListView.IXListViewListener{

	private ImageView back;
	private XListView tradedispatchlist;
	private Context mContext;
	private ArrayList<TradeDispatchEntity> mdata;
	private TradeDispatchListAdapter adapter;
	/**
	 * Error text saved by onEvent and shown by MyHandler after the list is redrawn, then cleared
	 * so it appears once.
	 */
	private String responeMsg = null;
	/**
	 * True only while this screen is in front; closing or opening a row sets it false, so later
	 * replies are not put into the list.
	 */
	private boolean isFocus = true;
	private StringBuffer startDate = null;
	private StringBuffer endDate = null;
	private TextView title_tv,dispatchDateshow;
	/**
	 * month is the 0-based current month from Calendar and select_month is 1-based, so
	 * select_month == month + 1 means the current month is shown; day is replaced by the last day
	 * of the selected month.
	 */
	private int year, month, day, select_month;// 当前被选中的月份，便于维护下个月是否可见与否
	private ImageView tradedispatchlist_next_img, tradedispatchlist_prevoius_img;
	private Calendar calendar = null;
	/**
	 * Built in onCreate on the main thread, so its messages and delayed runnables run on the main
	 * looper.
	 */
	private MyHandler mHandler = null;
	private Message msg = null;
	private ProgressDialog showProDialog = null;
	/**
	 * Time of the last accepted row tap, used to ignore taps within one second.
	 */
	private long lastClick = 0L;
	
	@Override

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tradedispatchlist);
		try {
			MyApplication.getInstance().addActivity(this);
			initParams();
			showProgressDialog("正在加载...");
			// 先订阅再请求，否则很快的应答会在 onStart 之前到达而丢失
			EventBus.getDefault().register(this);
			getData();
			initUI();
			registerEvent();
			showData2View();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initParams() {
		mContext = TradeDispatchListActivity.this;
		startDate = new StringBuffer();
		endDate = new StringBuffer();
		mHandler = new MyHandler();
		mdata = new ArrayList<TradeDispatchEntity>();
		adapter = new TradeDispatchListAdapter(mdata, mContext);
		// 获取当前时间的年月日
		calendar = Calendar.getInstance();
		// 将年月日分开获取
		year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based (January is 0), hence the +1 for select_month.
		month = calendar.get(Calendar.MONTH);
		select_month = month + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		Utils.LogShow("year", year + "");
		Utils.LogShow("month", month + "");
		Utils.LogShow("day", day + "");
		// 每当远程获取当前月份时先将月份值加1，否则结束日期仍为上月的最后一天

		getDaysByYearMonth(year, select_month);
		// Passes the 0-based month, e.g. month 2 with last day 31 gives startDate year+"0301" and
		// endDate year+"0331".
		formatDate(month, day);
	}

	private void showData2View() {
		tradedispatchlist.setAdapter(adapter);
		title_tv.setText("调单列表");
		dispatchDateshow.setText(Utils.FormatDateString(startDate.toString(), 2).substring(0, 8));
		// At start select_month - month is 1, so the second branch hides the next arrow because no
		// later month can be shown.
		if ((month-select_month)==1){
			tradedispatchlist_prevoius_img.setVisibility(View.GONE);
		}else if((select_month-month)==1){
			tradedispatchlist_next_img.setVisibility(View.GONE);
		}
	}
	/**
	 * Ends the pull-to-refresh and load-more animations of the list.
	 */
	private void onLoad() {
		tradedispatchlist.stopRefresh();
		tradedispatchlist.stopLoadMore();
		tradedispatchlist.setRefreshTime("刚刚");
	}
	private void initUI() {
		back = (ImageView) findViewById(R.id.titlelayout_back);
		tradedispatchlist_next_img = (ImageView) findViewById(R.id.tradedispatchlist_next_img);
		tradedispatchlist_prevoius_img = (ImageView) findViewById(R.id.tradedispatchlist_prevoius_img);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		dispatchDateshow = (TextView) findViewById(R.id.dispatchDateshow);
		tradedispatchlist = (XListView) findViewById(R.id.tradedispatchlist);
	}

	private void refreshAdapte() {
		try {
			adapter.setDeviceList(mdata);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerEvent() {
		back.setOnClickListener(this);
		dispatchDateshow.setOnClickListener(this);
		tradedispatchlist_prevoius_img.setOnClickListener(this);
		tradedispatchlist_next_img.setOnClickListener(this);
		tradedispatchlist.setPullLoadEnable(true);
		tradedispatchlist.setXListViewListener(this);
		tradedispatchlist.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_back:
			closeActivity();
			break;

		case R.id.tradedispatchlist_prevoius_img:
			select_month = select_month - 1;
			// Accepts the step only if the selected month stays at most two months back; a
			// rejected step restores select_month below.
			if (month - select_month < 2&&month - select_month >-13) {
				tradedispatchlist_next_img.setVisibility(View.VISIBLE);
				// From January, select_month becomes 0 and wraps to December of the previous year.
				if (select_month < 1) {
					select_month = 12;
					year -= 1;
				}
				getDaysByYearMonth(year, select_month);
				// formatDate expects a 0-based month, so the 1-based select_month is reduced by
				// one.
				formatDate(select_month - 1, day);
				dispatchDateshow.setText(Utils.FormatDateString(startDate.toString(), 2).substring(0, 8));
				showProgressDialog("正在加载...");
		        getData();
			} else {
				select_month = select_month + 1;
			}
			// Hides the previous arrow once two months back; -11 covers the wrap, e.g. current
			// February (month 1) with December selected gives 1 - 12.
			if((month-select_month)==1||(month-select_month)==-11){
				tradedispatchlist_prevoius_img.setVisibility(View.GONE);
			}
			break;

		case R.id.tradedispatchlist_next_img:
			select_month = select_month + 1;
			// A difference between 2 and 10 would go past the current month and is undone; after a
			// year wrap the difference is 11 or 12, which is allowed.
			if ((select_month-month)>1&&(select_month-month)<11) {
				select_month = select_month - 1;
			} else {
				tradedispatchlist_prevoius_img.setVisibility(View.VISIBLE);
				// From December, 13 wraps to January of the next year.
				if (select_month > 12) {
					select_month = 1;
					year += 1;
				}
				getDaysByYearMonth(year, select_month);
				formatDate(select_month - 1, day);
				dispatchDateshow.setText(Utils.FormatDateString(startDate.toString(), 2).substring(0, 8));
				showProgressDialog("正在加载...");
		        getData();
			}
			// Hides the next arrow when back on the current month; 11 covers current December
			// (month 11) against select_month 1 is never reached, but a current January with
			// select_month 12 gives 12 and is not hidden until 13 wraps to 1.
			if((select_month-month)==1||(select_month-month)==11){
				tradedispatchlist_next_img.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeActivity() {
		// Cleared before finish so a reply arriving during the exit is ignored.
		isFocus = false;
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	protected void onResume() {
		isFocus = true;
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// 定时器。延迟2s执行刷新操作
		showProgressDialog("正在加载...");
		 // Runs on the main thread after 2000 ms, then re-queries the same range and stops the
		 // refresh header.
		 mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getData();
					onLoad();
				}
			}, 2000);
	}

	@Override
	public void onLoadMore() {
	}

	public void showProgressDialog(String showText) {
		// Builds a new dialog each call; the field keeps only the latest, which onEvent and the
		// getData error paths dismiss.
		showProDialog = new ProgressDialog(TradeDispatchListActivity.this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(showText);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}
	// 获取数据
	private void getData() {
		// Every failure path below dismisses the dialog because no reply event will come to do it.
		TcpRequest.messtype = 0;
		try {
			if (Utils.isNetworkAvailable(TradeDispatchListActivity.this)) {
				if(Utils.isNotEmpty(MerchantEntity.getMchtNo())){
					new TcpRequest(FinalConstant.QUERYDISPATCHINFO,80)
					.request(new DispatchInfo(MerchantEntity.getMchtNo(), "", "", "", "", startDate.toString(), endDate.toString(),"","", entryp())
					.getMessage().toString());
					Utils.LogShow("mercht", MerchantEntity.getMchtNo().toString());
				}else {
					showProDialog.dismiss();
					ToastManager.show(mContext, "当前网络不可用，请检查您的网络");
				}
			} else {
				showProDialog.dismiss();
				ToastManager.show(mContext, "当前网络不可用，请检查您的网络");
			}
		} catch (IllegalArgumentException e) {
			showProDialog.dismiss();
			e.printStackTrace();
		} catch (Exception e) {
			showProDialog.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Builds the request signature: the LinkedHashMap keeps insertion order, so the fields must
	 * stay in this order with the key last, matching the values passed to DispatchInfo. Returns
	 * null if hashing throws.
	 */
	private String entryp() {
		try {
			// 将参数按顺序组成字符串
			Map<String, String> datas = new LinkedHashMap<String, String>();
			datas.put("mchtNo", MerchantEntity.getMchtNo());
			datas.put("mchtNM", "");
			datas.put("referNo", "");
			datas.put("termNo", "");
			datas.put("tradeMoney", "");
			datas.put("queryBeginTime", startDate.toString());
			datas.put("queryEndTime", endDate.toString());
			datas.put("uploadFlag", "");
			datas.put("checkFlag", ""); 
			datas.put("key", "SIGN_KEY_PLACEHOLDER");
			return Utils.getMD5Encrypt(Utils.StringbuBuffer2MD5(datas));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	// EventBus 获取Socket返回的数据

	public void onEvent(TcpRequest.TcpRequestMessage msg) throws ParseException, JSONException, ParserConfigurationException, IOException, SAXException {
		try {
			if (showProDialog != null && showProDialog.isShow()) {
				showProDialog.dismiss();
			}
			if (msg.getCode() == 1 && isFocus) {
				try {
					JSONObject dispatchJson = msg.getTcpRequestJosnMessage();
					 Utils.LogShow("message", dispatchJson.toString());
					responeMsg = null;
					// Code "0" is success; an empty dispatchList string is replaced by "[]" so
					// updateDate always gets a valid JSON array.
					if ("0".equals(dispatchJson.get("code").toString())) {
						if(dispatchJson.get("dispatchList").toString().length()>0){
							String dispatchList = dispatchJson.get("dispatchList").toString();
							Utils.LogShow("dispatchList :",dispatchList);
							Utils.HandlerMessage(this.msg, 2, dispatchList, mHandler);
						}else{
							Utils.HandlerMessage(this.msg, 2, "[]", mHandler);
						}
						
					} else {
						// On a non-zero code the server message is kept for the toast and an empty
						// list is posted, clearing the screen.
						responeMsg = dispatchJson.get("message").toString();
						Utils.HandlerMessage(this.msg, 2, "[]", mHandler);
					}
				} catch (Exception e) {
					e.printStackTrace();
					responeMsg = "获取数据失败，请稍后再试";
					Utils.HandlerMessage(this.msg, 2, "[]", mHandler);
				}

			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ToastManager.show(mContext, "获取数据失败，请稍后再试");
					}
				});
			}
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastManager.show(mContext, "获取数据失败，请稍后再试");
				}
			});

			e.printStackTrace();
		}
	}

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				break;

			case 2:
				try {
					// Clears first so each reply replaces the list; if parsing throws partway,
					// mdata keeps the entries read so far and the adapter refresh is skipped.
					mdata.clear();
					updateDate((String) msg.obj);
					refreshAdapte();
					if (Utils.isNotEmpty(responeMsg)) {
						ToastManager.show(mContext, responeMsg);
						responeMsg = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void updateDate(String backData) throws JSONException {
		// Every field is read with getString, so an element missing any key throws JSONException
		// and stops the loop.
		JSONArray jsonArray = new JSONArray(backData);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject dataJSONObject = jsonArray.getJSONObject(i);
			TradeDispatchEntity tradeDispatchEntity = new TradeDispatchEntity(dataJSONObject.getString("mchtNo"),
					dataJSONObject.getString("mchtNm"), dataJSONObject.getString("updtDate"),
					dataJSONObject.getString("sysSeqNum"), dataJSONObject.getString("termNo"),
					dataJSONObject.getString("retrivlRef"), dataJSONObject.getString("pan"),
					Utils.getDecimalFormat(dataJSONObject.getString("amtTrans")), dataJSONObject.getString("uploadFlag"),
					dataJSONObject.getString("checkFlag"), dataJSONObject.getString("dispatchReason"), dataJSONObject.getString("refuseReason"),
					dataJSONObject.getString("needUploadData"));
			mdata.add(tradeDispatchEntity);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate has already registered, so this only re-registers when the subscriber was
		// removed, avoiding a second registration that EventBus rejects.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		try {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long currentTimeMillis = System.currentTimeMillis();
		// Taps within 1000 ms of the last accepted tap only show a warning.
		if (currentTimeMillis - this.lastClick <= 1000) {
			ToastManager.show(TradeDispatchListActivity.this, "请不要点击过快！");
			return;
		} else {
			isFocus = false;
			Intent intent = new Intent(TradeDispatchListActivity.this,TradeDispatchActivity.class);
			// position - 1 because the XListView header occupies position 0; the chosen entity
			// reaches TradeDispatchActivity through DataSession rather than the Intent.
			DataSession.Set("dispatchList", mdata.get(position - 1));
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			this.lastClick = System.currentTimeMillis();
		}
	}

	/**
	 * Sets the calendar to the 1st of the month and rolls DATE back one, which wraps within that
	 * month to its last day, e.g. February in a leap year gives 29.
	 */
	private int getDaysByYearMonth(int year, int mon) {
		Utils.LogShow("Year", year + "");
		Utils.LogShow("Month", mon + "");
		Calendar time = Calendar.getInstance();
		time.set(Calendar.YEAR, year);
		time.set(Calendar.MONTH, mon - 1);

		time.set(Calendar.DATE, 1);

		time.roll(Calendar.DATE, -1);

		int dayOfMonth = time.get(Calendar.DAY_OF_MONTH);

		// Side effect: overwrites the day field that formatDate later uses as the end day.
		day = dayOfMonth;
		return day;
	}

	/**
	 * Uses the year field, not a parameter, so callers must update year before calling.
	 */
	private void formatDate(int month, int day) {
		startDate.setLength(0);
		endDate.setLength(0);
		// 月份为个位数时补0
		if (month < 9) {
			startDate.append(year).append(0).append(month + 1).append("01");
			endDate.append(year).append(0).append(month + 1).append(day);
		} else {
			startDate.append(year).append(month + 1).append("01");
			endDate.append(year).append(month + 1).append(day);
		}
		Utils.LogShow("startDate", startDate.toString());
		Utils.LogShow("endDate", endDate.toString());
	}
}
