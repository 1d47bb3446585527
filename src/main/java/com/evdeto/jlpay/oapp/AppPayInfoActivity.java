/*
 * Shows a summary of a bill payment and hands it on to the card-swipe screen. Device and amount
 * data arrive as intent extras in initParams. Department, account and type come from the static
 * fields in TradeTpyeEntity that OappActivity and AppPayActivity set. Confirm forwards the amount
 * and device extras to TradeSwipNFCActivity and then finishes this screen.
 */
package com.evdeto.jlpay.oapp;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.rechange.swipcard.TradeSwipNFCActivity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

public class AppPayInfoActivity extends MyBaseActivity {

	private TextView titlelayout_title,payDepartment,payType
	,payAmount,payAccount;
	private ImageView titlelayout_back,payinfoImg;
	private Button payinfo_confirm;
	private Context mContext;
	private String amount;
	private String devicesno, terminalno, devicemac;
	private TradeInfo.FUNCTION function;
	private int devicetype;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_apppayinfo);
	}

	@Override
	public void initUI() {
		titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
		titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
		payinfoImg = (ImageView) findViewById(R.id.payinfoImg);
		payinfo_confirm = (Button) findViewById(R.id.payinfo_confirm);
		payDepartment = (TextView) findViewById(R.id.payInfoDepartment);
		payType = (TextView) findViewById(R.id.payType);
		payAmount = (TextView) findViewById(R.id.payAmount);
		payAccount = (TextView) findViewById(R.id.payAccount);
	}

	@Override
	public void registerEvent() {
		titlelayout_back.setOnClickListener(this);
		payinfo_confirm.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		mContext = this;
		devicesno = getIntent().getStringExtra("devicesno");
		amount = getIntent().getStringExtra("amount");
		terminalno = getIntent().getStringExtra("terminalno");
		devicemac = getIntent().getStringExtra("devicemac");
		// A missing devicetype extra gives 0; missing string extras stay null and are passed on as
		// they are.
		devicetype = getIntent().getIntExtra("devicetype", 0);
		function = (TradeInfo.FUNCTION) getIntent().getSerializableExtra(
				"function");
	}

	@Override
	public void callFunc() {
		titlelayout_title.setText("生活缴费");
		// Unlike AppPayActivity, index 3 has its own image on this screen.
		switch (TradeTpyeEntity.tradeType) {
		case 0:
			payinfoImg.setImageResource(R.drawable.options01);
			break;
		case 1:
			payinfoImg.setImageResource(R.drawable.options02);
			break;
		case 2:
			payinfoImg.setImageResource(R.drawable.options03);
			break;
		case 3:
			payinfoImg.setImageResource(R.drawable.pay4_1);
			break;
		}
		payDepartment.setText(TradeTpyeEntity.payDepartment);
		payAccount.setText(TradeTpyeEntity.payAccount);
		// tradeType indexes the four-entry tradeDesc array, so it must stay within 0 to 3.
		payType.setText(TradeTpyeEntity.tradeDesc[TradeTpyeEntity.tradeType]);
		payAmount.setText(amount);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Utils.closeActivity(AppPayInfoActivity.this, 0);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlelayout_back:
			Utils.closeActivity(AppPayInfoActivity.this, 0);
			break;
		case R.id.payinfo_confirm:
			Intent intent = new Intent(AppPayInfoActivity.this,
					TradeSwipNFCActivity.class);
			intent.putExtra("amount", amount);
			intent.putExtra("devicesno", devicesno);
			intent.putExtra("terminalno", terminalno);
			intent.putExtra("devicemac", devicemac);
			intent.putExtra("devicetype", devicetype);
			// The function extra sent on is always RECHARGE rather than the function value read in
			// initParams, and the title extra is a fixed payment label.
			intent.putExtra("function", TradeInfo.FUNCTION.RECHARGE);
			intent.putExtra("title", "付款");
			Utils.startActivity(AppPayInfoActivity.this, intent);
			// finish removes this screen from the back stack, so backing out of the swipe screen
			// does not return here.
			finish();
			break;

		}
	}
}
