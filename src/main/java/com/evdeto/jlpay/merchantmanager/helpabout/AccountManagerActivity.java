/*
 * Account-management screen with back, change-account and exit-account rows. Exiting starts
 * LoginActivity, calls MyApplication exit() and exitHome(), and then finishes this activity, which
 * onCreate registered in both of those lists. The back button and back key close the screen with a
 * right-slide animation. clearSpData blanks the stored terminal, merchant, organization, area and
 * password entries in "applicationData", resets feesetting to 10 and keepState to false, and
 * commits.
 */
package com.evdeto.jlpay.merchantmanager.helpabout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdeto.jltpay.R;
import com.evdeto.jltpay.login.LoginActivity;
import com.evdeto.jltpay.utils.MyApplication;

public class AccountManagerActivity extends Activity implements View.OnClickListener
{
	private ImageView accountmanager_back = null;
	private LinearLayout changeaccount_layout = null;
	private LinearLayout exitaccount_layout = null;

	SharedPreferences sharep;
	SharedPreferences.Editor Editor_sharep;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		this.setContentView(R.layout.activity_accountmanager);
		// Added to both lists that exit() and exitHome() act on in the exit-account branch.
		MyApplication.getInstance().addActivity(this);
		MyApplication.getInstance().addHomeActivity(this);
		// initUI must run before registerEvent, because the listeners are set on the views it
		// finds.
		initParams();
		initUI();
		registerEvent();
	}

	private void initParams()
	{
		getApplicationContext();
		sharep = getSharedPreferences("applicationData", MODE_PRIVATE);
		Editor_sharep = sharep.edit();
	}

	private void initUI()
	{
		accountmanager_back = (ImageView) findViewById(R.id.accountmanager_back);
		changeaccount_layout = (LinearLayout) findViewById(R.id.changeaccount_layout);
		exitaccount_layout = (LinearLayout) findViewById(R.id.exitaccount_layout);
	}

	private void registerEvent()
	{
		accountmanager_back.setOnClickListener(this);
		changeaccount_layout.setOnClickListener(this);
		exitaccount_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.accountmanager_back:
				closeActivity();
				break;
			case R.id.changeaccount_layout:
				break;
			case R.id.exitaccount_layout:
				// Login is launched before the activity lists are closed and this activity
				// finishes.
				startActivity(new Intent(AccountManagerActivity.this,
						LoginActivity.class));
				this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				MyApplication.getInstance().exit();
				MyApplication.getInstance().exitHome();
				finish();
				// overridePendingTransition applies to the most recent startActivity or finish, so
				// this fade is for the finish. The left-slide set above is for the Login launch.
				this.overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) {
			closeActivity();
			return true; //拦截事件传递,从而屏蔽back键。
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each key must match the spelling read elsewhere, for example "oraganizationName" in
	 * FeeSettingTestActivity. Strings are set to empty rather than removed, so later reads get ""
	 * either way. commit writes synchronously.
	 */
	private void clearSpData()
	{

		Editor_sharep.putString("TerminalNo", "");
		Editor_sharep.putString("DeviceSno", "");
		Editor_sharep.putString("DeviceMac", "");
		Editor_sharep.putString("MerchtNo", "");
		Editor_sharep.putString("MerchtName", "");
		Editor_sharep.putString("accoutName", "");
		Editor_sharep.putString("oraganizationNo", "");
		Editor_sharep.putString("oraganizationTerNo", "");
		Editor_sharep.putString("oraganizationName", "");
		Editor_sharep.putString("feeSelect", "");
		Editor_sharep.putString("areaSelect", "");
		Editor_sharep.putString("areaCode", "");
		Editor_sharep.putString("pwd", "");
		// feesetting is reset to 10, not cleared, and keepState is set back to false.
		Editor_sharep.putInt("feesetting", 10);
		Editor_sharep.putBoolean("keepState", false);
		Editor_sharep.putString("initISO8583", "");
		Editor_sharep.commit();
	}

	private void closeActivity()
	{
		finish();
		this.overridePendingTransition(R.anim.push_right_out,
				R.anim.push_right_in);
	}
}
