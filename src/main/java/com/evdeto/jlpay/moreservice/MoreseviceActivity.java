/*
 * Shows a grid of extra service tiles, wires all nine tiles to one click handler, and loads the
 * logged-in merchant's preferences on create and again on each resume. The handler accepts a click
 * only if at least one second has passed since the last accepted one. The Alipay, WeChat and
 * barcode tiles just show a coming-soon toast, and every other tile falls through with no action.
 */
package com.evdeto.jlpay.moreservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

public class MoreseviceActivity extends Activity implements OnClickListener{
	
	//信用卡还款
	private LinearLayout  credit_repay=null;
	//转账汇款
	private LinearLayout  transfer_money=null;	
	//话费充值
	private LinearLayout phone_recharge=null;
	//支付宝充值
	private LinearLayout alipay_recharge=null;	
	//微信充值
	private LinearLayout wxpay_recharge=null;	
	//游戏充元宝
	private LinearLayout game_recharge=null;
	//车检补罚
	private LinearLayout traffic_fee=null;
	//条码交易
	private LinearLayout code_trade_rbt=null;
	//更多
	private LinearLayout add_more=null;
	
	
	//按钮一秒防连点
	private long lastClick=0;
	
	/**
	 * These identifiers are filled only by initSharPreference from sharep, and keep their initial
	 * values until that method runs.
	 */
	private String TerminalNo = null;
	private String DeviceSno = null;
	private String DeviceMac = null;
	private int DeviceType = -1;
	private Context mContext = null;
	/**
	 * Holds the merchant preferences returned by Utils.getLoginMerchantInfo; the current
	 * reference, null on first create, is passed in and replaced by the result.
	 */
	SharedPreferences sharep;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.LogShow("MoreseviceActivity", "onCreate");
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_moresevice);
		
		try{			
			// InitUI needs only findViewById, while mContext must be set before
			// getLoginMerchantInfo receives it. Any exception from view binding or preference
			// loading is printed and the screen stays open.
			InitUI();
			mContext = this;	
			sharep=Utils.getLoginMerchantInfo(sharep, mContext);
		}catch(Exception e){
			e.printStackTrace();
		}	

	}


	/**
	 * Needs sharep to be loaded first. Missing keys give empty strings and DeviceType 0, not the
	 * field's initial -1.
	 */
	public void initSharPreference() {
		TerminalNo = sharep.getString("TerminalNo", "");
		DeviceSno =sharep.getString("DeviceSno", "");
		DeviceMac = sharep.getString("DeviceMac", "");
		DeviceType = sharep.getInt("DeviceType", 0);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		mContext = this;			
		Utils.LogShow("MoreseviceActivity", "onCreate");	
		// Preferences are fetched again on every resume, so sharep reflects their state when the
		// screen becomes visible again, not only at creation.
		sharep=Utils.getLoginMerchantInfo(sharep, mContext);
	}
	
	
	/**
	 * Binds the tile layouts by id and registers this activity as their shared listener. An id
	 * missing from activity_moresevice makes findViewById return null, and the matching
	 * setOnClickListener call then throws.
	 */
	public void InitUI(){
		credit_repay =(LinearLayout) findViewById(R.id.credit_repay_rbt);
		transfer_money =(LinearLayout) findViewById(R.id.transfer_money_rbt);
		phone_recharge = (LinearLayout) findViewById(R.id.phone_recharge_rbt);
		alipay_recharge = (LinearLayout) findViewById(R.id.alipay_recharge_rbt);
		wxpay_recharge = (LinearLayout) findViewById(R.id.wxpay_recharge_rbt);
		code_trade_rbt = (LinearLayout) findViewById(R.id.code_trade_rbt);
		game_recharge = (LinearLayout) findViewById(R.id.game_recharge_rbt);
		traffic_fee = (LinearLayout) findViewById(R.id.traffic_fee_rbt);
		add_more = (LinearLayout) findViewById(R.id.add_more_rbt);
		
		credit_repay.setOnClickListener(this);
		transfer_money.setOnClickListener(this);
		phone_recharge.setOnClickListener(this);
		alipay_recharge.setOnClickListener(this);
		wxpay_recharge.setOnClickListener(this);
		code_trade_rbt.setOnClickListener(this);
		game_recharge.setOnClickListener(this);
		traffic_fee.setOnClickListener(this);
		add_more.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		long currentClick;
		currentClick = System.currentTimeMillis();

		// Clicks within 1000 ms of the last accepted one are rejected with a toast. For example,
		// with lastClick at 5000 a click at 5800 gives 800 and is rejected, while one at 6001
		// passes. A rejected click does not move lastClick, so the window counts from the last
		// accepted click.
		if(currentClick-lastClick<=1000){
			ToastManager.show(MoreseviceActivity.this, "请不要点击过快！");
		}else{
			
			Intent intent = new Intent();
			switch (v.getId()) {
			
			case R.id.alipay_recharge_rbt:
				//支付宝充值即将开通
				ToastManager.show(MoreseviceActivity.this,"即将开通,敬请期待！");
				break;
			case R.id.wxpay_recharge_rbt:
				//微信充值即将开通
				ToastManager.show(MoreseviceActivity.this,"即将开通,敬请期待！");
				break;
			case R.id.code_trade_rbt:
				//条码交易即将开通
				ToastManager.show(MoreseviceActivity.this,"即将开通,敬请期待！");
				break;
			default:
				break;
			}
			// This is updated after every accepted click, including clicks on tiles that take no
			// action.
			lastClick=System.currentTimeMillis();
		}
		
	}

}
