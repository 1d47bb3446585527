/*
 * Shows the merchant's total for the current day's qualifying trades and lets the user refresh it
 * or open the trade dispatch list. onCreate subscribes to EventBus, sets a one-day query range and
 * sends the trade query over TcpRequest behind a progress dialog. The reply arrives in onEvent,
 * which parses MchntInfoList, adds up the qualifying amounts and writes the formatted total on the
 * UI thread. Refresh repeats the query. Opening the dispatch list clears isFocus, so replies are
 * ignored until onResume sets it again.
 */
package com.evdeto.jlpay.merchantmanager.immediatelytoaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.Trade;
import com.evdeto.jlpay.net.json.api.TradeApi;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class ImmediatelytoaccountActivity extends Activity implements
		View.OnClickListener {
	private TextView titlelayout_title;
	private TextView mmediatelytoaccountUpdateTime_tv;
	private TextView mmediatelytoaccountAmount_tv;
	private ImageView titlelayout_back;
	private TextView ImmediatelytoaccountUpload_bt;
	private TextView immediatelytoaccount_refresh;
	/**
	 * Begin and end hold the same eight-character prefix of the system time, so each query covers
	 * a single day.
	 */
	public String queryBeginTime = null;
	public String queryEndTime = null;
	/** 上下文对象 */
	private Context mContext = null;
	/**
	 * Running total rebuilt on each reply that carries a non-empty MchntInfoList; it is read on
	 * the UI thread when the amount text is refreshed.
	 */
	private double AmountTotal = 0;
	/** 格式化Double输出格式 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	/**
	 * When false, onEvent still closes the dialog but drops the reply without touching the amount
	 * text.
	 */
	private boolean isFocus = true;
	private ProgressDialog showProDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题栏
		setContentView(R.layout.activity_immediatelytoaccount);
		try {
			MyApplication.getInstance().addActivity(this);
			// Subscribed before initParams sends the first request, so a fast reply is not lost.
			EventBus.getDefault().register(this);
			initParams();
			initView();
			registerEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initParams() {
		try {
		mContext = this;
		queryBeginTime = Utils.getSysTime(this).substring(0, 8);
		queryEndTime = Utils.getSysTime(this).substring(0, 8);
		getTradeData();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示加载对话框
	 * 
	 * @param msg 提示文字
	 */
	public void showProgressDialog(String msg) {
		// A new dialog replaces the reference on every call. It cannot be cancelled by the user,
		// so only getTradeData's finally block or onEvent closes it.
		showProDialog = new ProgressDialog(this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(msg);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}
	/**
	 * Shows the dialog before sending. If nothing is sent, because there is no network, the
	 * message is empty or a listed exception occurs, the finally block closes the dialog. Once a
	 * request is sent, the dialog stays open until onEvent gets the reply.
	 */
	private void getTradeData() {
		boolean sent = false;
		try {
		if (Utils.isNetworkAvailable(this)) {
		showProgressDialog("正在加载...");

			// Static field on TcpRequest, set before the message is built for this request.
			TcpRequest.messtype = 1;
			TradeApi trade = new TradeApi(mContext, 0,MerchantEntity.getMchtNo(),
					"", "", "", "", queryBeginTime, queryEndTime);
			String data = trade.getMessage().toString();
			if (Utils.isNotEmpty(data)) {
				TcpRequest tcpRequest = new TcpRequest(
						FinalConstant.GETMCHNTINFO, 80);
				tcpRequest.request(data);
				sent = true;
			} else {
				ToastManager.show(mContext, "参数有误！");
			}
		} else {
			ToastManager.show(mContext, "当前网络不可用，请检查您的网络");
		}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (!sent && showProDialog != null && showProDialog.isShow()) {
				showProDialog.dismiss();
			}
		}
	}

	/**
	 * greenrobot EventBus calls onEvent on the thread that posted the event, so every view change
	 * here goes through runOnUiThread.
	 */
	public void onEvent(TcpRequest.TcpRequestMessage tcpRequestMessage) throws ParseException,
			JSONException, ParserConfigurationException, IOException, SAXException {
		try {
			// Closed before the focus check so the dialog never stays open, even when the reply is
			// then ignored.
			if (showProDialog != null && showProDialog.isShow()) {
				showProDialog.dismiss();
			}
			if (!isFocus) {
				return;
			}
			// A failed reply shows a toast and returns early, leaving the previously shown total
			// unchanged.
			if(tcpRequestMessage.getCode()!=1){
				runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					ToastManager.show(mContext, "请求失败，请稍后重试");
				}
			});
				return;
				}
			try {
				JSONObject json = tcpRequestMessage.getTcpRequestJosnMessage();
				Utils.LogShow("data:",
						new String(tcpRequestMessage.getTcpRequestMessage()));
				if (json.get("MchntInfoList").toString().length() > 0) {
					// Reset before summing so a refresh replaces the old total instead of adding
					// to it. An empty MchntInfoList skips this block, and the old total is shown
					// again.
					AmountTotal = 0;
					String mchntInfoList = json.get("MchntInfoList").toString();
					JSONArray jsonArray = new JSONArray(mchntInfoList);
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						Trade trade = new Trade(
								item.getString("respCode"),
								item.getString("instDate"),
								item.getString("cardAccpTermId"),
								item.getString("sysSeqNum"),
								item.getString("retrivlRef"),
								item.getString("instTime"),
								item.getString("acqInstIdCode"),
								item.getString("cancelFlag"),
								item.getString("pan"),
								item.getString("cardAccpId"),
								item.getString("txnNum"),
								item.getString("fldReserved"),
								item.getString("revsal_flag"),
								item.getString("cardAccpName"),
								item.getString("amtTrans"),
								item.getString("clearType"),
								item.getString("settleFlag"),
								item.getString("refuseReason"),
								item.getString("settleMoney"));
						String amt1;
						// settleMoney is used when present; otherwise amtTrans passed through
						// Utils.fen2yuan is used. Either value goes through Utils.String2Double2
						// with "1.00".
						if(Utils.isNotEmpty(trade.getSettleMoney())){
							amt1=Utils.String2Double2(trade.getSettleMoney(),"1.00");
						}else{
							amt1=Utils.String2Double2(Utils.fen2yuan(trade.getAmtTrans()),"1.00");
						}
						Utils.LogShow("交易金额",amt1);
						// Only counted when txnNum is "消费", clearType is "20", "21" or "22", and
						// settleFlag is "0". A getString failure on any field throws to the outer
						// catch and stops the loop.
						if (item.getString("txnNum").equals("消费")
								&& (("20".equals(trade.getClearType())
								|| "21".equals(trade.getClearType()) || "22"
								.equals(trade.getClearType())) && "0"
								.equals(trade.getSettleFlag()))) {
							AmountTotal = this.sum(AmountTotal,Double.parseDouble(amt1));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs even after a parsing exception, so whatever was added up before the failure
				// is displayed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String total = df.format(AmountTotal);
						mmediatelytoaccountAmount_tv.setText(total);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 精确加法运算
	private double sum(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	private void initView() {
		titlelayout_title = (TextView) this.findViewById(R.id.titlelayout_title);
		immediatelytoaccount_refresh = (TextView) this
				.findViewById(R.id.immediatelytoaccount_refresh);
		mmediatelytoaccountUpdateTime_tv = (TextView) this
				.findViewById(R.id.mmediatelytoaccountUpdateTime_tv);
		ImmediatelytoaccountUpload_bt = (TextView) this
				.findViewById(R.id.ImmediatelytoaccountUpload_bt);
		mmediatelytoaccountAmount_tv = (TextView) this
				.findViewById(R.id.mmediatelytoaccountAmount_tv);
		titlelayout_back = (ImageView) this
				.findViewById(R.id.titlelayout_back);
		ViewClickEffect.Click(ImmediatelytoaccountUpload_bt);
		titlelayout_title.setText("立即到账");
		// The update time is the system time when the screen is built; refresh does not change it.
		mmediatelytoaccountUpdateTime_tv.setText(Utils.FormatDateTimeString(Utils.getSysTime(mContext)));
	}

	private void registerEvent() {
		titlelayout_back.setOnClickListener(this);
		immediatelytoaccount_refresh.setOnClickListener(this);
		ImmediatelytoaccountUpload_bt.setOnClickListener(this);
	}


	@Override
	protected void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
			// The subscription lasts from onCreate until onDestroy, so replies keep arriving while
			// the screen is stopped, and isFocus is what filters them.
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onResume() {
		// Turns reply handling back on after returning from the dispatch list.
		isFocus = true;
		super.onResume();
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ImmediatelytoaccountUpload_bt:
			startActivity(new Intent(this, TradeDispatchListActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Set after starting the dispatch list so replies that arrive while it is on top are
			// ignored until onResume.
			isFocus = false;
			break;
		case R.id.immediatelytoaccount_refresh:
			getTradeData();
			break;
		case R.id.titlelayout_back:
			closeActivity();
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held back key close the screen only once; returning true
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeActivity() {
		this.finish();
		// Called after finish so the closing screen uses the right-slide animation pair instead of
		// the default.
		overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);
	}
}
