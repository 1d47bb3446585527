/*
 * Shows the credit card repayment screen and sets up its title bar. callFunc makes the right-hand
 * area of the title bar visible, hides its text so only the icon shows, and sets that icon to an
 * add image. Tapping the icon opens AddCreditActivity.
 */
package com.evdeto.jlpay.oapp;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

public class CreditPaybackActivity extends MyBaseActivity {

	private TextView titlelayout_title, titlelayout_nextTv;
	private ImageView titlelayout_back, titlelayout_more;
	private RelativeLayout titlelayout_nextLayout;
	private Context mContext;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_creditpayback);
	}

	@Override
	public void initUI() {
		titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
		titlelayout_nextTv = (TextView) findViewById(R.id.titlelayout_nextTv);
		titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
		titlelayout_more = (ImageView) findViewById(R.id.titlelayout_more);
		titlelayout_nextLayout = (RelativeLayout) findViewById(R.id.titlelayout_nextLayout);
	}

	@Override
	public void registerEvent() {
		titlelayout_back.setOnClickListener(this);
		titlelayout_more.setOnClickListener(this);
	}

	@Override
	public void initParams() {

	}

	@Override
	public void callFunc() {
		// mContext is set here and is later used as the package context for the Intent that starts
		// AddCreditActivity.
		mContext = this;
		titlelayout_title.setText("信用卡还款");
		titlelayout_nextLayout.setVisibility(View.VISIBLE);
		titlelayout_nextTv.setVisibility(View.GONE);
		titlelayout_more.setImageResource(R.drawable.add);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The hardware back key and the title-bar arrow both close this screen through
			// Utils.closeActivity with the same argument.
			Utils.closeActivity(CreditPaybackActivity.this, 0);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlelayout_back:
			Utils.closeActivity(CreditPaybackActivity.this, 0);
			break;
		case R.id.titlelayout_more:
			// setClass returns the same Intent, so its result can be passed straight to
			// Utils.startActivity.
			Intent i = new Intent();
			Utils.startActivity(CreditPaybackActivity.this,
					i.setClass(mContext, AddCreditActivity.class));
			break;
		}
	}
}
