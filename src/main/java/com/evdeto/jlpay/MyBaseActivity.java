/*
 * Base for screens that set up in a fixed order: after removing the title bar, it calls the
 * subclass's onCreate, then initParams, initUI, registerEvent and callFunc. An exception in any
 * step is printed and swallowed, and the steps after it are skipped.
 */
package com.evdeto.jlpay;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

public abstract class MyBaseActivity extends FragmentActivity implements View.OnClickListener {
	public Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before content is set, so it comes before the
		// subclass's onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			mContext = this;
			onCreate();
			initParams();
			initUI();
			registerEvent();
			callFunc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 初始化控件界面 */
	public abstract void onCreate();

	/** 初始化UI方法 */
	public abstract void initUI();

	/** 注册事件 */
	public abstract void registerEvent();

	/** 初始化参数 */
	public abstract void initParams();

	/** 调用方法 */
	public abstract void callFunc();

}
