/*
 * Binds a card reader to one of the current merchant's terminal numbers. Tapping a reader type
 * starts that SDK's search. The first device found stops the search and is connected, and its
 * serial number reaches myHandler as MSG_SN, which leads to the terminal choice and saveBind. The
 * reader callbacks only post messages through Utils.HandlerMessage; myHandler does the view
 * updates. isBinding blocks a second search until MSG_FAIL or saveBind clears it, and isFound
 * makes sure only the first device found is used.
 */
package com.evdeto.jlpay.merchantmanager.bindtools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jlpay.sdk.ld.LDBindDeviceUtils;
import com.evdeto.jlpay.view.ToastManager;
import com.evdeto.jltpay.R;
import com.evdeto.jltpay.utils.MyApplication;
import com.evdeto.jltpay.utils.Utils;
import com.landicorp.android.mpos.reader.LandiMPos;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.inter.CDCSwiperController;
import com.zaldalia.p27.lib.inter.DCSwiperControllerListener;

import java.util.List;
import java.util.Map;

/**
 * 绑定设备：选择刷卡器类型，经该类型的SDK搜索、连接刷卡器并读取SN，
 * 连同终端号存入 applicationData（DeviceType、DeviceMac、DeviceSno、TerminalNo），供刷卡交易使用
 */
public class BindDeviceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		DCSwiperControllerListener, CommunicationManagerBase.DeviceSearchListener {

	/** 显示状态 */
	private static final int MSG_STATE = 1;
	/** 失败：显示并提示，可重新选择 */
	private static final int MSG_FAIL = 2;
	/** 已读取SN */
	private static final int MSG_SN = 64;

	private ImageView back;
	private TextView title_tv, state_tv;
	private ListView type_lv;
	private Context mContext;
	private int[] deviceTypes;
	private int deviceType;
	/**
	 * deviceMac holds whatever identifier the SDK reports for the found device; both fields are
	 * reset to null at the start of each attempt.
	 */
	private String deviceMac, deviceSno;
	/**
	 * True from a type tap until MSG_FAIL or saveBind; while it is set, further taps are refused.
	 */
	private boolean isBinding = false;
	/**
	 * Set by the first discovery so later callbacks from the same search are ignored; the
	 * end-of-search callbacks read it to tell whether anything was found.
	 */
	private boolean isFound = false;
	private CDCSwiperController m_dcswiperController = null;
	private LandiMPos reader = null;
	private Message msg = null;

