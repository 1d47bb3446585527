/*
 * Main menu screen with a grid of tiles, each opening a feature screen; most tiles lead to
 * BuildingActivity. It overrides the setup hooks of MyBaseActivity: initUI finds the views,
 * registerEvent attaches this activity as their listener, and initParams sets the context used for
 * the login intent. The activity is also the listener for the exit dialog's buttons, so a single
 * onClick routes both tile taps and dialog presses by view id. The back key never closes the
 * screen directly; it opens a confirm dialog, and only its confirm button clears the terminal
 * numbers and finishes.
 */
package com.evdeto.jlpay.rechange;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.BuildingActivity;
import com.evdeto.jlpay.MyBaseActivity;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.merchantmanager.MerchantInfoActivity;
import com.evdeto.jlpay.merchantmanager.MerchantmannagerActivity;
import com.evdeto.jlpay.merchantmanager.helpabout.HelpAboutActivity;
import com.evdeto.jlpay.merchantmanager.trade.TradeManagerActivity;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.login.LoginActivity;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

/**
 * 菜单界面
 * 
 */
public class MenuActivity extends MyBaseActivity {
	/**
	 * One clickable layout per menu tile. All of them are registered in registerEvent and disabled
	 * together by forbiden.
	 */
	private LinearLayout menu_scan_img, menu_pay_img, menu_qrcode_img, menu_creditcard_auth_img, menu_creditcard_apply_img,
			menu_loan_apply_img, menu_wxpay_img, menu_alipay_img, menu_phone_replenishing_img, menu_mcht_market_img,
			menu_trade_detail_img, menu_user_center_img, menu_help_about_img, menu_add_img, menu_setting_img;
	private ImageView menuTitle_img ;
	private TextView menuTitle_exit ;
	/**
	 * Shared by every branch of onClick and reset to null at the start of each click.
	 */
	private Intent intent;

	// 提示框
	private TipsDiaolg tipsDialog = null;
	/**
	 * Set in initParams and used only as the context for the login intent.
	 */
	private Context mContext;

