/*
 * Shows the T0 fee, the optional extra fee, the daily and per-trade limits, the amount still left
 * today and the entered amount, then hands the device details and amount on to
 * TradeSwipNFCActivity. onCreate must call initParams before initView, because initView compares
 * and displays the amount that initParams parses from the intent. The fee and limit figures come
 * from static getters on T0FeeEntity and are formatted through Utils.String2Double2. The back
 * image, the system back key and the pay button all finish this screen.
 */
package com.evdeto.jlpay.rechange;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.T0FeeEntity;
import com.evdeto.jlpay.entity.TradeInfo;
import com.evdeto.jlpay.rechange.swipcard.TradeSwipNFCActivity;
import com.evdeto.jlpay.view.ViewClickEffect;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

public class BalanceWayActivity extends Activity implements OnClickListener {
	private TextView t0fee = null,extrafee = null,t0limit = null,t0left = null;
	private LinearLayout extrafeeLayout = null ;
	private TextView t0perlimit = null ,consumeamount = null;
	private ImageView balanceway_back = null;
	private Button t0_pay = null;
	/** 终端号 **/
	private String TerminalNo;
	private String DeviceMac;
	private String DeviceSno;
	/**
	 * Because this field is public and static, the value last read from an intent stays visible to
	 * other classes and later instances. An intent without "devicetype" sets it to 0, not -1.
	 */
	public static int DeviceType = -1;
	private double amount;
	private String title;
	private TradeInfo.FUNCTION function;
	private String sum;
	SharedPreferences sharep;
	/**
	 * Set in initView to the day total minus the cumulative money already used.
	 */
	private Double left = 0.0;
	private Context context = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_balanceway);
		// Any exception during setup, such as an amount string that is not a number, is caught and
		// printed. The screen stays open showing only the views that were filled in before the
		// exception.
		try {
			context = this;
			sharep = Utils.getLoginMerchantInfo(sharep, context);
			initParams();
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		t0fee = (TextView) findViewById(R.id.t0fee);
		extrafee = (TextView) findViewById(R.id.extrafee);
		t0limit = (TextView) findViewById(R.id.t0limit);
		t0left = (TextView) findViewById(R.id.t0left);
		t0perlimit = (TextView) findViewById(R.id.t0perlimit); 
		consumeamount = (TextView) findViewById(R.id.consumeamount);
		balanceway_back = (ImageView) findViewById(R.id.balanceway_back);
		extrafeeLayout = (LinearLayout) findViewById(R.id.bwextrafeeLayout);
		t0_pay = (Button) findViewById(R.id.t0_pay);
		balanceway_back.setOnClickListener(this);
		t0_pay.setOnClickListener(this);
		ViewClickEffect.Click(t0_pay);
		Utils.setText(t0fee, "+" + Utils.String2Double2(T0FeeEntity.getT0Fee(), "1.00") + "%");
		// The extra fee row is made visible only when the amount is at or below the compare money.
		// For example, with a compare money of 200, an amount of 100 shows the row, while 300
		// leaves its visibility as the layout set it.
		if(amount<Double.parseDouble(T0FeeEntity.getCompareMoney())||amount==Double.parseDouble(T0FeeEntity.getCompareMoney())){
			extrafeeLayout.setVisibility(View.VISIBLE);
			extrafee.setText("¥" + Utils.String2Double2(T0FeeEntity.getExtraFee(), "1.00"));
		}
		Utils.LogShow("DayTotal", T0FeeEntity.getDayTotal());
		Utils.LogShow("CumMoney", T0FeeEntity.getCumMoney());
		Utils.setText(t0limit, "¥" + Utils.String2Double2(T0FeeEntity.getDayTotal(), "1.00"));
		Utils.setText(t0perlimit, "¥"+Utils.String2Double2(T0FeeEntity.getMinTradeMoney(), "1.00"));
		// With a day total of 50000 and cumulative money of 12000, left becomes 38000.
		left = Utils.sub(Double.parseDouble(T0FeeEntity.getDayTotal()), Double.parseDouble(T0FeeEntity.getCumMoney()));
		Utils.setText(t0left, "¥" + Utils.String2Double2(left.toString(), "1.00"));
		Utils.setText(consumeamount, "¥" + Utils.String2Double2("" + amount, "1.00"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.balanceway_back:
			closeActivity();
			break;
		case R.id.t0_pay:
			// sum is the raw "amount" string from the incoming intent and is forwarded unchanged.
			// amount is only its parsed copy, used for display and the fee comparison.
			Utils.LogShow("Sum", "" + Double.parseDouble(sum));
				Utils.LogShow("刷卡", "走起");
				Intent intent = new Intent();
				intent.setClass(BalanceWayActivity.this, TradeSwipNFCActivity.class);
				intent.putExtra("title", "刷卡");
				intent.putExtra("amount", "" + sum);
				intent.putExtra("devicesno", DeviceSno);
				intent.putExtra("terminalno", TerminalNo);
				intent.putExtra("devicemac", DeviceMac);
				intent.putExtra("devicetype", DeviceType);
				// The function passed on is always RECHARGE, whatever function value this screen
				// received.
				intent.putExtra("function", TradeInfo.FUNCTION.RECHARGE);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// Calling finish right after startActivity removes this screen, so backing out of
				// the card screen does not return here.
				finish();
				Utils.LogShow("to_pay Feesetting", "" + MerchantEntity.getFeesetting());
			break;

		default:
			break;
		}
	}

	public void initParams() {

		DeviceMac = getIntent().getStringExtra("devicemac");
		DeviceSno = getIntent().getStringExtra("devicesno");
		DeviceType = getIntent().getIntExtra("devicetype", 0);
		sum = getIntent().getStringExtra("amount");
		Utils.LogShow("设备类型", "" + DeviceType);
		TerminalNo = getIntent().getStringExtra("terminalno");
		// As a side effect, stores the terminal number on MerchantEntity before the remaining
		// extras are read.
		MerchantEntity.setBindTermNo(TerminalNo);
		amount = Double.parseDouble(getIntent().getStringExtra("amount"));
		function = (TradeInfo.FUNCTION) getIntent().getSerializableExtra("function");
		title = getIntent().getStringExtra("title");
		Utils.LogShow("Feesetting", "" + MerchantEntity.getFeesetting());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down is handled, so holding the key does not call closeActivity
		// again. It uses the same slide-right exit as the back image.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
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