	private final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_STATE:
				state_tv.setText((String) message.obj);
				break;
			case MSG_FAIL:
				isBinding = false;
				state_tv.setText((String) message.obj);
				ToastManager.show(mContext, (String) message.obj);
				break;
			case MSG_SN:
				// Type 40 delivers an MPosDeviceInfo and type 30 delivers the KSN String; the cast
				// must match deviceType, or it throws ClassCastException.
				if (deviceType == 40) {
					deviceSno = ((MPosDeviceInfo) message.obj).deviceSN;
				} else {
					deviceSno = (String) message.obj;
				}
				Utils.LogShow("绑定设备SN", deviceSno);
				// The terminal choice runs here on the main thread because it may show a dialog.
				selectTerminal();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_binddevice);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		// These values line up with the R.array.binddevice_types labels by position, so the two
		// arrays must keep the same order and length.
		deviceTypes = getResources().getIntArray(R.array.binddevice_type_values);
		back = (ImageView) findViewById(R.id.titlelayout_back);
		title_tv = (TextView) findViewById(R.id.titlelayout_title);
		state_tv = (TextView) findViewById(R.id.binddevice_state_tv);
		type_lv = (ListView) findViewById(R.id.binddevice_type_lv);
		title_tv.setText(R.string.binddevice_title);
		type_lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.binddevice_types)));
		back.setOnClickListener(this);
		type_lv.setOnItemClickListener(this);
		showBindState();
	}

	/** 显示当前已绑定的终端 */
	private void showBindState() {
		SharedPreferences sharep = getSharedPreferences("applicationData", MODE_PRIVATE);
		// Reads the keys that saveBind writes; an empty TerminalNo is shown as unbound.
		String terminalNo = sharep.getString("TerminalNo", "");
		if (Utils.isNotEmpty(terminalNo)) {
			state_tv.setText(getString(R.string.binddevice_bound, terminalNo, sharep.getString("DeviceSno", "")));
		} else {
			state_tv.setText(R.string.binddevice_unbound);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isBinding) {
			ToastManager.show(mContext, "正在绑定设备，请稍候");
			return;
		}
		// Checked before any search, so no reader is connected when there is no terminal to bind
		// it to; selectTerminal relies on this array being non-empty.
		String[] termNo = MerchantEntity.getTermNo();
		if (termNo == null || termNo.length == 0) {
			ToastManager.show(mContext, "当前商户暂无可绑定的终端号");
			return;
		}
		isBinding = true;
		isFound = false;
		deviceType = deviceTypes[position];
		// Cleared for each attempt, so an earlier failed try cannot carry its MAC or serial number
		// into this bind.
		deviceMac = null;
		deviceSno = null;
		state_tv.setText("正在搜索设备...");
		switch (deviceType) {
		case 30:
			if (m_dcswiperController == null) {
				m_dcswiperController = new CDCSwiperController(mContext, this);
			}
			// Results of this scan arrive in onDeviceListRefresh, and its end in
			// onDeviceScanStopped.
			m_dcswiperController.startScan(null, 20L);
			break;
		case 40:
			reader = LandiMPos.getInstance(getApplicationContext());
			// Searches for up to 60,000 ms; finds arrive in discoverOneDevice, and
			// discoverComplete marks the end.
			reader.startSearchDev(this, false, true, 60 * 1000L);
			break;
		default:
			break;
		}
	}

	/** 选择要绑定的终端号：只有一个时直接绑定 */
	private void selectTerminal() {
		final String[] termNo = MerchantEntity.getTermNo();
		// Example: {"A"} binds at once, while {"A","B"} opens a list that cannot be cancelled, so
		// the user must pick one.
		if (termNo.length == 1) {
			saveBind(termNo[0]);
			return;
		}
		new AlertDialog.Builder(this).setTitle(R.string.binddevice_select_terminal).setCancelable(false)
				.setItems(termNo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveBind(termNo[which]);
					}
				}).show();
	}

	private void saveBind(String terminalNo) {
		SharedPreferences.Editor editor = getSharedPreferences("applicationData", MODE_PRIVATE).edit();
		editor.putInt("DeviceType", deviceType);
		editor.putString("DeviceMac", deviceMac);
		editor.putString("DeviceSno", deviceSno);
		editor.putString("TerminalNo", terminalNo);
		// commit writes synchronously, so the values are stored before the activity finishes and
		// the caller receives RESULT_OK.
		editor.commit();
		Utils.LogShow("绑定设备", "类型" + deviceType + " MAC " + deviceMac + " SN " + deviceSno + " 终端号 " + terminalNo);
		isBinding = false;
		ToastManager.show(mContext, "绑定成功");
		setResult(RESULT_OK);
		closeActivity();
	}

	/* ---------------- DeviceType 30 ---------------- */

	@Override
	public void onDeviceListRefresh(List<DcBleDevice> deviceList) {
		// Only the first non-empty list counts; later refreshes during the same scan stop here.
		if (isFound || deviceList.isEmpty()) {
			return;
		}
		isFound = true;
		// Takes the first device in the list and offers no choice when several readers are in
		// range.
		deviceMac = deviceList.get(0).getAddress();
		m_dcswiperController.stopScan();
		Utils.HandlerMessage(msg, MSG_STATE, "正在连接设备 " + deviceMac, myHandler);
		// connectDevice runs on a new thread instead of inside this callback; its outcome comes
		// back through onDeviceConnected or onDeviceConnectedFailed.
		new Thread() {
			@Override
			public void run() {
				m_dcswiperController.connectDevice(deviceMac, 20L);
			}
		}.start();
	}

	@Override
	public void onDeviceScanStopped() {
		// A scan that ends without a device reports MSG_FAIL, which clears isBinding so the user
		// can try again.
		if (!isFound) {
			Utils.HandlerMessage(msg, MSG_FAIL, "未找到设备，请打开刷卡器后重试", myHandler);
		}
	}

	@Override
	public void onDeviceConnected() {
		Utils.HandlerMessage(msg, MSG_STATE, "连接成功，正在获取SN号...", myHandler);
		new Thread() {
			@Override
			public void run() {
				m_dcswiperController.getDeviceInfo();
			}
		}.start();
	}

	@Override
	public void onReturnDeviceInfo(Map<String, String> deviceInfo) {
		// The map's KSN entry is used as the device serial number.
		Utils.HandlerMessage(msg, MSG_SN, deviceInfo.get("KSN"), myHandler);
	}

	@Override
	public void onDeviceConnectedFailed() {
		Utils.HandlerMessage(msg, MSG_FAIL, "连接设备失败，请重试", myHandler);
	}

	@Override
	public void onWaitingForDevice() {
		// Also treated as a failure, which ends this attempt.
		Utils.HandlerMessage(msg, MSG_FAIL, "设备未连接，请重试", myHandler);
	}

	@Override
	public void onError(int errorCode) {
		// Any SDK error code ends the attempt and is shown to the user.
		Utils.HandlerMessage(msg, MSG_FAIL, "设备错误[" + errorCode + "]", myHandler);
	}

	@Override
	public void onDeviceScanning() {
	}

	@Override
	public void onDeviceDisconnected() {
	}

	@Override
	public void onWaitingForCardSwipe() {
	}

	@Override
	public void onReturnCardInfo(Map<String, String> cardInfo) {
	}

	@Override
	public void onNeedInsertICCard() {
	}

	@Override
	public void onTimeout() {
	}

	/* ---------------- DeviceType 40 ---------------- */

	@Override
	public void discoverOneDevice(DeviceInfo deviceInfo) {
		// Ignores later finds and any device with no identifier.
		if (isFound || deviceInfo == null || deviceInfo.getIdentifier() == null) {
			return;
		}
		isFound = true;
		deviceMac = deviceInfo.getIdentifier();
		reader.stopSearchDev();
		Utils.HandlerMessage(msg, MSG_STATE, "正在连接设备 " + deviceMac, myHandler);
		// Opening the device and reading its serial are handed to LDBindDeviceUtils with this
		// handler; myHandler expects an MSG_SN whose obj is an MPosDeviceInfo for this type.
		LDBindDeviceUtils.openDevice(reader, deviceInfo, msg, myHandler);
	}

	@Override
	public void discoverComplete() {
		// Reports failure only when discoverOneDevice accepted nothing, which clears isBinding.
		if (!isFound) {
			Utils.HandlerMessage(msg, MSG_FAIL, "未找到设备，请打开刷卡器后重试", myHandler);
		}
	}

	/* ---------------- 关闭 ---------------- */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlelayout_back:
			closeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void closeActivity() {
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}

	@Override
	protected void onDestroy() {
		// 断开刷卡器
		if (m_dcswiperController != null) {
			// Releases the type 30 controller and drops the reference to it.
			m_dcswiperController.resetSwiperController();
			m_dcswiperController = null;
		}
		if (reader != null) {
			// Closes the type 40 reader; the listener only logs a successful close.
			reader.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
				@Override
				public void closeSucc() {
					Utils.LogShow("LD", "断开设备连接");
				}
			});
		}
		// super.onDestroy runs last, after both readers have been released.
		super.onDestroy();
	}
}
