/*
 * Shows an add-credit-card form with bank, card number and holder fields. onCreate sets the
 * layout, initUI looks up the views and callFunc sets the title. Only the back arrow and the
 * hardware back key act, and both close the screen through Utils.closeActivity.
 */
package com.evdeto.jlpay.oapp;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

public class AddCreditActivity extends MyBaseActivity {

	private Context mContext;
	private TextView titlelayout_title;
	private EditText addcreditBank,addcreditCardNo,addcreditHolder;
	private ImageView titlelayout_back;
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_addcredit);
	}

	@Override
	public void initUI() {
		titlelayout_title = (TextView)findViewById(R.id.titlelayout_title);
		titlelayout_back = (ImageView)findViewById(R.id.titlelayout_back);
		addcreditBank =(EditText)findViewById(R.id.addcreditBank);
		addcreditCardNo = (EditText)findViewById(R.id.addcreditCardNo);
		addcreditHolder = (EditText)findViewById(R.id.addcreditHolder);
		
	}

	@Override
	public void registerEvent() {
		titlelayout_back.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		
	}

	@Override
	public void callFunc() {
		titlelayout_title.setText("添加信用卡");
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of zero means the screen closes once, on the first key-down, and not
		// again on each auto-repeat while the key is held; the event still goes to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Utils.closeActivity(AddCreditActivity.this, 0);
		}

		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlelayout_back:
			Utils.closeActivity(AddCreditActivity.this, 0);
			break;
		}

	}
}
