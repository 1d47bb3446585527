/*
 * Launch screen: shows the version name, requests camera, storage and Bluetooth permissions, and
 * fetches notices over TCP at the same time. Once permissions pass, goNewActivity waits one second
 * and then opens either the guide pager or login. The notice reply comes back through EventBus
 * into onEvent, which fills msgData and stores it in DataSession under "notice_lsit". EventBus
 * registration is held from findView until onStop.
 */
package com.evdeto.jlpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.AppInfor;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.PushMsg;
import com.evdeto.jlpay.net.json.api.NoticeEntity;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.login.LoginActivity;
import com.evdeto.jltpay.utils.DataSession;
import com.evdeto.jltpay.utils.MyPermissions;
import com.evdeto.jltpay.utils.PermissionUtils;
import com.evdeto.jltpay.utils.Utils;
import com.evdeto.jltpay.utils.boardcastutils.NotificationUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanucherActivity extends BaseActivity implements PermissionUtils.OnPermissionsPass {

	private SharedPreferences sharep;
	private SharedPreferences.Editor editor;
	private Context mContext;

	private Intent localIntent;

	private String msg;
	private int isVersionUpdated = 0; // 判断是否版本更新——1：是(原有数据无版本标示)

	private TextView version_Tv;// 版本号

	private NotificationUtils ntfUtils;
	private ArrayList<PushMsg> msgData = new ArrayList<PushMsg>();

	@Override
	public void init() {
		mContext = this;
		this.getApplicationContext();

		sharep = getSharedPreferences("applicationData", Activity.MODE_PRIVATE);
		editor = sharep.edit();
		// A missing key reads as 1, so an install without the stored flag counts as updated;
		// goNewActivity writes 2 after choosing the guide.
		isVersionUpdated = sharep.getInt("isVersionUpdated", 1);
		Utils.LogShow("isVersionUpdated", isVersionUpdated + "");
		// 查询版本名
		Utils.getCurrentVersion(mContext);
		localIntent = new Intent();
		initUI();
	}

	@Override
	public void registeredEvents() {

	}

	private void initUI() {

		version_Tv = (TextView) findViewById(R.id.lanucher_version_tv);
		version_Tv.setText("版本 " + AppInfor.curVersionName);

		try {
			// Request code 110 must match the value tested in onRequestPermissionsResult; this
			// activity is also passed as the OnPermissionsPass listener.
			PermissionUtils.checkPermissions(this, 110, this,
					MyPermissions.CAMERA, MyPermissions.READ_EXTERNAL_STORAGE,
					MyPermissions.WRITE_EXTERNAL_STORAGE, MyPermissions.BLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void goNewActivity() {
		final Timer timer = new Timer();

		// The task runs on the Timer's own thread one second later; cancel at the end stops that
		// thread after the single jump.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The guide is chosen only when the version name is exactly "1.5.0" and the flag
				// is still 1. Example: the first 1.5.0 launch reads 1, opens GuideActivity and
				// stores 2; the next launch reads 2 and opens LoginActivity.
				if ("1.5.0".equals(AppInfor.curVersionName)
						&& isVersionUpdated == 1) {// 版本变更
					localIntent.setClass(LanucherActivity.this,
							GuideActivity.class);
					editor.putInt("isVersionUpdated", 2);
					editor.commit();
				} else {
					localIntent.setClass(LanucherActivity.this,
							LoginActivity.class);
				}
				startActivity(localIntent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
				timer.cancel();
			}

		}, 1000); // 跳转间隔时间
	}

	@Override
	public void findView() {
		setContentView(R.layout.activity_lanucher);
		// Subscribed before the request, so a fast reply is not lost before onStart.
		EventBus.getDefault().register(this);
		// 消息通知
		getNotice();
	}

	public void getNotice() {
		try {
			// messtype is a static on TcpRequest, so it is set before building the request; the
			// reply is handled by onEvent.
			TcpRequest.messtype = 0;
			TcpRequest tcpRequest = new TcpRequest(FinalConstant.GETNOTICE, 80);
			NoticeEntity getNoticeEn = new NoticeEntity(
					MerchantEntity.getMchtNo());
			String bt = getNoticeEn.getMessage();
			tcpRequest.request(bt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		try {
			// EventBus rejects a second registration of the same subscriber, so this guards
			// against the registration already made in findView.
			if (!EventBus.getDefault().isRegistered(this))
			{
				EventBus.getDefault().register(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			super.onStop();
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only replies with event code 1 are read. Server code "0" turns each PushMessageInfo entry
	 * into a PushMsg. Any other server code, or an exception while msgData is still empty, stores
	 * a single placeholder with id "-404", so "notice_lsit" gets one entry instead of an empty
	 * list.
	 */
	public void onEvent(TcpRequest.TcpRequestMessage event) throws JSONException {
		try {
			if (event.getCode() == 1) {
				Utils.LogShow("消息通知response:", new String(event.getTcpRequestMessage()));
				JSONObject msgObject = event.getTcpRequestJosnMessage();
				msgData.clear();
				msg = msgObject.get("message").toString();
				if ("0".equals(msgObject.get("code").toString())) {
					JSONArray infarray = new JSONArray(msgObject.get(
							"PushMessageInfo").toString());
					for (int i = 0; i < infarray.length(); i++) {
						JSONObject vInfo = infarray.getJSONObject(i);
						PushMsg dg = new PushMsg(vInfo.getString("messageId"),
								vInfo.getString("messageType"),
								vInfo.getString("messageTitle"),
								vInfo.getString("messageText"),
								vInfo.getString("createPerson"));
						msgData.add(dg);
					}
					DataSession.Set("notice_lsit", msgData);
				} else {// 无公告
					if (msgData.size() == 0) {
						PushMsg dg = new PushMsg("-404", "提示", "暂无相关公告或通知",
								"暂无相关公告或通知", "管理员");
						msgData.add(dg);
						DataSession.Set("notice_lsit", msgData);
					}
				}
			}
		} catch (Exception e) {
			if (msgData.size() == 0) {
				PushMsg dg = new PushMsg("-404", "提示", "暂无相关公告或通知",
						"暂无相关公告或通知", "管理员");
				msgData.add(dg);
				DataSession.Set("notice_lsit", msgData);
			}
			e.printStackTrace();
		}
	}

	/** 权限申请回调方法 */
	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// If verifyPermissions accepts the results, the delayed jump is scheduled. Otherwise the
		// app settings page opens with a toast, and nothing is scheduled here.
		if (requestCode == 110) {
			if (PermissionUtils.verifyPermissions(grantResults)) {
				goNewActivity();
			} else {
				PermissionUtils.startAppSettings(mContext);// 开启设置页面
				ToastManager.show(mContext, "权限未授受，请在设置权限管理授权");
			}
		}
	}

	@Override
	public void onPermissionsPass() {
		Utils.LogShow("权限", "pass");
		goNewActivity();
	}
}
