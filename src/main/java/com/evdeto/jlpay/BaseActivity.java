package com.evdeto.jlpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Subclasses supply three hooks, which onCreate calls in the order findView, init, registeredEvents.
 */
public abstract class BaseActivity extends Activity {
	public Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findView();
		init();
		registeredEvents();
	}

	/** 初始化控件 */
	public abstract void findView();

	/** 初始化数据 */
	public abstract void init();

	/** 注册事件 */
	public abstract void registeredEvents();
}