	/**
	 * Because it takes no Bundle, this overrides a MyBaseActivity hook rather than
	 * Activity.onCreate(Bundle). It sets the layout and adds this activity to MyApplication's
	 * list.
	 */
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_menu);
		// 向Activity堆栈中加入当前activity。
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void initUI() {
		// 引入相应的控件。
		menu_scan_img = (LinearLayout) findViewById(R.id.menu_scan_img);
		menu_pay_img = (LinearLayout) findViewById(R.id.menu_pay_img);
		menu_qrcode_img = (LinearLayout) findViewById(R.id.menu_qrcode_img);
		menu_creditcard_auth_img = (LinearLayout) findViewById(R.id.menu_creditcard_auth_img);
		menu_creditcard_apply_img = (LinearLayout) findViewById(R.id.menu_creditcard_apply_img);
		menu_loan_apply_img = (LinearLayout) findViewById(R.id.menu_loan_apply_img);
		menu_wxpay_img = (LinearLayout) findViewById(R.id.menu_wxpay_img);
		menu_alipay_img = (LinearLayout) findViewById(R.id.menu_alipay_img);
		menu_phone_replenishing_img = (LinearLayout) findViewById(R.id.menu_phone_replenishing_img);
		menu_mcht_market_img = (LinearLayout) findViewById(R.id.menu_mcht_market_img);
		menu_setting_img = (LinearLayout) findViewById(R.id.menu_setting_img);
		menu_trade_detail_img = (LinearLayout) findViewById(R.id.menu_trade_detail_img);
		menu_user_center_img = (LinearLayout) findViewById(R.id.menu_user_center_img);
		menu_help_about_img = (LinearLayout) findViewById(R.id.menu_help_about_img);
		menu_add_img = (LinearLayout) findViewById(R.id.menu_add_img);
		menuTitle_img = (ImageView) findViewById(R.id.menuTitle_img);
		menuTitle_exit = (TextView) findViewById(R.id.menuTitle_exit);
		// The exit text is hidden here, but registerEvent still attaches the listener and onClick
		// still routes it to MerchantmannagerActivity.
		menuTitle_exit.setVisibility(View.GONE);
	}

	/**
	 * Must run after initUI, because every field used here stays null until findViewById has
	 * filled it.
	 */
	@Override
	public void registerEvent() {
		// 注册监听事件。
		menu_scan_img.setOnClickListener(this);
		menu_pay_img.setOnClickListener(this);
		menu_qrcode_img.setOnClickListener(this);
		menu_creditcard_auth_img.setOnClickListener(this);
		menu_creditcard_apply_img.setOnClickListener(this);
		menu_loan_apply_img.setOnClickListener(this);
		menu_wxpay_img.setOnClickListener(this);
		menu_alipay_img.setOnClickListener(this);
		menu_phone_replenishing_img.setOnClickListener(this);
		menu_mcht_market_img.setOnClickListener(this);
		menu_trade_detail_img.setOnClickListener(this);
		menu_user_center_img.setOnClickListener(this);
		menu_help_about_img.setOnClickListener(this);
		menu_add_img.setOnClickListener(this);
		menuTitle_img.setOnClickListener(this);
		menu_setting_img.setOnClickListener(this);
		menuTitle_exit.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		mContext = this;
	}

	@Override
	public void callFunc() {

	}
	
	/**
	 * Passes each of the 17 listened views to Utils.disabledView with 1000, so the tiles, the
	 * title image and the exit text are all treated alike on any click.
	 */
	private void forbiden(){
		Utils.disabledView(menu_scan_img,1000);
		Utils.disabledView(menu_pay_img,1000);
		Utils.disabledView(menu_qrcode_img,1000);
		Utils.disabledView(menu_creditcard_auth_img,1000);
		Utils.disabledView(menu_creditcard_apply_img,1000);
		Utils.disabledView(menu_loan_apply_img,1000);
		Utils.disabledView(menu_wxpay_img,1000);
		Utils.disabledView(menu_alipay_img,1000);
		Utils.disabledView(menu_phone_replenishing_img,1000);
		Utils.disabledView(menu_mcht_market_img,1000);
		Utils.disabledView(menu_trade_detail_img,1000);
		Utils.disabledView(menu_user_center_img,1000);
		Utils.disabledView(menu_help_about_img,1000);
		Utils.disabledView(menu_add_img,1000);
		Utils.disabledView(menuTitle_img,1000);
		Utils.disabledView(menu_setting_img,1000);
		Utils.disabledView(menuTitle_exit,1000);
	}

	/**
	 * Every click runs forbiden first, including the dialog's confirm and cancel buttons, and then
	 * picks a target by view id. Only tipsBtConfirm and menuTitle_img do more than open a screen.
	 */
	@Override
	public void onClick(View v) {
		
		  forbiden();
		
		intent = null;
		switch (v.getId()) {
		case R.id.menu_scan_img:// 扫码
			intent = new Intent(this, BuildingActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_pay_img:// 收款（交易）界面
			intent = new Intent(this, MerchantCollectionActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_qrcode_img:// 二维码
			intent = new Intent(this, BuildingActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_creditcard_auth_img:// 信用卡授权
			intent = new Intent(this, BuildingActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_creditcard_apply_img:// 信用卡申请
			intent = new Intent(this, BuildingActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_loan_apply_img:// 贷款申请
			intent = new Intent(this, BuildingActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_wxpay_img:// 微信支付
			intent = new Intent(this, BuildingActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_alipay_img:// 支付宝支付
			intent = new Intent(this, BuildingActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_phone_replenishing_img:// 话费充值
			intent = new Intent(this, BuildingActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_mcht_market_img:// 商城
			intent = new Intent(this, BuildingActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_setting_img:// 设置
			intent = new Intent(this, MerchantmannagerActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_trade_detail_img:// 交易明细
			intent = new Intent(this, TradeManagerActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_user_center_img:// 用户中心
			intent = new Intent(this, MerchantInfoActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_help_about_img:// 帮助中心
			intent = new Intent(this, HelpAboutActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menu_add_img:// 更多菜单（敬请期待）
			intent = new Intent(this, BuildingActivity.class);
			Utils.startActivity(this, intent);
			break;
		case R.id.menuTitle_exit:
			intent = new Intent(this, MerchantmannagerActivity.class);
			Utils.startActivity(this, intent);
			break;
		// tipsBtConfirm and tipsBtCancel belong to the TipsDiaolg views. Their clicks reach this
		// method because showExitDialog registers this activity as the dialog's button listener.
		case R.id.tipsBtConfirm:
			if (tipsDialog != null) {
				tipsDialog.dismiss();
			}
			MerchantEntity.setTermNoList("");
			// Sets TermNoList to an empty string and copies that same value into TermNo, so both
			// are emptied before the menu finishes with a fade.
			MerchantEntity.setTermNo(MerchantEntity.getTermNoList());
			finish();
			overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			break;
		case R.id.tipsBtCancel:	
			if (tipsDialog != null) {
				tipsDialog.dismiss();
			}
			break;
		case R.id.menuTitle_img:
			
			//点击标题图片，回到登录界面并关闭其余界面
			intent = new Intent(mContext, LoginActivity.class);
			// The login screen is requested while this activity is still running, before
			// MyApplication.exit is called.
			Utils.startActivity(this, intent);
			MyApplication.getInstance().exit();
			break;

		default:
			break;
		}

	}

	/**
	 * 重新分发KEYDOWN事件，需要添加返回键不起作用的话，就在改里面加一个判断
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Both the down and up events of the back key return true, so the superclass never
		// receives them. Only a down event with repeat count 0 opens the dialog, so holding the
		// key does not reopen it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				showExitDialog("系统提示","退出应用？");
			}

			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	/**
	 * Creates the dialog on the first call only and reuses it afterwards. The builder setup,
	 * non-cancelable flag, button listener, content text and view visibility are applied just that
	 * once.
	 */
	public void showExitDialog(String type , String exit){
		if(tipsDialog == null){
			tipsDialog = new TipsDiaolg(this);
			tipsDialog.builder().setCancelable(false);
			tipsDialog.setBtOnclickListener(this);
			tipsDialog.setContentText(exit);
			tipsDialog.setViewVisiable(0, 1, 0, 1);
		}
		// Only the title is refreshed on later calls, so a different exit string passed afterwards
		// keeps showing the first content text.
		tipsDialog.setTitleText(type);
		tipsDialog.show();
	}
	
}
