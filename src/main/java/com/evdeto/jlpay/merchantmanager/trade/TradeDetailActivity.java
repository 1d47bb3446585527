/*
 * Shows the details of one payment record chosen on an earlier screen, either a card-terminal
 * trade (Trade) or a code-pay order (CodeTrade), both taken from DataSession. onCreate looks up
 * the views, reads stored preferences, then initParams reads the "wayofpay" extra and parses the
 * matching record into string fields, and showData2View copies those fields into text views and
 * switches which row groups are visible. The order matters: views must be found before parsing,
 * because handlerPosData sets settlement rows directly, and showData2View reads only fields the
 * parsing step has set. Exceptions escaping this chain are caught in onCreate and shown as a
 * toast.
 */
package com.evdeto.jlpay.merchantmanager.trade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.entity.CodeTrade;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.Trade;
import com.evdeto.jlpay.oapp.TradeTpyeEntity;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.DataSession;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

public class TradeDetailActivity extends Activity implements OnClickListener{

	/**
	 * Static, so these preference values are shared by every instance of this screen;
	 * initSharPreference writes them.
	 */
	private static String title, DeviceMac;

	private static String TerminalNo, DeviceSno;
	private LinearLayout refuseReasonLayout = null;
	private LinearLayout settleFlagLayout = null, clearTypeLayout = null,
			settleMoneyLayout = null, pospayterNolayout = null,
			codepaygoodsNamelayout = null, pospaycardNolayout = null,
			codepaystatelayout = null, home = null;
	private Trade trade = null;
	private CodeTrade codeTrade = null;
	public String queryDate = null;
	/**
	 * Stays -1 until initParams reads the intent; with -1 neither branch of showData2View runs and
	 * only the common rows are filled.
	 */
	private int wayofpay = -1;
 
	public Context mContext;
	private String aoumt, terminalNo, time, referNo, goodsName,
			payResult,merchtNo,cardNo,state, settleFlag, clearType, refuseReason,
			settleMoney;//交易详情的字段
	private TextView amout_tv, terminal_tv, time_tv, refer_tv, cardNo_tv,merchtNo_tv, state_tv, merchtnm_tv,
	settleFlag_tv, clearType_tv, settleMoney_tv, refuseReason_tv,codepay_goodsName,codepay_result_tv,title_tv;
	private ImageView tradedetail_back, trade_detail_state_revoke;
	SharedPreferences sharep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trade_detail);
		MyApplication.getInstance().addHomeActivity(this);
		try {
			mContext = this;
			// initSharPreference reassigns sharep right after this, and onResume sets it again
			// from the login info.
			sharep = Utils.getLoginMerchantInfo(sharep,mContext);
			initView();
			initSharPreference();
			initParams();
			showData2View();
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.show(mContext, "数据获取有误，请重试");
		}
	}

	// 初始化控件
	public void initView() {
		tradedetail_back = (ImageView) findViewById(R.id.titlelayout_back);
		trade_detail_state_revoke = (ImageView) findViewById(R.id.trade_detail_state_revoke);
		tradedetail_back.setOnClickListener(this);
		trade_detail_state_revoke.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		Utils.setText(title_tv, "交易详情");
		amout_tv = (TextView) findViewById(R.id.trade_detail_amount);
		terminal_tv = (TextView) findViewById(R.id.trade_detail_terNo);
		time_tv = (TextView) findViewById(R.id.trade_detail_time);
		merchtnm_tv = (TextView) findViewById(R.id.trade_detail_merchtnm);
		refer_tv = (TextView) findViewById(R.id.trade_detail_referNo);
		cardNo_tv = (TextView) findViewById(R.id.trade_detail_cardNo);
		merchtNo_tv = (TextView) findViewById(R.id.trade_detail_merchtNo);
		state_tv = (TextView) findViewById(R.id.trade_detail_state);
		settleFlag_tv = (TextView) findViewById(R.id.settleFlag);
		clearType_tv = (TextView) findViewById(R.id.clearType);
		settleMoney_tv = (TextView) findViewById(R.id.settleMoney);
		refuseReason_tv = (TextView) findViewById(R.id.refuseReason);

		codepay_result_tv = (TextView) findViewById(R.id.codepay_result_tv);
		codepay_goodsName = (TextView) findViewById(R.id.codepay_goodsName);

		settleFlagLayout = (LinearLayout) findViewById(R.id.settleFlagLayout);
		pospayterNolayout = (LinearLayout) findViewById(R.id.pospay_terNo_layout);
		pospaycardNolayout = (LinearLayout) findViewById(R.id.pospay_cardNo_layout);
		codepaygoodsNamelayout = (LinearLayout) findViewById(R.id.codepay_goodsName_layout);
		codepaystatelayout = (LinearLayout) findViewById(R.id.codepay_state_layout);
		refuseReasonLayout = (LinearLayout) findViewById(R.id.refuseReasonLayout);
		settleMoneyLayout = (LinearLayout) findViewById(R.id.settleMoneyLayout);
		clearTypeLayout = (LinearLayout) findViewById(R.id.clearTypeLayout);

	}

	// 将数据显示在界面上
	public void showData2View() {
		// 0 shows the terminal and card rows and hides the goods and result rows, 1 does the
		// reverse; any other value leaves the layout's default visibility.
		switch (wayofpay) {
			case 0://posPay
				if ("消费".equals(state)) {
					if (queryDate != null && queryDate.equals(trade.getInstDate())) {// 查询的时间是否是交易的时间
					}
				}
				pospayterNolayout.setVisibility(View.VISIBLE);
				pospaycardNolayout.setVisibility(View.VISIBLE);
				codepaygoodsNamelayout.setVisibility(View.GONE);
				codepaystatelayout.setVisibility(View.GONE);
				// When AppType is 2 a fixed terminal number is shown instead of the parsed one.
				if(TradeTpyeEntity.AppType==2)
				{
					Utils.setText(terminal_tv, "11210001");
				}
				else{
					Utils.setText(terminal_tv, terminalNo);
				}
				Utils.setText(cardNo_tv, cardNo);
				break;
			case 1://codePay
				pospayterNolayout.setVisibility(View.GONE);
				pospaycardNolayout.setVisibility(View.GONE);
				codepaygoodsNamelayout.setVisibility(View.VISIBLE);
				codepaystatelayout.setVisibility(View.VISIBLE);
				Utils.setText(codepay_goodsName,goodsName);
				Utils.setText(codepay_result_tv, payResult);
				break;
		}
		// aoumt was already formatted by String2Double2 during parsing, so it is only prefixed
		// here.
		amout_tv.setText("￥ " + aoumt);
		Utils.setText(time_tv, time);
		Utils.setText(state_tv, state);
		Utils.setText(refer_tv, referNo);
		// AppType 2 shows fixed merchant values; otherwise the number comes from the parsed record
		// and the name from MerchantEntity.
		if(TradeTpyeEntity.AppType==2)
		{
			Utils.setText(merchtNo_tv,"847000953993647");
			Utils.setText(merchtnm_tv, "201611手刷测试1");
		}
		else {
			Utils.setText(merchtNo_tv, merchtNo);
			Utils.setText(merchtnm_tv, MerchantEntity.getMchtNm());
		}
	}

	// 从上一个页面获取传递过来的参数
	@SuppressLint("SimpleDateFormat")
	public void initParams() {
		// A missing extra yields -1, which falls to the default branch: a toast, with every detail
		// field left null.
		wayofpay = getIntent().getIntExtra("wayofpay", -1);

		switch (wayofpay) {
			case 0:
				// 来自PosPay页面
				handlerPosData();
				break;
			case 1:
				// 来自CodePay页面
				handlercodePayData();
				break;
			default:
				ToastManager.show(mContext, "数据获取有误，请重试");
				break;
		}
	}
