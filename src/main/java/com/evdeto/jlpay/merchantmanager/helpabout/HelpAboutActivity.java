/*
 * Help-and-about menu whose rows all share one click handler keyed by view id. The four help rows
 * open HelpActivity with HELPMODE 1 to 4. The about row opens AboutActivity, the account row opens
 * MerchantInfoActivity, and back finishes with a right-slide animation. When
 * TradeTpyeEntity.AppType is 2, the account row is hidden. Each forward launch uses a left-slide
 * transition.
 */
package com.evdeto.jlpay.merchantmanager.helpabout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.merchantmanager.MerchantInfoActivity;
import com.evdeto.jlpay.oapp.TradeTpyeEntity;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;

public class HelpAboutActivity extends Activity implements View.OnClickListener
{
	private LinearLayout bindLayout = null;
	private LinearLayout aboutLayout = null;
	private LinearLayout swipcardLayout = null;
	private LinearLayout queryLayout = null;
	private LinearLayout serviceLayout = null;
	private LinearLayout accoutManager_layout = null;
	/**
	 * Set in initView. onClick builds its intents from it, so it must be set before any click.
	 */
	private Context mContext = null; //针对此类的上下文
	private TextView title_tv = null;
	private ImageView helpabout_back = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_help_about);
		MyApplication.getInstance().addHomeActivity(this);
		// An exception in initView is only printed, which leaves any later rows without their
		// listeners.
		try
		{
			initView();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//初始化界面控件
	public void initView()
	{
		mContext = this;
		bindLayout = (LinearLayout) findViewById(R.id.help_bind_layout);
		swipcardLayout = (LinearLayout) findViewById(R.id.help_swipingtrade_layout);
		queryLayout = (LinearLayout) findViewById(R.id.help_query_layout);
		serviceLayout = (LinearLayout) findViewById(R.id.help_service_layout);
		aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
		accoutManager_layout = (LinearLayout) findViewById(R.id.accoutManager_layout);
		helpabout_back = (ImageView) findViewById(R.id.titlelayout_back);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		title_tv.setText("帮助与关于");
		bindLayout.setOnClickListener(this);
		helpabout_back.setOnClickListener(this);
		swipcardLayout.setOnClickListener(this);
		queryLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		accoutManager_layout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);

		//AppType 为 2 时不显示账号管理
		if (TradeTpyeEntity.AppType == 2)
			accoutManager_layout.setVisibility(View.GONE);
		else
			accoutManager_layout.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v)
	{
		// One Intent is built for every click. The account and back cases do not use it.
		Intent intent = new Intent();
		switch (v.getId())
		{
		case R.id.help_bind_layout:
			intent.setClass(mContext,HelpActivity.class);
			// HELPMODE tells HelpActivity which topic to show: bind is 1, swiping trade 2, query
			// 3, service 4.
			intent.putExtra("HELPMODE",1);
			startActivity(intent);
			// Called right after startActivity so the left-slide applies to this launch.
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.help_swipingtrade_layout:
			intent.setClass(mContext,HelpActivity.class);
			intent.putExtra("HELPMODE",2);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.help_query_layout:
			intent.setClass(mContext,HelpActivity.class);
			intent.putExtra("HELPMODE",3);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.help_service_layout:
			intent.setClass(mContext,HelpActivity.class);
			intent.putExtra("HELPMODE",4);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.about_layout:
			// Unlike the help rows, no HELPMODE extra is added here.
			intent.setClass(mContext, AboutActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.accoutManager_layout:
			startActivity(new Intent(mContext,MerchantInfoActivity.class));
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		// 返回
		case R.id.titlelayout_back:
			finish();
			this.overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
			break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press, not auto-repeats, and returns true so the right-slide
		// exit replaces the default back behaviour.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) {
			finish();
			this.overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
			return true; //拦截事件传递,从而屏蔽back键。
		}
		return super.onKeyDown(keyCode, event);
	}

}
