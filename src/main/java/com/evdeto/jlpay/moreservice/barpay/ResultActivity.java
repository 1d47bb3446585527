/*
 * Takes a payment with a scanned buyer code and shows the outcome on the same screen. onCreate
 * must call initView before initParams, which writes to the views, and initParams before pay,
 * which needs the amount, goods text and scanned code. pay fills the static fields of
 * QRBARCodePayEntity, signs them with entryp and sends one request, setting waiting. onEvent
 * accepts only the first reply after that, stores the returned fields and posts what 1 (success)
 * or 2 (failure text) to handler. handler closes the progress dialog, shows a toast and switches
 * the result image and texts.
 */
package com.evdeto.jlpay.moreservice.barpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.QRBARCodePayEntity;
import com.evdeto.jlpay.net.json.api.CodePayEntity;
import com.evdeto.jlpay.view.ProgressDialog;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 条码收款结果：用扫到的买家付款码下单收款（CodePayEntity 的 "oneCode" 方式），并显示收款结果。
 */
public class ResultActivity extends Activity implements View.OnClickListener {
	private Context mContext = null;
	private String channelType = null;// 渠道类型
	private String goodDes = null;// 商品名称
	private String resultString = null;// 扫到的付款码
	/**
	 * Stays 0 when the "amount" extra is missing or not a number, and the request is still sent
	 * with that value.
	 */
	private double sum = 0;// 收款金额
	private ImageView back, resultImg;
	private TextView title_tv, tips_tv, msg_tv, amount_tv, goodDes_tv, orderNo_tv, tradeTime_tv, buyerId_tv;
	private ProgressDialog showProDialog = null;
	/**
	 * Set on the UI thread in pay and read in onEvent, which EventBus runs on whichever thread
	 * posted the event, hence volatile.
	 */
	private volatile boolean waiting = false;// 是否在等待收款应答
	// 收款返回结果
	private String payDateTime = "";
	/**
	 * Starts as the locally generated order number and is replaced by the server's orderNo on
	 * success; handler shows it for both outcomes.
	 */
	private String payOrderNo = "";
	private String paybuyerId = "";
	private String receiptAmount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除系统标题栏
		setContentView(R.layout.activity_barpayresult);
		try {
			MyApplication.getInstance().addActivity(this);
			initView();
			initParams();
			registerEvent();
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
			pay();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.titlelayout_back);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		resultImg = (ImageView) findViewById(R.id.barpayResultImg);
		tips_tv = (TextView) findViewById(R.id.barpayResultTips);
		msg_tv = (TextView) findViewById(R.id.barpayResultMsg);
		amount_tv = (TextView) findViewById(R.id.barpayAmount);
		goodDes_tv = (TextView) findViewById(R.id.barpayGoodDes);
		orderNo_tv = (TextView) findViewById(R.id.barpayOrderNo);
		tradeTime_tv = (TextView) findViewById(R.id.barpayTradeTime);
		buyerId_tv = (TextView) findViewById(R.id.barpayBuyerId);
		title_tv.setText("条码收款");
	}

	private void initParams() {
		mContext = this;
		Intent mIntent = getIntent();
		channelType = mIntent.getStringExtra("channelType");
		goodDes = mIntent.getStringExtra("goodDes");
		resultString = mIntent.getStringExtra("resultString");
		try {
			// A parse failure is only logged, so sum keeps its default of 0.
			sum = Double.parseDouble(mIntent.getStringExtra("amount"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utils.LogShow("条码收款金额", "" + sum);
		Utils.LogShow("付款码", "" + resultString);
		// The pattern always gives two decimals, so 12.5 shows as "￥ 12.50" and 0 as "￥ 0.00".
		Utils.setText(amount_tv, "￥ " + new DecimalFormat("######0.00").format(sum));
		Utils.setText(goodDes_tv, goodDes);
		Utils.setText(tips_tv, "正在收款...");
	}

	private void registerEvent() {
		back.setOnClickListener(this);
	}

	/**
	 * 用付款码下单收款
	 */
	private void pay() {
		try {
			QRBARCodePayEntity.mchtNo = MerchantEntity.getMchtNo();
			QRBARCodePayEntity.payMoney = Utils.yuan2fen(sum);
			// The order number is the system time followed by the string returned by
			// getFixLenthString(7).
			QRBARCodePayEntity.orderNo = Utils.getSysMTime(mContext) + Utils.getFixLenthString(7);
			QRBARCodePayEntity.service = "wxDimcodePay";
			QRBARCodePayEntity.versionId = "1.0";
			QRBARCodePayEntity.goodsDes = goodDes;
			QRBARCodePayEntity.payCode = resultString;
			// The same scanned code is stored in both payCode and authCode.
			QRBARCodePayEntity.authCode = resultString;
			// entryp reads the static fields, so it must run after all of them above are set.
			QRBARCodePayEntity.sign = entryp();
			// Saved locally so the order number can still be shown if the payment fails or no
			// reply is parsed.
			payOrderNo = QRBARCodePayEntity.orderNo;
			String message = new CodePayEntity(mContext, channelType, "oneCode").getMessage();
			Utils.LogShow("requestMsg", message);
			if (Utils.isNetworkAvailable(this)) {
				showProgressDialog("正在收款...");
				// Set before sending, so the reply finds the flag true and is processed.
				waiting = true;
				TcpRequest.messtype = 0;
				new TcpRequest(FinalConstant.ONLINEPAY + "wxDimCodePay", 80).request(message);
			} else {
				// No request is sent and waiting stays false, so the screen goes straight to the
				// failure state with this text.
				Utils.HandlerMessage(null, 2, "当前网络不可用，请检查您的网络", handler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Also reached when building the message throws, which happens before the network
			// check.
			Utils.HandlerMessage(null, 2, "网络故障，请稍后再试", handler);
		}
	}

	/**
	 * 接收收款应答
	 */
	public void onEvent(TcpRequest.TcpRequestMessage msg) {
		// Drops events that are not the reply to this screen's payment, and any second reply.
		if (!waiting) {
			return;
		}
		waiting = false;
		try {
			if (msg.getCode() == 1) {
				JSONObject response = msg.getTcpRequestJosnMessage();
				Utils.LogShow("response", response.toString());
				if ("0".equals(response.get("code").toString())) {
					payDateTime = Utils.assignString(response.get("payDateTime").toString());
					paybuyerId = Utils.assignString(response.get("buyerId").toString());
					receiptAmount = Utils.assignString(response.get("receiptAmount").toString());
					// The server's order number replaces the one generated in pay.
					payOrderNo = response.get("orderNo").toString();
					Utils.HandlerMessage(null, 1, "收款成功", handler);
				} else {
					Utils.HandlerMessage(null, 2, response.get("message").toString(), handler);
				}
			} else {
				Utils.HandlerMessage(null, 2, "收款失败，请重试", handler);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.HandlerMessage(null, 2, "收款失败，请重试", handler);
		}
	}

	/**
	 * Runs on the UI thread; the same msg.obj text is used for the toast and, on failure, for the
	 * message line.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (showProDialog != null && showProDialog.isShow()) {
				showProDialog.dismiss();
			}
			String text = (String) msg.obj;
			ToastManager.show(mContext, text);
			switch (msg.what) {
			case 1:// 收款成功
				resultImg.setImageResource(R.drawable.right);
				tips_tv.setText("收款成功");
				msg_tv.setText("");
				// Shows receiptAmount as the server returned it, replacing the amount formatted by
				// initParams.
				Utils.setText(amount_tv, "￥ " + receiptAmount);
				Utils.setText(tradeTime_tv, Utils.FormatDateTimeString(payDateTime));
				Utils.setText(buyerId_tv, paybuyerId);
				break;
			case 2:// 收款失败
				resultImg.setImageResource(R.drawable.error);
				tips_tv.setText("收款失败");
				Utils.setText(msg_tv, text);
				break;
			}
			// Set after the switch so the order number appears on both the success and the failure
			// screen.
			Utils.setText(orderNo_tv, payOrderNo);
		}
	};

	public void showProgressDialog(String msg) {
		showProDialog = new ProgressDialog(this).builder();
		showProDialog.setCancelable(false);
		showProDialog.setCanceledOnTouchOutside(false);
		showProDialog.setContentText(msg);
		showProDialog.setViewVisiable(1, 1);
		showProDialog.show();
	}

	/**
	 * 生成请求签名（MD5），与二维码下单相同
	 */
	private String entryp() {
		// Joins the fields in a fixed order as name=value pairs separated by "&": mchtNo, orderNo,
		// service, versionId, payMoney, goodName, then key last. payCode and authCode are not part
		// of the signed string.
		StringBuffer sb = new StringBuffer();
		sb.append("mchtNo=").append(QRBARCodePayEntity.mchtNo).append("&");
		sb.append("orderNo=").append(QRBARCodePayEntity.orderNo).append("&");
		sb.append("service=").append(QRBARCodePayEntity.service).append("&");
		sb.append("versionId=").append(QRBARCodePayEntity.versionId).append("&");
		sb.append("payMoney=").append(QRBARCodePayEntity.payMoney).append("&");
		sb.append("goodName=").append(QRBARCodePayEntity.goodsDes).append("&");
		sb.append("key=").append("YOUR_SIGN_KEY");
		return Utils.getMD5Encrypt(sb.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_back:
			closeActivity();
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
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	protected void onDestroy() {
		// Unregistered here, matching the registration in onCreate, so no reply reaches a
		// destroyed screen.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (showProDialog != null && showProDialog.isShow()) {
			showProDialog.dismiss();
		}
		super.onDestroy();
	}
}
