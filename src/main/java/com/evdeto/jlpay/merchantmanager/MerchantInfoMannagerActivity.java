/*
 * Shows the merchant-management menu. One entry opens MerchantInfoActivity; the other reopens
 * registration for changes. The resubmit entry works only when the shared
 * RegisterUserInfo.auditingState equals "802", and it then passes the shared
 * RegisterUserInfo.registerJson to RegisterActivity in MODIFY_INFOR mode. Both values are static
 * state, and MerchantInfoActivity writes them. The login merchant preferences are reloaded through
 * Utils.getLoginMerchantInfo on both create and resume.
 */
package com.evdeto.jlpay.merchantmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdeto.jlpay.entity.RegisterUserInfo;
import com.evdeto.jlpay.register.RegisterActivity;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.Utils;

/**
 * 商户信息管理
 * 
 */
public class MerchantInfoMannagerActivity extends Activity  implements android.view.View.OnClickListener{
	private ImageView merchtinfomanager_back = null;
	private LinearLayout mchtinfor_layout, mchtinforResubmit_layout;
	private Context mContext = null;
	/**
	 * Reloaded on every onResume, so it reflects the current login preferences whenever the screen
	 * returns to the front.
	 */
	SharedPreferences sharep;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_merchantinfomannager);
		try {
			mContext=MerchantInfoMannagerActivity.this;
			sharep=Utils.getLoginMerchantInfo(sharep, mContext);
			initView();
			// Runs after initView, because it sets listeners on the views that initView found; a
			// failure is caught, and the screen then stays without clicks.
			registerEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		merchtinfomanager_back = (ImageView) findViewById(R.id.merchtinfomanager_back);
		mchtinfor_layout = (LinearLayout) findViewById(R.id.mchtinfor_layout);
		mchtinforResubmit_layout = (LinearLayout) findViewById(R.id.mchtinforResubmit_layout);
	}
	@Override
	protected void onResume() {
		super.onResume();
		mContext=MerchantInfoMannagerActivity.this;
		sharep=Utils.getLoginMerchantInfo(sharep, mContext);
		
	}
	
	/**
	 * 注册事件
	 * */
	public void registerEvent() {
		merchtinfomanager_back.setOnClickListener(this);
		mchtinfor_layout.setOnClickListener(this);
		mchtinforResubmit_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.merchtinfomanager_back:
			closeActivity();
			break;
		case  R.id.mchtinfor_layout:
			Intent intentMch=new Intent(MerchantInfoMannagerActivity.this,MerchantInfoActivity.class);
			startActivity(intentMch);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.mchtinforResubmit_layout:
			// The check compares the shared status. MerchantInfoActivity.initParams sets that
			// status to "0" or "801", so the toast branch is taken after a query unless other code
			// has set "802".
			if ("802".equals(RegisterUserInfo.auditingState)) {
				Intent intent = new Intent(MerchantInfoMannagerActivity.this,
						RegisterActivity.class);
				intent.putExtra("JSONSTRING", RegisterUserInfo.registerJson);
				intent.putExtra("MODE", "MODIFY_INFOR");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else {
				ToastManager.show(MerchantInfoMannagerActivity.this,
						"此审核状态无需重新申请资料");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a non-repeated back press closes the screen with the slide animation; everything
		// else goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closeActivity();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 关闭当前界面
	 * */
	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in); // 向右滑动左出左进
	}

}
