/*
 * Acts as the home screen: a grid of tiles that open the payment screens. The first three tiles
 * write a bill type index into the static TradeTpyeEntity.tradeType before starting
 * AppPayActivity, which reads that index to pick its labels and images. The top-up and credit
 * repayment tiles open their own screens without setting it. The title bar's back arrow is hidden,
 * but the hardware back key still closes the screen.
 */
package com.evdeto.jlpay.oapp;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.merchantmanager.modifypwd.ModifyPasswordActivity;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

public class OappActivity extends MyBaseActivity implements
		android.view.View.OnClickListener {

	private Context mContext;
	private Intent intent;
	private ImageView titlelayout_back;
	private TextView titlelayout_title;
	private LinearLayout modify_pwd_get_more,options01,options02,options03,
			options04,options05,options06,options07,options08,options09;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_oapp);
	}

	@Override
	public void initUI() {
		modify_pwd_get_more = (LinearLayout) findViewById(R.id.modify_pwd_get_more);
		titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
		titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
		options01 = (LinearLayout) findViewById(R.id.options01);
		options02 = (LinearLayout) findViewById(R.id.options02);
		options03 = (LinearLayout) findViewById(R.id.options03);
		options04 = (LinearLayout) findViewById(R.id.options04);
		options05 = (LinearLayout) findViewById(R.id.options05);
		options06 = (LinearLayout) findViewById(R.id.options06);
	}

	@Override
	public void registerEvent() {
		titlelayout_back.setOnClickListener(this);
		modify_pwd_get_more.setOnClickListener(this);
		options01.setOnClickListener(this);
		options02.setOnClickListener(this);
		options03.setOnClickListener(this);
		options04.setOnClickListener(this);
		options05.setOnClickListener(this);
		options06.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		// mContext must be set before any click, because every launch branch passes it to
		// setClass.
		mContext = this;
	}

	@Override
	public void callFunc() {
		titlelayout_back.setVisibility(View.GONE);
		titlelayout_title.setText("首页");
		ViewClickEffect.Click(options01);
		ViewClickEffect.Click(options02);
		ViewClickEffect.Click(options03);
		ViewClickEffect.Click(options04);
		ViewClickEffect.Click(options05);
		ViewClickEffect.Click(options06);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Utils.closeActivity(OappActivity.this, 0);
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View view) {

		// Creating a new Intent on each click keeps one tile's target class from carrying over
		// into the next launch.
		intent = new Intent();
		// options06 is registered in registerEvent but has no case here, so tapping it, like any
		// unmatched view id, does nothing.
		switch (view.getId()) {
		case R.id.modify_pwd_get_more:
			intent = intent.setClass(mContext, ModifyPasswordActivity.class);
			Utils.startActivity(OappActivity.this, intent);
			break;
		case R.id.titlelayout_back:
			Utils.closeActivity(OappActivity.this, 0);
			break;
		case R.id.options01:
			// The index must be written before startActivity, because AppPayActivity reads
			// tradeType in callFunc; indexes 0, 1 and 2 match the first three entries of tradeDesc
			// and tradeDepartment.
			TradeTpyeEntity.tradeType = 0;
			intent = intent.setClass(mContext, AppPayActivity.class);
			Utils.startActivity(OappActivity.this, intent);
			break;
		case R.id.options02:
			TradeTpyeEntity.tradeType = 1;
			intent = intent.setClass(mContext, AppPayActivity.class);
			Utils.startActivity(OappActivity.this, intent);
			break;
		case R.id.options03:
			TradeTpyeEntity.tradeType = 2;
			intent = intent.setClass(mContext, AppPayActivity.class);
			Utils.startActivity(OappActivity.this, intent);
			break;
		// The top-up tile leaves tradeType unchanged, so it keeps whatever the last bill tile set,
		// or the default of 3.
		case R.id.options04:
			intent = intent.setClass(mContext, CellreplenishingActivity.class);
			Utils.startActivity(OappActivity.this, intent);
			break;
		case R.id.options05:
			intent = intent.setClass(mContext, CreditPaybackActivity.class);
			Utils.startActivity(OappActivity.this, intent);
			break;
		}
	}
}
