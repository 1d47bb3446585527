/*
 * Displays a bank card number and its signed balance, both taken from the launching intent. It
 * closes with a right-slide animation on the back icon or the back key. The balance extra is read
 * as a sign marker at index 7 followed by the amount, and the amount is formatted by
 * Utils.getDecimalFormat before the text views are filled.
 */
package com.evdeto.jlpay.moreservice.balance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

public class BalanceActivity extends Activity implements OnClickListener{

	//银行卡号
	private String bankCardNo = null;
	//余额
	private String balance = null;
	
	//银行卡号
	private TextView balance_card_no = null;
	//帐户余额
	private TextView cardBalance = null;
	//返回按钮
	private ImageView balanceBack = null;
	//首页画面
	private LinearLayout balanceHome = null;
	
	private Context mContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_balance);
		
		try{
			// Registration with MyApplication happens before any parsing, so it still takes place
			// if the intent data below makes setup throw.
			MyApplication.getInstance().addHomeActivity(this);
			
			// The intent must be parsed before initUI, which writes bankCardNo and balance into
			// the text views.
			initIntentData();		
			initUI();
			registerEvent();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * 初始化界面组件
	 */
	private void initUI(){
		mContext = this;
		balance_card_no = (TextView) findViewById(R.id.balance_card_no);
		cardBalance = (TextView) findViewById(R.id.cardBalance);

		balanceHome = (LinearLayout) findViewById(R.id.balanceHome);
		balanceBack = (ImageView) findViewById(R.id.balanceBack);
		
		
		Utils.setText(balance_card_no, bankCardNo);
		Utils.setText(cardBalance, balance);
	}
	
	/**
	 * 画面监听
	 */
	private void registerEvent(){
		balanceBack.setOnClickListener(this);
	}
	
	/**
	 * 初始化intent数据
	 */
	private void initIntentData(){
		Intent intent = getIntent();
		bankCardNo = (intent.getStringExtra("bankCardNo"));
		balance = (intent.getStringExtra("balance"));
		
		//第8位是C\D，表示余额正数，负数，其后为金额
		String special = "";
		// The balance extra must be at least 8 characters long. Index 7 holding C (any case) marks
		// a positive balance, and any other character is treated as negative. For "0000000C1250"
		// the marker is C and the amount is "1250". A null or shorter extra throws here; onCreate
		// catches it, which skips initUI and registerEvent.
		if(balance.substring(7, 8).equalsIgnoreCase("C")){
			// A space gives positive amounts a leading character of the same width as the minus
			// sign.
			special = " ";
		}else{
			special = "-";
		}
		balance = balance.substring(8, balance.length());
		balance = special + Utils.getDecimalFormat(balance);
		
		Utils.LogShow("balance", "" + balance);
		Utils.LogShow("cardNo", "" + bankCardNo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回画面
		case R.id.balanceBack:
			closeActivity();
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press is handled here; repeat events from a held key go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closeActivity();	
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 关闭画面
	 */
	private void closeActivity(){
		finish();
		// The transition override must come right after finish() to apply to this closing
		// animation.
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
}