//解析codePay传递过来的交易信息
	private void handlercodePayData() throws NumberFormatException {
		// 获取CodeTrade实体对象
		Utils.LogShow("正在调用", "解析codePay数据");
		// The previous screen must have stored a CodeTrade under this key; any other type makes
		// the cast throw, which onCreate catches.
		codeTrade = (CodeTrade) DataSession.get("codetradeList");
		aoumt = Utils.String2Double2(codeTrade.getTradeMoney(), "100.00");
		// The pay time is preferred, and the trade time is used when the pay time is empty.
		if (Utils.isNotEmpty(codeTrade.getPayTime())) {
			time = Utils.FormatDateTimeString(codeTrade.getPayTime());
		} else {
			time = Utils.FormatDateTimeString(codeTrade.getTradeTime());
		}
		referNo = codeTrade.getOrderNo();
		merchtNo = codeTrade.getMchtNo();
		// Order types come in W/A pairs with the same digit, and each pair reads its own status
		// field: payStatus, refundStatus or revokeStatus, where "00000" means success. An unlisted
		// type leaves state and payResult null.
		if ("W0".equals(codeTrade.getOrderType()) || "A0".equals(codeTrade.getOrderType())) {// (微信/支付宝)消费
			state = "消费";
			if ("00000".equals(codeTrade.getPayStatus())) {
				payResult = "消费成功";
			} else {
				payResult = "消费失败";
			}
		} else if ("W1".equals(codeTrade.getOrderType()) || "A1".equals(codeTrade.getOrderType())) {
			// 退款
			state = "退款";
			if("00000".equals(codeTrade.getRefundStatus()))
			{
				payResult = "退款成功";
			}
			else {
				payResult = "退款失败";
			}
		} else if ("W2".equals(codeTrade.getOrderType()) || "A2".equals(codeTrade.getOrderType())) {
			// 消费撤销
			state = "消费撤销";
			if("00000".equals(codeTrade.getRevokeStatus())) {
				payResult="消费撤销成功";
			}else {
				payResult="消费撤销失败";
			}
		}
		goodsName = codeTrade.getGoodsName();
	}
