/*
 * Runs the main screen as a TabHost whose tabs are child activities, switched by a row of three
 * radio buttons. TradeTpyeEntity.AppType, a static shared with other code, chooses both the tab
 * activities added in initTab and the icon set used by init and the radio listener. onCreate
 * starts Bluetooth, then wires the buttons, then builds the tabs. The back key is intercepted to
 * ask for confirmation before finishing, and confirming also clears the merchant terminal number
 * list.
 */
package com.evdeto.jlpay;

import android.app.TabActivity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.evdeto.jlpay.entity.DeviceParams;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.merchantmanager.MerchantmannagerActivity;
import com.evdeto.jlpay.merchantmanager.helpabout.AboutActivity;
import com.evdeto.jlpay.moreservice.MoreseviceActivity;
import com.evdeto.jlpay.oapp.OappActivity;
import com.evdeto.jlpay.oapp.TradeTpyeEntity;
import com.evdeto.jlpay.rechange.MerchantCollectionActivity;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.BluetoothMannager;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

public class MainActivity extends TabActivity implements View.OnClickListener {

	public static final int RESULT_LOGOUT = 200;// logout

	public static final String DEVICE_ADDRESS = "device_address";

	private TabHost tabHost;
	private RadioGroup home_radio_button_group;
	private RadioButton home_tab_main;
	private RadioButton home_tab_personal;
	private RadioButton home_tab_more;

	private Drawable home = null;
	private Drawable personal = null;
	private Drawable more = null;

	private Context mContext;

	/**
	 * Filled by checkBind from the "applicationData" preferences; each is an empty string when
	 * nothing is stored.
	 */
	private String TerminalNo = null, DeviceSno = null;
	SharedPreferences sharep;
	public BluetoothAdapter bluetooth = null;

