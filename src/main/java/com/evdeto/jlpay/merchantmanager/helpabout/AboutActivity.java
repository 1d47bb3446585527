/*
 * About page showing the app's version name from PackageManager, plus contact and website rows.
 * Each row opens a TipsDiaolg and records in typeMode which row was clicked. Confirming the dialog
 * runs DoAction, which places a phone call or opens the website in a browser according to
 * typeMode. When TradeTpyeEntity.AppType is 2, the title reads "管理" and the back button and both
 * rows are hidden. The back button and the back key both finish with a right-slide animation.
 */
package com.evdeto.jlpay.merchantmanager.helpabout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.oapp.TradeTpyeEntity;
import com.evdeto.jlpay.view.TipsDiaolg;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

public class AboutActivity extends Activity implements View.OnClickListener
{
	private Context mContext;
	private ImageView back = null;
	private LinearLayout contact = null;
	private LinearLayout site = null;
	private LinearLayout home = null;
	private TextView version;
	private String curVersionName = null;
	private TextView title_tv;
	/**
	 * 0 means no action, 1 means call, 2 means open the site. It is set in onClick right after the
	 * dialog is shown, and the confirm click arrives later, so DoAction sees the new value.
	 */
	private int typeMode = 0;
	/**
	 * Replaced on every showTipsDialog call. The tipsBtCancel and tipsBtConfirm clicks reach
	 * onClick through the listener registered on this dialog.
	 */
	private TipsDiaolg tipsDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		this.setContentView(R.layout.activity_about);
		MyApplication.getInstance().addHomeActivity(this);
		mContext = this;
		// getCurrentVersion runs first so curVersionName is ready when initView fills the version
		// label. An exception from either call is only printed, which can leave the view partly
		// set up.
		try
		{
			getCurrentVersion();
			initView();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// 初始化界面
	public void initView()
	{
		back = (ImageView) findViewById(R.id.titlelayout_back);
		contact = (LinearLayout) findViewById(R.id.contact_way);
		site = (LinearLayout) findViewById(R.id.official_site);
		version = (TextView) findViewById(R.id.version);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);

		if (TradeTpyeEntity.AppType == 2) {
			title_tv.setText("管理");
			back.setVisibility(View.GONE);
		}
		else
			title_tv.setText("关于我们");

		// curVersionName stays null if the package lookup failed.
		Utils.setText(version, curVersionName); //显示版本号

		back.setOnClickListener(this);
		contact.setOnClickListener(this);
		site.setOnClickListener(this);

		if (TradeTpyeEntity.AppType == 2) {
			site.setVisibility(View.GONE);
			contact.setVisibility(View.GONE);
		}
		else {
			site.setVisibility(View.VISIBLE);
			contact.setVisibility(View.VISIBLE);
		}

	}
	// 获取当前版本
	private void getCurrentVersion() 
	{
		
		try 
		{
			// Flags of 0 ask only for basic package info, which is enough to get versionName.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			curVersionName = info.versionName;
			Utils.LogShow("curVersionName:", curVersionName);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace(System.err);
		}
	}
	
	public void showTipsDialog(String title,String contentText)
	{
		tipsDialog = new TipsDiaolg(this);
		tipsDialog.builder().setCancelable(false);
		tipsDialog.setBtOnclickListener(this);
		tipsDialog.setTitleText(title);
		tipsDialog.setContentText(contentText);
		tipsDialog.setViewVisiable(0, 1, 0,
				1);
		tipsDialog.setBtVisiable(1, 1);
		tipsDialog.show();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 返回
		case R.id.titlelayout_back:
			finish();
			this.overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
			break;
		case R.id.contact_way: // 联系我们
			showTipsDialog("咨询", "400-5550100");
			// The mode is recorded only after the dialog is shown. This works because DoAction
			// runs only on a later confirm click.
			typeMode = 1;
			break;
		case R.id.official_site: // 官方网站
			showTipsDialog("访问", "www.payment.example");
			typeMode = 2;
			break;
		case R.id.tipsBtCancel:
			tipsDialog.dismiss();
			break;
		case R.id.tipsBtConfirm:
			// The dialog is dismissed before DoAction launches the call or the browser.
			tipsDialog.dismiss();
			DoAction();
			break;
		default:
			break;
		}

	}

	// 执行弹出框的事件
	public void DoAction()
	{
		// ACTION_CALL places the call straight away instead of opening the dialer, so it needs the
		// CALL_PHONE permission. Any typeMode other than 1 or 2 does nothing.
		if (typeMode == 1) // 联系我们
		{
			// 定义拨打电话的操作
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ "4005550100"));
			startActivity(intent);
		} else if (typeMode == 2) // 官方网站
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse("http://www.payment.example/");
			intent.setData(content_url);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 handles only the first press, so auto-repeats from holding the key
		// are ignored. Returning true skips the default back handling, so the custom right-slide
		// animation is used.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) {
			finish();
			this.overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in);
			return true; //拦截事件传递,从而屏蔽back键。
		}
		return super.onKeyDown(keyCode, event);
	}

}
