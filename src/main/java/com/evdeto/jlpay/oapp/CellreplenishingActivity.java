/*
 * Presents a phone top-up screen with six amount tiles and a phone number field. Tapping a tile
 * only rewrites the cellAmount label with that tile's amount. The confirm button checks that a
 * phone number was entered and shows a toast when it is empty. The chosen amount is not stored
 * anywhere else, so the label text is the only record of the selection.
 */
package com.evdeto.jlpay.oapp;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

public class CellreplenishingActivity extends MyBaseActivity {

	private Context mContext;
	private TextView titlelayout_title,cellAmount;
	private ImageView titlelayout_back;
	private LinearLayout options01,options02,options03,options04
	,options05,options06;
	private Button payinfo_confirm;
	private EditText cellphonenum;
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_cellreplenishing);
	}

	@Override
	public void initUI() {
		titlelayout_title = (TextView)findViewById(R.id.titlelayout_title);
		titlelayout_back = (ImageView)findViewById(R.id.titlelayout_back);
		cellAmount = (TextView)findViewById(R.id.cellAmount);
		options01 = (LinearLayout)findViewById(R.id.options01);
		options02 = (LinearLayout)findViewById(R.id.options02);
		options03 = (LinearLayout)findViewById(R.id.options03);
		options04 = (LinearLayout)findViewById(R.id.options04);
		options05 = (LinearLayout)findViewById(R.id.options05);
		options06 = (LinearLayout)findViewById(R.id.options06);
		payinfo_confirm = (Button)findViewById(R.id.payinfo_confirm);
		cellphonenum = (EditText)findViewById(R.id.cellphonenum);
		
		
		
	}

	@Override
	public void registerEvent() {
		titlelayout_back.setOnClickListener(this);
		payinfo_confirm.setOnClickListener(this);
		options01.setOnClickListener(this);
		options02.setOnClickListener(this);
		options03.setOnClickListener(this);
		options04.setOnClickListener(this);
		options05.setOnClickListener(this);
		options06.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		
	}

	@Override
	public void callFunc() {
		// mContext is assigned here rather than in initParams, and the confirm toast relies on it
		// being set before a click arrives.
		mContext = this;
		titlelayout_title.setText("充值中心");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Utils.closeActivity(CellreplenishingActivity.this, 0);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// Each tile maps to a fixed amount: options01 to options06 show 10, 20, 30, 50, 100 and
		// 200 yuan, and tapping another tile overwrites the previous label.
		switch (view.getId()) {
		case R.id.titlelayout_back:
			Utils.closeActivity(CellreplenishingActivity.this, 0);
			break;
		case R.id.options01:
			cellAmount.setText("充值 10.00元");
			break;
		case R.id.options02:
			cellAmount.setText("充值 20.00元");
			break;
		case R.id.options03:
			cellAmount.setText("充值 30.00元");
			break;
		case R.id.options04:
			cellAmount.setText("充值 50.00元");
			break;
		case R.id.options05:
			cellAmount.setText("充值 100.00元");
			break;
		case R.id.options06:
			cellAmount.setText("充值 200.00元");
			break;
		case R.id.payinfo_confirm:
			// isNotEmpty is negated, so the toast fires only for empty input; a filled number
			// falls through with no further action.
			if(!Utils.isNotEmpty(cellphonenum.getText().toString())){
				ToastManager.show(mContext, "请填写手机号");
			}
			break;
		}
	}
}
