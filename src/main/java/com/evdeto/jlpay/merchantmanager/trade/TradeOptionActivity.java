/*
 * Trade management menu that opens either a trade list screen or the quick-pay result screen,
 * depending on which entry is tapped. It fills the base class's hooks: initUI finds the views and
 * registerEvent makes this activity their click listener, so initUI has to run first or the
 * listener calls fail on null views.
 */
package com.evdeto.jlpay.merchantmanager.trade;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

/**
 * 
 * 交易管理页面
 *
 */
public class TradeOptionActivity extends MyBaseActivity {
	private TextView pos_trade_tv,vcode_trade_tv,quickpay_trade_tv,titlelayout_title;
	private ImageView titlelayout_back;
	/**
	 * Reused by each click and replaced with a new Intent every time.
	 */
	private Intent intent;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_trade_option);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void initUI() {
		titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
		titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
		pos_trade_tv = (TextView) findViewById(R.id.pos_trade_tv);
		vcode_trade_tv = (TextView) findViewById(R.id.vcode_trade_tv);
		quickpay_trade_tv = (TextView) findViewById(R.id.quickpay_trade_tv);
		
		titlelayout_title.setText(getResources().getString(R.string.trade_mannger));
	}

	@Override
	public void initParams() {
	}

	@Override
	public void registerEvent() {
		titlelayout_back.setOnClickListener(this);
		pos_trade_tv.setOnClickListener(this);
		vcode_trade_tv.setOnClickListener(this);
		quickpay_trade_tv.setOnClickListener(this);
	}

	@Override
	public void callFunc() {
	}

	@Override
	public void onClick(View v) {
		// The POS entry opens TradeManagerActivity with Flag 0 and the code entry with Flag 2;
		// quick pay opens its own screen with no extra. Ids not listed do nothing.
		switch (v.getId()) {
		case R.id.titlelayout_back:
			Utils.closeActivity(this, 0);
			break;
		case R.id.pos_trade_tv:
			intent = new Intent(this, TradeManagerActivity.class);
			intent.putExtra("Flag", 0);
			Utils.startActivity(this, intent);
			break;
		case R.id.vcode_trade_tv:
			intent = new Intent(this, TradeManagerActivity.class);
			intent.putExtra("Flag", 2);
			Utils.startActivity(this, intent);
			break;
		case R.id.quickpay_trade_tv:
			intent = new Intent(this, QuickPayResult02Activity.class);
			Utils.startActivity(this, intent);
			break;
		default:
			break;
		}
	}

}