	private TipsDiaolg tipsDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		try {
			mContext = this;
			// 启动蓝牙
			startBluetooth();
			// An exception in Bluetooth start-up, view wiring or tab building is printed and
			// swallowed, so the later steps are skipped and the screen can be left without tabs.
			init();
			initTab();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 控件初始化方法
	 */
	public void init() {
		home_radio_button_group = (RadioGroup) findViewById(R.id.home_radio_button_group);
		home_tab_main = (RadioButton) findViewById(R.id.home_tab_main);
		home_tab_personal = (RadioButton) findViewById(R.id.home_tab_personal);
		home_tab_more = (RadioButton) findViewById(R.id.home_tab_more);
		// For AppType 2 the first two buttons are relabelled and take the oapp icons. Home starts
		// pressed because tab 0 is shown first. Other types keep the layout's own labels and
		// icons.
		if (TradeTpyeEntity.AppType == 2) {
			home_tab_main.setText("首页");
			home_tab_personal.setText("管理");
			home = this.getResources().getDrawable(
					R.drawable.tab01_oapp_pressed);
			home_tab_main.setCompoundDrawablesWithIntrinsicBounds(null, home,
					null, null);
			personal = this.getResources().getDrawable(
					R.drawable.tab02_oapp_normal);
			home_tab_personal.setCompoundDrawablesWithIntrinsicBounds(null,
					personal, null, null);
		}
		home_radio_button_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int id) {

						// Every change first resets all three buttons to normal icons and black
						// text, so only the newly checked button ends up highlighted in red.
						resetTabBackground();

						if (id == home_tab_main.getId()) {
							if (TradeTpyeEntity.AppType == 2) {
								home = MainActivity.this.getResources()
										.getDrawable(
												R.drawable.tab01_oapp_pressed);
							} else {
								home = MainActivity.this.getResources()
										.getDrawable(R.drawable.tab01_pressed);
							}
							// cheklogin returns true, so the tab switch and the highlight always
							// happen.
							if (cheklogin()) {
								tabHost.setCurrentTab(0);
								home_tab_main
										.setCompoundDrawablesWithIntrinsicBounds(
												null, home, null, null);
								home_tab_main
										.setTextColor(getResources()
												.getColor(R.color.red));
							}
						} else if (id == home_tab_personal.getId()) {
							if (TradeTpyeEntity.AppType == 2) {
								personal = MainActivity.this
										.getResources()
										.getDrawable(
												R.drawable.tab02_oapp_pressed);
							} else {
								personal = MainActivity.this.getResources()
										.getDrawable(
												R.drawable.tab02_pressed);
							}

							if (cheklogin()) {
								tabHost.setCurrentTab(1);
								home_tab_personal
										.setCompoundDrawablesWithIntrinsicBounds(
												null, personal, null, null);
								home_tab_personal.setTextColor(getResources()
										.getColor(R.color.red));
							}
						} else if (id == home_tab_more.getId()) {
							more = MainActivity.this.getResources().getDrawable(
									R.drawable.main_navigation_more_pressed);
							if (cheklogin()) {
								tabHost.setCurrentTab(2);
								home_tab_more
										.setCompoundDrawablesWithIntrinsicBounds(
												null, more, null, null);
								home_tab_more.setTextColor(getResources()
										.getColor(R.color.red));
							}
						}
					}
				});
	}

	/** 启动蓝牙 */
	public void startBluetooth() {
		// getDefaultAdapter returns null on hardware without Bluetooth; that value is still stored
		// and passed to BluetoothMannager.
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		BluetoothMannager.startBluetooth(bluetooth, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void resetTabBackground() {
		if (TradeTpyeEntity.AppType == 2) {
			home = this.getResources().getDrawable(R.drawable.tab01_oapp_normal);
			personal = this.getResources().getDrawable(
					R.drawable.tab02_oapp_normal);
		} else {
			home = this.getResources().getDrawable(R.drawable.tab01_normal);
			personal = this.getResources().getDrawable(R.drawable.tab02_normal);
		}
		more = this.getResources().getDrawable(
				R.drawable.main_navigation_more_normal);
		home_tab_main.setCompoundDrawablesWithIntrinsicBounds(null, home, null,
				null);
		home_tab_personal.setCompoundDrawablesWithIntrinsicBounds(null, personal,
				null, null);
		home_tab_more.setCompoundDrawablesWithIntrinsicBounds(null, more, null,
				null);
		home_tab_more.setTextColor(getResources().getColor(R.color.black));
		home_tab_main.setTextColor(getResources().getColor(R.color.black));
		home_tab_personal.setTextColor(getResources().getColor(R.color.black));

	}

	/*
	 * 设置tab页
	 */
	public void initTab() {
		tabHost = this.getTabHost();
		// Insertion order fixes the indices the radio listener selects. AppType 0 and any unlisted
		// value add the collection screen first, type 1 adds nothing here, and type 2 adds the
		// oapp and about screens. The manager and more-service tabs are then appended. Example:
		// AppType 0 gives 0 collection, 1 manager, 2 more, matching the three buttons; AppType 2
		// gives four tabs with the manager at index 2.
		switch (TradeTpyeEntity.AppType) {
		case 0:
			// 为TabHost添加标签
			tabHost.addTab(tabHost
					.newTabSpec("0")
					.setIndicator("0")
					.setContent(
							new Intent(this, MerchantCollectionActivity.class)));
			break;
		case 1:
			break;
		case 2:
			// 为TabHost添加标签
			tabHost.addTab(tabHost.newTabSpec("0").setIndicator("0")
					.setContent(new Intent(this, OappActivity.class)));
			tabHost.addTab(tabHost.newTabSpec("1").setIndicator("1")
					.setContent(new Intent(this, AboutActivity.class)));
			break;
		default:
			tabHost.addTab(tabHost
					.newTabSpec("0")
					.setIndicator("0")
					.setContent(
							new Intent(this, MerchantCollectionActivity.class)));
			break;
		}

		tabHost.addTab(tabHost
				.newTabSpec("1")
				.setIndicator("1")
				.setContent(
						new Intent(this, MerchantmannagerActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec("2")
				.setIndicator("2")
				.setContent(new Intent(this, MoreseviceActivity.class)));
		// 设置当前显示哪一个标签
		tabHost.setCurrentTab(0);
	}

	/**
	 * 
	 * @return true 已绑定；false 未绑定
	 */
	public boolean checkBind() {
		// 超级终端号（TerminalNo）
		this.getApplicationContext();
		sharep = getSharedPreferences("applicationData", MODE_PRIVATE);
		TerminalNo = sharep.getString("TerminalNo", "");
		DeviceSno = sharep.getString("DeviceSno", "");
		// The stored type is also copied into the static DeviceParams.DeviceType, so other code
		// sees it after any call to checkBind.
		DeviceParams.DeviceType = sharep.getInt("DeviceType", 0);// 获取设备类型：默认0：非法;30:ic/条码外置;40:内置;50:MPOS;60:NFC
		Utils.LogShow("MainActivity checkBind()", "终端类型"
				+ DeviceParams.DeviceType + "\n 已绑定终端号" + TerminalNo);
		Utils.LogShow("TerminalNo", TerminalNo + "");
		if (Utils.isNotEmpty(TerminalNo)) {
			Utils.LogShow("Main已绑定SN号", DeviceSno + "");
			Utils.LogShow("Main已绑定终端号", TerminalNo + "");
		} else {
			Utils.LogShow("Main已绑定终端号、SN", "为空");
		}
		// NFC terminals (type 60) count as bound with only a terminal number, while other types
		// need both a terminal number and a device serial. Example: terminal number set, serial
		// empty gives true for type 60 and false for type 40.
		if (DeviceParams.DeviceType == 60) {
			// nfc 类型 返回已绑定终端 即已绑定
			Utils.LogShow("选择NFC", "已绑定NFC" + Utils.isNotEmpty(TerminalNo));
			return Utils.isNotEmpty(TerminalNo);// 返回已绑定终端号
		}

		// The pair is copied into MerchantEntity only when both values are present; a partial
		// binding leaves MerchantEntity unchanged.
		if (Utils.isNotEmpty(TerminalNo) && Utils.isNotEmpty(DeviceSno)) {
			MerchantEntity.setBindTermNo(TerminalNo);
			MerchantEntity.setBindSno(DeviceSno);
		}
		return Utils.isNotEmpty(TerminalNo) && Utils.isNotEmpty(DeviceSno);// 已绑定
	}

	// / 拦截物理返回键,并显示提示框
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Both the down and up events of the back key return true, so the default back handling
		// never runs. The dialog opens only on the first down event, not on key repeat.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 当返回键按下时，显示退出提示框
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				showExitDialog("系统提示", "退出应用？");
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 显示消息提示框
	 * 
	 * @param title
	 *            标题信息
	 * @param message
	 *            提示信息
	 */
	public void showExitDialog(String title, String message) {
		// A new dialog is built on each call and kept in tipsDialog so onClick can dismiss it.
		// This activity receives its button clicks.
		tipsDialog = new TipsDiaolg(this);
		tipsDialog.builder().setCancelable(false);
		tipsDialog.setBtOnclickListener(this);
		tipsDialog.setTitleText(title);
		tipsDialog.setContentText(message);
		tipsDialog.setViewVisiable(0, 1, 0, 1);
		tipsDialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Confirm clears the stored terminal number list, sets the terminal number from that list,
		// then finishes with a fade.
		case R.id.tipsBtConfirm:
			if (null != tipsDialog) {// 如果对话框对象非空，则关闭对话框
				tipsDialog.dismiss();
			}
			// 关闭app的同时清空视屏终端号列表
			MerchantEntity.setTermNoList("");
			MerchantEntity.setTermNo(MerchantEntity.getTermNoList());
			// 关闭activity
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		// Cancel only closes the dialog, and the activity stays open.
		case R.id.tipsBtCancel:
			if (null != tipsDialog) {// 如果对话框对象非空，则关闭对话框
				tipsDialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/** 登录校验，始终通过 */
	public boolean cheklogin() {
		return true;
	}
}
