/*
 * Queries the merchant's registration details from the server each time the screen resumes, and
 * shows them. mchtInfoQueryRequest sends a signed JSON query through a TcpRequest. The reply comes
 * back as an EventBus event to onEvent, which parses it into mchtInforEntity and posts message 1
 * to the handler. On the main thread, initParams then copies the fields into the String fields and
 * into shared RegisterUserInfo state, and showDataToView fills the views. EventBus registration is
 * held only between onStart and onStop, so replies that arrive while the screen is stopped are not
 * handled here.
 */
package com.evdeto.jlpay.merchantmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeto.jlpay.device.TcpRequest;
import com.evdeto.jlpay.entity.FinalConstant;
import com.evdeto.jlpay.entity.MchtInforEntity;
import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.entity.RegisterUserInfo;
import com.evdeto.jlpay.iso8583.iso8583package.ISOPackage;
import com.evdeto.jlpay.net.json.api.MchtInfoQueryEntity;
import com.evdeto.jlpay.oapp.TradeTpyeEntity;
import com.evdeto.jlpay.register.RegisterActivity;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.login.LoginActivity;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户基本信息
 * 
 */
public class MerchantInfoActivity extends Activity implements
		android.view.View.OnClickListener {

	private TextView registerbankNo_tv, accountName_tv, mchtName_tv,
			mchtNo_tv;
	private TextView registerbankName_tv, registerEmail_tv, registerphone_tv,
			registerAare_tv, auditingState_tv;
	private ImageView merchtinfo_back;
	private Button exitaccount;
	private LinearLayout mchtinforResubmit;
	/**
	 * Per-screen copies of the queried values, set by initParams and read only by showDataToView.
	 */
	private String phone, bankName, bankNo, area, auditingState, Email,
			mchtName, mcthNo, accountName;
	private Context mContext = null;
	private TcpRequest tcpRequest = null;
	/**
	 * Filled only by a successful onEvent, and read afterwards by initParams, showDataToView and
	 * the resubmit click; it stays null until the first good reply arrives.
	 */
	MchtInforEntity mchtInforEntity;

	/**
	 * Created when the activity is constructed, so its messages run on the main thread no matter
	 * which thread delivered the EventBus reply; message 1 is the only case handled.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// initParams must run first: showDataToView reads the String fields that it sets.
				initParams();
				showDataToView();
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_info);
		try {
			mContext = MerchantInfoActivity.this;
			MyApplication.getInstance().addActivity(MerchantInfoActivity.this);
			MyApplication.getInstance().addHomeActivity(
					MerchantInfoActivity.this);
			// registerEvent depends on the views that initUI found; if a view is missing, the
			// resulting exception is caught here and the screen shows without click handlers.
			initUI();
			registerEvent();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onStart() {
		super.onStart();
		// The guard stops a second registration if onStart runs again while the activity is still
		// registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

	}

	protected void onStop() {
		super.onStop();
		if (EventBus.getDefault().isRegistered(this)) {
			// 以订阅方式提交时，需要反注册
			EventBus.getDefault().unregister(this);
		}

	}

	@Override
	protected void onResume() {
		// onResume always follows onStart, so the subscriber is already registered before the
		// request goes out and the reply cannot be missed while visible; each resume sends a new
		// query.
		mchtInfoQueryRequest();
		super.onResume();
	}

	/**
	 * 商户信息查询
	 * */
	private void mchtInfoQueryRequest() {
		try {
			// 创建ISO8583对象,主要是转义流水号
			new ISOPackage(-1);
			// 设置消息类型
			TcpRequest.messtype = 0;
			// 设置子线程
			tcpRequest = null;
			// A fresh TcpRequest replaces the previous one on every call; this is the object whose
			// reply reaches onEvent.
			tcpRequest = new TcpRequest(FinalConstant.QUERYMCHTINFO, 80);
			// 组装MD5加密
			String entry = entryp(MerchantEntity.getMchtNo());
			// 设置json数据
			String message = new MchtInfoQueryEntity(
					MerchantEntity.getMchtNo(), entry).getMessage().toString();
			// 发送数据
			tcpRequest.request(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("static-access")
	public void onEvent(TcpRequest.TcpRequestMessage event)
			throws JSONException {
		// Code 1 means the transport succeeded; any other code shows the network-error toast, and
		// a reply with code 1 but a JSON code other than "0" shows the query-failure toast.
		if (event.getCode() == 1) {
			/** 获取成功后返回的消息 **/
			Utils.LogShow("msg:", new String(event.getTcpRequestMessage()));
			/** 然后把消息转成json格式 **/
			JSONObject jsonObject = event.getTcpRequestJosnMessage();
			// code为0表示查询成功
			if (jsonObject.get("code").toString().equals("0")) {
				// JSONObject.get throws JSONException for any missing key, so a reply that lacks
				// even one of these fields leaves onEvent part-way, and no message reaches the
				// handler.
				mchtInforEntity = new MchtInforEntity();
				// 商户号
				mchtInforEntity.setMchtNo(jsonObject.get("mchtNo").toString());
				// 商户名称
				mchtInforEntity.setMchtNm(jsonObject.get("mchtNm").toString());
				// 邮箱
				mchtInforEntity.setCommEmail(jsonObject.get("commEmail")
						.toString());
				// 商户状态
				mchtInforEntity.setMchtStatus(jsonObject.get("mchtStatus")
						.toString());
				// 商户终端号
				mchtInforEntity.setTermNoList(jsonObject.get("TermNoList")
						.toString());
				// 终端号数量
				mchtInforEntity.setTermCount(jsonObject.get("termCount")
						.toString());
				// 交易类型
				mchtInforEntity.setAllowType(jsonObject.get("allowType")
						.toString());
				// 用户名称
				mchtInforEntity.setUserName(jsonObject.get("userName")
						.toString());
				// 证件号码
				mchtInforEntity.setIdentifyNo(jsonObject.get("identifyNo")
						.toString());
				// 电话号码
				mchtInforEntity.setTelNo(jsonObject.get("telNo").toString());
				// 开户银行
				mchtInforEntity.setSpeSettleDs(jsonObject.get("speSettleDs")
						.toString());
				// 联行号
				mchtInforEntity
						.setOpenStlno(jsonObject.get("openStlno").toString());
				// 结算账户
				mchtInforEntity
						.setSettleAcct(jsonObject.get("settleAcct").toString());
				// 结算户名
				mchtInforEntity.setSettleAcctNm(jsonObject.get("settleAcctNm")
						.toString());
				// 地区号
				mchtInforEntity.setAreaNo(jsonObject.get("areaNo").toString());
				// 所属代理的代理编号
				mchtInforEntity.setAgeUserName(jsonObject.get("ageUserName")
						.toString());
				// 通讯地址
				mchtInforEntity.setAddr(jsonObject.get("addr").toString());
				Message m = new Message();
				m.what = 1;
				// The parsed data is handed to the main thread through the handler rather than
				// touching views from the event thread.
				handler.sendMessage(m);
			} else {
				// Toasts are wrapped in runOnUiThread for the same reason, since this method may
				// not run on the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						ToastManager.show(mContext, "查询失败，请稍后再试");
					}

				});
			}
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					ToastManager.show(mContext, "网络异常，请稍后再试");
				}

			});
		}
	}

	/**
	 * 使用MD5生成签名
	 * */
	private String entryp(String mchtInf) {
		String result = null;
		try {
			// The signature input has the form "mchtInf=<merchant number>&key=<sign key>", and it
			// is hashed with Utils.getMD5Encrypt; if hashing throws, null is returned and sent as
			// the signature.
			String entryString = "mchtInf=" + mchtInf + "&" + "key="
					+ "YOUR_SIGN_KEY";
			result = Utils.getMD5Encrypt(entryString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void initUI() {
		try {
			registerbankNo_tv = (TextView) findViewById(R.id.registerbankNo_tv);
			accountName_tv = (TextView) findViewById(R.id.accountName_tv);
			registerbankName_tv = (TextView) findViewById(R.id.registerbankName_tv);
			registerEmail_tv = (TextView) findViewById(R.id.registerEmail_tv);
			registerphone_tv = (TextView) findViewById(R.id.registerphone_tv);
			registerAare_tv = (TextView) findViewById(R.id.registerAare_tv);
			auditingState_tv = (TextView) findViewById(R.id.auditingState_tv);
			merchtinfo_back = (ImageView) findViewById(R.id.merchtinfo_back);
			mchtName_tv = (TextView) findViewById(R.id.mchtName_tv);
			mchtNo_tv = (TextView) findViewById(R.id.mchtNo_tv);
			exitaccount = (Button) findViewById(R.id.exitaccount);
			mchtName_tv = (TextView) findViewById(R.id.mchtName_tv);
			registerphone_tv = (TextView) findViewById(R.id.registerphone_tv);
			// This lookup must succeed before registerEvent runs, or setOnClickListener throws.
			mchtinforResubmit = (LinearLayout) findViewById(R.id.mchtinforResubmit);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 注册事件
	 * */
	private void registerEvent() {
		mchtinforResubmit.setOnClickListener(this);
		exitaccount.setOnClickListener(this);
		merchtinfo_back.setOnClickListener(this);
	}

	/**
	 * 显示查询后的结果
	 * */
	private void showDataToView() {
		try {
			// Only account numbers longer than 10 characters are masked. Masking keeps the first 6
			// and the last 4 characters and passes the slice between them, together with its
			// length (length minus 10), to Utils.Replace2Asterisks. For example, with 16
			// characters the slice is indices 6 to 11, and the count is 6. A null bankNo throws
			// here, and the catch skips filling every view.
			if (bankNo.length() > 10) {

				String maskedDigits = bankNo.substring(6, bankNo.length() - 4);
				bankNo = Utils.Replace2Asterisks(bankNo, maskedDigits, bankNo
						.length() - 10);
			}
			Utils.setText(registerbankNo_tv, bankNo);
			Utils.setText(registerbankName_tv, bankName);
			// **新增待审核** **修改待审核** **正常** **审核拒绝**
			if ("1".equals(mchtInforEntity.getMchtStatus()))
				auditingState = "新增待审核";
			else if ("3".equals(mchtInforEntity.getMchtStatus()))
				auditingState = "修改待审核";
			else if ("0".equals(mchtInforEntity.getMchtStatus()))
				auditingState = "正常";
			else if ("2".equals(mchtInforEntity.getMchtStatus()))
				auditingState = "审核拒绝";
			Utils.setText(auditingState_tv, auditingState);
			Utils.setText(registerEmail_tv, Email);
			Utils.setText(registerAare_tv, area);
			// When TradeTpyeEntity.AppType is 2, fixed literal texts are shown in place of the
			// queried name, number, account name and phone.
			if (TradeTpyeEntity.AppType == 2) {
				Utils.setText(mchtName_tv, "201611手刷测试1");
				Utils.setText(mchtNo_tv, "847000953993647");
				Utils.setText(accountName_tv, "13800000000");
				Utils.setText(registerphone_tv, "13800000000");
			} else {
				Utils.setText(registerphone_tv, phone);
				Utils.setText(mchtName_tv, mchtName);
				Utils.setText(mchtNo_tv, mcthNo);
				Utils.setText(accountName_tv, accountName);
			}
			/** 状态被置为固定值，重新提交入口始终隐藏 **/
			mchtInforEntity.setMchtStatus("123");
			// Both branches set GONE, so the resubmit entry is hidden whatever the status.
			if ("1".equals(mchtInforEntity.getMchtStatus())
					|| "2".equals(mchtInforEntity.getMchtStatus())) {
				mchtinforResubmit.setVisibility(View.GONE);
			} else {
				mchtinforResubmit.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化参数
	 * */
	private void initParams() {
		try {
			// A null entity means no successful parse has happened, so the screen shows an error
			// toast and closes.
			if (mchtInforEntity != null) {
				phone = mchtInforEntity.getTelNo();
				bankName = mchtInforEntity.getSpeSettleDs();
				bankNo = mchtInforEntity.getSettleAcct();
				area = mchtInforEntity.getAreaNo();
				auditingState = mchtInforEntity.getMchtStatus();
				Email = mchtInforEntity.getCommEmail();
				mchtName = mchtInforEntity.getMchtNm();
				mcthNo = mchtInforEntity.getMchtNo();
				accountName = mchtInforEntity.getUserName();
				if (Utils.isNotEmpty(auditingState)) {
					// Only status "0" is kept as "0" in the shared RegisterUserInfo.auditingState.
					// Every other status, and an empty one, becomes "801". That shared value is
					// what MerchantInfoMannagerActivity checks.
					switch (auditingState.toString()) {
					case "0":
						RegisterUserInfo.auditingState = "0";
						break;
					case "1":
						RegisterUserInfo.auditingState = "801";
						break;
					case "2":
						RegisterUserInfo.auditingState = "801";
						break;
					default:
						RegisterUserInfo.auditingState = "801";
						break;
					}
				} else {
					RegisterUserInfo.auditingState = "801";
				}

			} else {
				ToastManager.show(MerchantInfoActivity.this, "解析数据有误");
				closeActivity();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 关闭当前界面
	 * */
	private void closeActivity() {
		try {
			finish();
			// A slide-right animation is played for every exit path that uses this method: the
			// back icon, the back key, and a missing entity.
			overridePendingTransition(R.anim.push_right_out,
					R.anim.push_right_in); // 向右滑动左出左进
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.merchtinfo_back:
			closeActivity();
			break;
		case R.id.mchtinforResubmit:
			try {
				// The status checked here is whatever mchtInforEntity holds now, which
				// showDataToView overwrites after it displays the data. A null entity throws, and
				// the throw is caught with the same toast.
				if ("1".equals(mchtInforEntity.getMchtStatus())
						|| "2".equals(mchtInforEntity.getMchtStatus())) {
					Intent intent = new Intent(MerchantInfoActivity.this,
							RegisterActivity.class);
					// The register JSON is built from a copy of the entity. It is stored in the
					// static RegisterUserInfo.registerJson, where MerchantInfoMannagerActivity
					// also reads it, and it is passed as an extra with MODE set to MODIFY_INFOR.
					RegisterUserInfo.registerJson = new MchtInforEntity(
							mchtInforEntity).getMessage();
					Utils.LogShow("json", "" + RegisterUserInfo.registerJson);
					intent.putExtra("JSONSTRING", RegisterUserInfo.registerJson);
					intent.putExtra("MODE", "MODIFY_INFOR");
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					ToastManager.show(MerchantInfoActivity.this, "此审核状态无需重新申请资料");
				}
			} catch (Exception e) {
				ToastManager.show(MerchantInfoActivity.this, "此审核状态无需重新申请资料");
				e.printStackTrace();
			}
			break;
		case R.id.exitaccount:
			Intent intent = new Intent(MerchantInfoActivity.this,
					LoginActivity.class);
			// LoginActivity is started before the application-wide exit calls, so the login screen
			// is already launched when the other activities are closed; this screen then finishes
			// itself too, with a fade.
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			MyApplication.getInstance().exit();// 结束整个程序
			MyApplication.getInstance().exitHome();

			/**
			
			 * 点返登录后需要关闭当前
			 * **/
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the screen, with the slide animation; repeat events
		// and other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			closeActivity();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

}