//解析posPay传递过来的交易信息
	private void handlerPosData() throws NumberFormatException {
		try
		{
			Utils.LogShow("正在调用", "解析posPay数据");
			// 获取Trade实体对象
			trade = (Trade) DataSession.get("tradeList");
			aoumt = Utils.String2Double2(trade.getAmtTrans(), "100.00");
			if (Utils.isNotEmpty(trade.getClearType())) {
				// The one- and two-character forms of 0, 1 and 2 map alike, so "1" and "01" both
				// give "D+1" and "21" gives "D+0". An unlisted code leaves clearType null, but the
				// row is still made visible below.
				switch (trade.getClearType()) {
					case "00":
					case "0":
						clearType = "T+1";
						break;
					case "01":
					case "1":
						clearType = "D+1";
						break;
					case "02":
					case "2":
						clearType = "D+1";
						break;
					case "20":
						clearType = "T+0";
						break;
					case "21":
						clearType = "D+0";
						break;
					case "22":
						clearType = "D+0秒到";
						break;
					case "23":
						clearType = "D+0钱包";
						break;
					case "26":
						clearType = "T+6";
						break;
					case "27":
						clearType = "T+15";
						break;
					case "28":
						clearType = "T+30";
						break;
					default:
						break;
				}
				// Only codes 20 to 23 show the settlement amount and settlement status rows.
				if ("20".equals(trade.getClearType()) || "22".equals(trade.getClearType()) || "23".equals(trade.getClearType())
						|| "21".equals(trade.getClearType())) {
					if (Utils.isNotEmpty(trade.getSettleMoney())) {
						settleMoneyLayout.setVisibility(View.VISIBLE);
						settleMoney_tv.setText(trade.getSettleMoney());
					}
					// parseInt throws on a null or non-numeric flag. The outer catch then skips
					// everything below, including terminal, time and card number.
					switch (Integer.parseInt(trade.getSettleFlag())) {
						case 0:
							settleFlag = "已结算";
							break;
						case 1:
							settleFlag = "正在结算";
							break;
						case 2:
							settleFlag = "结算拒绝";
							refuseReason = trade.getRefuseReason();
							refuseReasonLayout.setVisibility(View.VISIBLE);
							Utils.setText(refuseReason_tv, refuseReason);
							break;
						default:
							break;
					}
					settleFlagLayout.setVisibility(View.VISIBLE);
					Utils.setText(settleFlag_tv, settleFlag);
				}
				Utils.setText(clearType_tv, clearType);
				clearTypeLayout.setVisibility(View.VISIBLE);
			} else {
				clearTypeLayout.setVisibility(View.GONE);
			}
			terminalNo = trade.getCardAccpTermId();
			time = Utils.FormatDateTimeString(trade.getInstDate() + trade.getInstTime());
			referNo = trade.getRetrivlRef();
			merchtNo = trade.getCardAccpId();
			cardNo = trade.getPan();
			// Keeps the first 6 and last 4 characters. For a 16-digit pan the middle is
			// substring(6, 12), 6 characters, and 16 − 10 = 6 is passed as the count. Numbers of
			// 10 or fewer characters are shown unmasked.
			if (cardNo.length() > 10) {
				String mString = cardNo.substring(6, cardNo.length() - 4);
				cardNo = Utils.Replace2Asterisks(cardNo, mString, cardNo.length() - 10);
			}
			// Checked in priority order: the cancel flag wins over the reversal flag, which wins
			// over the transaction name; if none match, the state is a plain purchase.
			if (trade.getCancelFlag().equals("1")) {
				state = "已撤销";
			} else if (trade.getRevsal_flag().equals("1")) {
				state = "已冲正";
			} else if (trade.getTxnNum().equals("消费撤销")) {
				state = "消费撤销";
			} else {
				state = "消费";
			}
			// The first 8 characters of the system time, compared with the trade's instDate in
			// showData2View.
			queryDate = Utils.getSysTime(this).substring(0, 8);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
/*
*
* 获取本地保存的值
*/
	public void initSharPreference() {
		// Reads the private "applicationData" file; a missing key gives "".
		Context context = getApplicationContext();
		sharep = context
				.getSharedPreferences("applicationData", context.MODE_PRIVATE);
		TerminalNo = sharep.getString("TerminalNo", "");
		DeviceSno = sharep.getString("DeviceSno", "");
		DeviceMac = sharep.getString("DeviceMac", "");
	}


	@Override
	public void onClick(View v) {
		// Only the title back button is matched here.
		switch (v.getId())
		{
			case R.id.titlelayout_back:
				closeActivity();
				break;
		}
	}
	//关闭当前页面
	private void closeActivity() {
		finish();
		// Runs after finish() so the slide-out animation plays on close.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 closes the screen once per press even if the key is held; other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Refreshes the login merchant info each time the screen returns to the foreground.
		super.onResume();
		mContext = this;
		sharep = Utils.getLoginMerchantInfo(sharep,mContext);
	}
}
