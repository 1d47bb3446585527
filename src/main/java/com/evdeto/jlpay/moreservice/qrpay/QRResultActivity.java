/*
 * Shows a payment result that arrives entirely through intent extras, with no network request of
 * its own. showData2View picks the success image only when the tips text is exactly "收款成功", and
 * fills the remaining fields from the extras. The back button and the back key both finish the
 * screen with the slide-right animation.
 */
package com.evdeto.jlpay.moreservice.qrpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

/**
 * 二维码收款结果：显示 QRCoderActivity 传来的收款结果。
 */
public class QRResultActivity extends Activity implements View.OnClickListener {
	private ImageView back, resultImg;
	private TextView title_tv, tips_tv, msg_tv, amount_tv, goodDes_tv, orderNo_tv, tradeTime_tv, buyerId_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除系统标题栏
		setContentView(R.layout.activity_qrresult);
		try {
			MyApplication.getInstance().addActivity(this);
			initView();
			showData2View();
			back.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.titlelayout_back);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		resultImg = (ImageView) findViewById(R.id.qrResultImg);
		tips_tv = (TextView) findViewById(R.id.qrResultTips);
		msg_tv = (TextView) findViewById(R.id.qrResultMsg);
		amount_tv = (TextView) findViewById(R.id.qrAmount);
		goodDes_tv = (TextView) findViewById(R.id.qrGoodDes);
		orderNo_tv = (TextView) findViewById(R.id.qrOrderNo);
		tradeTime_tv = (TextView) findViewById(R.id.qrTradeTime);
		buyerId_tv = (TextView) findViewById(R.id.qrBuyerId);
	}

	private void showData2View() {
		Intent mIntent = getIntent();
		String tips = mIntent.getStringExtra("payResultTips");
		String amount = mIntent.getStringExtra("amount");
		title_tv.setText("收款结果");
		// Any other tips value, including a missing extra, gives the error image.
		resultImg.setImageResource("收款成功".equals(tips) ? R.drawable.right : R.drawable.error);
		Utils.setText(tips_tv, tips);
		Utils.setText(msg_tv, mIntent.getStringExtra("payResultMsg"));
		// "12.50" becomes "￥ 12.50", while a missing or empty amount leaves the field blank
		// instead of showing a lone currency sign.
		Utils.setText(amount_tv, Utils.isNotEmpty(amount) ? "￥ " + amount : "");
		Utils.setText(goodDes_tv, mIntent.getStringExtra("goodDes"));
		Utils.setText(orderNo_tv, mIntent.getStringExtra("payOrderNo"));
		// The raw trade time extra is passed through FormatDateTimeString before display.
		Utils.setText(tradeTime_tv, Utils.FormatDateTimeString(mIntent.getStringExtra("tradeTime")));
		Utils.setText(buyerId_tv, mIntent.getStringExtra("paybuyerId"));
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
		// A repeat count of 0 makes a held back key close the screen only once.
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
}
