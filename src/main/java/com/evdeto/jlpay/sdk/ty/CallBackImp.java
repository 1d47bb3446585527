/*
 * Receives callbacks from the Bluetooth reader library and forwards each one as a text message
 * with what 0 to the given Handler. A reply whose first byte is 0x40 and whose status byte is 0
 * has its payload stored in BindInfo as the serial. A successful 0x38 result then writes the
 * terminal, device and merchant details to the "applicationData" preferences. The serial therefore
 * has to arrive before that result for it to be saved.
 */
package com.evdeto.jlpay.sdk.ty;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.evdeto.jlpay.entity.MerchantEntity;
import com.evdeto.jltpay.utils.Utils;
import com.cylalix.qhjl.mposlib.BlueCommangerCallback;

import java.util.Arrays;
import java.util.Map;

/**
 * 蓝牙设备同步回调接口，回调设备底层返回的信息
 */
public class CallBackImp implements BlueCommangerCallback {

	private Handler mHandler;
	private Context mContext;

	SharedPreferences sharep;
	SharedPreferences.Editor Editor_sharep;

	public CallBackImp(Handler mHandler, Context context) {
		this.mHandler = mHandler;
		this.mContext = context;
		// One editor is created here and reused for every commit in onResult.
		sharep = mContext.getSharedPreferences("applicationData",
				Context.MODE_PRIVATE);
		Editor_sharep = sharep.edit();
	}

	@Override
	public void onSendOK() {

	}

	@Override
	public void onTimeout() {

	}

	/**
	 * 返回底层数据，依次为方法、错误码、返回值
	 */
	@Override
	public void onReceive(byte[] result) {
		// The text is the method and status bytes printed as signed decimals, then the payload in
		// hex; bytes 0x40, 0x00 give "640" followed by the rest. result needs at least two bytes
		// or indexing throws.
		mHandler.obtainMessage(0,
				"" + result[0] + result[1] + ""
						+ GPMethods.bytesToHexString(Arrays.copyOfRange(result,
								2, result.length))).sendToTarget();
		if (result[0] == (byte) 0x40) {
			if (result[1] == 0) {
				BindInfo.setDeviceSNo(GPMethods.bytesToHexString(Arrays
						.copyOfRange(result, 2, result.length)));
			} else {
				Utils.LogShow("", result[1] + "");
			}
		}
	}

	@Override
	public void onError(int i, String errMessage) {
		mHandler.obtainMessage(0, "" + errMessage)
				.sendToTarget();
	}

	@Override
	public void onReadCardData(Map map) {
		mHandler.obtainMessage(0, map.toString()).sendToTarget();
	}

	/**
	 * 1.主密钥写入结果返回 2.工作密钥写入结果返回
	 * 
	 *            设备返回的主密钥、工作密钥结果，0为成功
	 */
	@Override
	public void onResult(int method, int result) {
		// Method and result are joined in decimal, so method 0x38 with result 0 becomes "560".
		mHandler.obtainMessage(0, method + "" + result)
				.sendToTarget();
		switch (method) {
		case 0x34:
			if (result == 0) {
				Utils.LogShow("Mainkey result", "");
			} else {
				Utils.LogShow("Mainkey result", "" + result);
			}
			break;
		case 0x38:
			if (result == 0) {
				Utils.LogShow("Workkey result", "");
				// Written only on a successful 0x38 result, using whatever the static holders
				// contain at that moment; BindInfo values stay null unless set earlier.
				Editor_sharep.putString("TerminalNo", MerchantEntity.getBindTermNo());
				Editor_sharep.putString("DeviceSno", BindInfo.getDeviceSNo());
				Editor_sharep.putString("DeviceMac", BindInfo.getDeviceMac());
				Editor_sharep.putString("MerchtNo", MerchantEntity.getMchtNo());
				Editor_sharep.putString("MerchtName", MerchantEntity.getMchtNm());
				// commit writes synchronously, so the values are stored before onResult returns.
				Editor_sharep.commit();

			} else {
				Utils.LogShow("Workkey result", "" + result);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onProgress(byte[] result) {

	}

	@Override
	public void onDevicePlugged() {

	}

	@Override
	public void onDeviceUnplugged() {

	}
}
