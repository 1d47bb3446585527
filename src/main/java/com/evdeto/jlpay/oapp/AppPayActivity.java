/*
 * Lets the user enter an account number for the bill type chosen on the home screen. It reads the
 * type index from the static TradeTpyeEntity.tradeType and fills the title, type and department
 * labels from the parallel arrays there. It also writes the department back to
 * TradeTpyeEntity.payDepartment. On confirm the typed account goes to TradeTpyeEntity.payAccount,
 * where AppPayInfoActivity reads both shared values.
 */
package com.evdeto.jlpay.oapp;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

public class AppPayActivity extends MyBaseActivity {

	private TextView titlelayout_title, payDepartment, payType;
	private ImageView titlelayout_back, payinfoImg;
	private EditText payAccount;
	private Button payinfo_confirm;
	private Context mContext;
	private TradeInfo.FUNCTION function;
	private String devicesno,amount,terminalno,devicemac;
	private int devicetype;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_apppay);
	}

	@Override
	public void initUI() {
		titlelayout_title = (TextView) findViewById(R.id.titlelayout_title);
		payDepartment = (TextView) findViewById(R.id.payDepartment);
		payType = (TextView) findViewById(R.id.payType);
		payAccount = (EditText) findViewById(R.id.payAccount);
		payinfoImg = (ImageView) findViewById(R.id.payinfoImg);
		titlelayout_back = (ImageView) findViewById(R.id.titlelayout_back);
		payinfo_confirm = (Button) findViewById(R.id.payinfo_confirm);
	}

	@Override
	public void registerEvent() {
		titlelayout_back.setOnClickListener(this);
		payinfo_confirm.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		mContext = this;
	}

	@Override
	public void callFunc() {
		// tradeType must be a valid index into tradeDepartment and tradeDesc, which both have four
		// entries; for example, tradeType 1 picks the second entry of each for the labels.
		payDepartment
				.setText(TradeTpyeEntity.tradeDepartment[TradeTpyeEntity.tradeType]);
		titlelayout_title.setText(TradeTpyeEntity.tradeDesc[TradeTpyeEntity.tradeType]);
		payType.setText(TradeTpyeEntity.tradeDesc[TradeTpyeEntity.tradeType]);
		TradeTpyeEntity.payDepartment = TradeTpyeEntity.tradeDepartment[TradeTpyeEntity.tradeType];
		// Only indexes 0 to 2 set an image here; index 3 keeps whatever image the layout supplies.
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
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Utils.closeActivity(AppPayActivity.this, 0);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlelayout_back:
			Utils.closeActivity(AppPayActivity.this, 0);
			break;
		case R.id.payinfo_confirm:
			// When the account field is empty, only a toast is shown, and any earlier value in
			// payAccount stays as it was.
			if(Utils.isNotEmpty(payAccount.getText().toString()))
				TradeTpyeEntity.payAccount = payAccount.getText().toString();
			else
				ToastManager.show(mContext, "请填写缴费户号");
			break;

		}
	}
}
