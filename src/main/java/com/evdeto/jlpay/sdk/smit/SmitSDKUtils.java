/*
 * Drives a Smit card reader through one SDK object. Public methods build JSON parameter strings
 * and send them with smit.exec under numeric message types. A single listener parses each JSON
 * reply by that same type and passes the results to the OnSmitImp callback given at construction.
 * initSmit must run before any other method, because it creates both the Smit object and the
 * CardInfo that reads fill in. A card read goes from readCard through the read-card reply, then
 * either to a PIN request or straight to onReadCard, chosen by isNoneKeyboard, which the
 * device-info and firmware-info replies set.
 */
package com.evdeto.jlpay.sdk.smit;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evdeto.jltpay.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import smit.app.lib.Smit;

public class SmitSDKUtils {

	private final String TAG = "SmitSDKUtils";

	private Smit smit;
	private Context context;

	/**
	 * Starts false, so a card read before any device or firmware info arrives still asks for a PIN
	 * on the device.
	 */
	private boolean isNoneKeyboard = false;
	/**
	 * Set on connect and cleared on the first disconnect report, so onDisconnectedDevice fires at
	 * most once per connection.
	 */
	private boolean isConnected = false;
	private boolean isOnConnected = false;

	private CardInfo cardInfo;
	private OnSmitImp onSmitImp;

	private String deviceSn;

	/**
	 * Only stores the context and callback; smit and cardInfo stay null until initSmit, so calling
	 * any other method first throws NullPointerException.
	 */
	public SmitSDKUtils(Context context, OnSmitImp onSmitImp){
		this.context = context;
		this.onSmitImp = onSmitImp;
	}
	/**
	 * Passes work mode 3 into the init JSON and starts the SDK at once; calling it again replaces
	 * both smit and cardInfo.
	 */
	public void initSmit() {
		smit = new Smit(context, getInitString(3));
		smit.setOnSmitListener(onSmitListener);
		smit.start();
		cardInfo = new CardInfo();
	}

	/**
	 * For model 3 this gives
	 * {"work_mode":3,"auth_type":0,"encrypt_type":{"type":1},"device_type":0,"protocol_type":0}.
	 * If building the JSON throws, it returns null and the Smit constructor receives null.
	 */
	private String getInitString(int model) {
		try {
			JSONObject encryptType = new JSONObject();
			encryptType.put("type", 1);
			// JSONObject.put with a null value removes the name instead of storing it, so
			// encrypt_type holds only type.
			encryptType.put("key", null);

			JSONObject param = new JSONObject();
			param.put("work_mode", model);
			param.put("auth_type", 0);
			param.put("encrypt_type", encryptType);
			param.put("device_type", 0);
			param.put("protocol_type", 0);
			return param.toString();

		} catch (Exception e) {
			Log.e("Paramerter", e.getLocalizedMessage(), e.getCause());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Every reply is cast to String and parsed as JSON with a required status field. A bad cast,
	 * bad JSON or missing key falls into the catch at the end, where it is only printed, so the
	 * callback gets nothing for that reply.
	 */
	private Smit.OnSmitListener onSmitListener = new Smit.OnSmitListener() {

		@Override
		public void onResponse(int msgType, Object object) {

			try {
				JSONObject json = new JSONObject((String) object);
				// A status of "00" marks success in every branch below.
				String statu = json.getString("status");

				switch (msgType) {
					case 8747: // device info
						Utils.LogShow(TAG, "In the MSG_TYPE_DEVICE_INFO: response: " + object);
						String deviceCaps = json.getString("");
						if (statu.equals("00")) {
							if ("0".equals(deviceCaps)) {
								isNoneKeyboard = true;
							} else {
								isNoneKeyboard = false;
							}

							// The serial is reported before downlaodKeyOrTrade(true), so the
							// callback already knows the serial when it is told to go on.
							deviceSn = json.getString("device_sn");
							onSmitImp.onGetDeviceSN(deviceSn);
							onSmitImp.downlaodKeyOrTrade(true);
							Utils.LogShow(TAG, "Device sn:" + deviceSn);
						} else {
							onSmitImp.error("");
						}
						break;
					case 8787: // firmware info
						Utils.LogShow(TAG, "Go in the MSG_TYPE_EX_TM_GET_FIRMWARE_INFO: " + object);
						// onConnectedDevice(true) fires before pos_type is read, so a reply
						// without pos_type still reports the connection and then leaves
						// isNoneKeyboard unchanged.
						if (statu.equals("00")) {
							if (onSmitImp != null) {
								onSmitImp.onConnectedDevice(true);
							}
							String posType = json.getString("pos_type");
							if (posType.equals("") || posType.equals("") || posType.equals("")) {
								isNoneKeyboard = true;
							} else {
								isNoneKeyboard = false;
							}
						} else {
							onSmitImp.error("");
						}
						break;
					case 16395: // cancel trade
						Utils.LogShow(TAG, "Go in the MSG_TYPE_CANCEL_TRADE: " + object);
						// Reports false for any cancel reply, whatever its status.
						onSmitImp.onConfirmTradeResponse(false, "");
						break;
					case 8756: // PIN input
						if (statu.equals("00")) {
							// The pin block goes into the same cardInfo the read filled, so
							// onReadCard on a keypad device carries both card and PIN data.
							cardInfo.setEncPpin(json.getString("pin_block"));
							sendReadCardResultToApp();
						} else {				
							if ("99".equals(statu)) {				
								onSmitImp.error("");
							}else {						
								onSmitImp.error("");
							}
						}
						break;
					case 8803: // read card
						// the response carries track data, so it is not logged
						Utils.LogShow(TAG, "Go in the MSG_TYPE_READ_ALL_CARD");
						if (!TextUtils.isEmpty(statu)
								&& statu.equals("00")) {
							cardInfo.setCardNo(json.getString(""));
							if (json.has("card_tag")) {
								String cardType = json.getString("card_tag");
								cardInfo.setCardType(cardType);
							}
							if (json.has("expired_date")) {
								cardInfo.setExpiryData(json.getString("expired_date"));
							}
							// track2 is read with getString, so a reply without it throws into the
							// catch and no callback fires. The has-checked fields simply keep the
							// empty values left by reset.
							cardInfo.setTrace2(json.getString("track2"));
							if (json.has("track3")) {
								cardInfo.setTrace3(json.getString("track3"));
							}
							if(json.has("card_seq_No")) {
								cardInfo.setIcSeq(json.getString("card_seq_No"));
							}
							if(json.has("field_data")) {
								cardInfo.setIcData(json.getString("field_data"));
							}

							// devices with a keypad ask for the PIN before reporting the card
							if (!isNoneKeyboard) {
								getPinInput();
							} else {
								sendReadCardResultToApp();
							}
						} else {
							if ("99".equals(statu)) {
								onSmitImp.error("");
							}else {
								Utils.LogShow("SMIT", "" + statu);
								onSmitImp.error(""
										+ statu + "]");
							}
						}
						break;
					case 8759: // MAC calculation
						if (statu.equals("00")) {
							String mac = json.getString("MAC");
							Utils.LogShow("SMIT", "mac:" + mac);
							if(onSmitImp != null){
								onSmitImp.onGetMacWithMKIndex(mac);
							}else{
								onSmitImp.error("");
							}				
						}else{
							onSmitImp.error(""
									+ statu + "]");
						}
						break;
					case 16402: // working key update
						if (onSmitImp != null) {
							// Success is true only for status "00".
							onSmitImp.onUpdateWorkingKey(statu.equals("00") ? true : false);
						}else{
							onSmitImp.onUpdateWorkingKey(false);
						}
						break;
					case 8807: // main key update
						if (onSmitImp != null) {
							// Same rule as the working-key reply: true only when status is "00".
							onSmitImp.onUpdateMainkey(statu.equals("00") ? true : false);
						}else{
							onSmitImp.onUpdateMainkey(false);
						}
						break;
					case 8790: // encrypted PIN block
						if (statu.equals("00")) {
							String encryptPinBlock = json.getString("en_pin");
							if (onSmitImp != null) {
								onSmitImp.onGetEncPinblock(encryptPinBlock);
							} else {
								onSmitImp.error("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
							}
						}else{
							onSmitImp.error(""
									+ statu + "]");
						}
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDeviceConnected(BluetoothDevice arg0) {
			Utils.LogShow(TAG, "");
			// The connection is reported to the callback only later, by the firmware-info reply
			// that getFirmwareInfo requests.
			isOnConnected = true;
			isConnected = true;
			getFirmwareInfo();
		}

		@Override
		public void onError(int code, String msg) {
			// Only error code 12 is forwarded, as a failed connection; other codes are dropped
			// here.
			if (code == 12 && onSmitImp != null) {
				onSmitImp.onConnectedDevice(false);
			}
		}

		@Override
		public void onDeviceDisconnect(BluetoothDevice arg0) {
			// Requiring isConnected means no disconnect is reported if the device never connected,
			// and none is reported twice.
			if(onSmitImp != null && isConnected){
				isConnected = false;
				onSmitImp.onDisconnectedDevice(true);
			}
		}

		@Override
		public void onFoundDevice(List<BluetoothDevice> deviceList, BluetoothDevice device) {
			if(onSmitImp != null){
				onSmitImp.onDeviceFound(deviceList, device);
			}
		}

		@Override
		public void onScanFinished(List<BluetoothDevice> deviceList) {
			if(onSmitImp != null) {
				onSmitImp.onScanFinished(deviceList);
			}
		}
	};

	/**
	 * Sends the PIN request with a 40-second timeout, using the card number from the read just
	 * handled; its reply arrives in the 8756 branch.
	 */
	private void getPinInput() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("", cardInfo.getCardNo());
			obj.put("timeout", 40);

			smit.exec(8756, obj.toString());
			Utils.LogShow(TAG, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	};

	private void sendReadCardResultToApp() {
		if (onSmitImp != null) {
			// Each report is a fresh map snapshot, so later resets do not change what the callback
			// already holds.
			onSmitImp.onReadCard(cardInfo.getCardInfoHM());
		}
	}

	private void getFirmwareInfo() {
		Utils.LogShow(TAG, "");
		smit.exec(8787, null);
	}

	public void start() {
		smit.start();
	}

	public void stop() {
		smit.stop();
	}

	public String getVersion() {
		return smit.getVersion();
	}

	/**
	 * Returns nothing; the serial arrives later through onGetDeviceSN from the 8747 branch.
	 */
	public void getDeviceSN() {
		smit.exec(8747, null);
	}

	public boolean scan() {
		return smit.scan();
	}

	public void connectDevice(String mac) {
		smit.connect(mac);
	}

	public void disConnected() {
		smit.disconnect();
	}

	private void getDeviceInfo() {
		Utils.LogShow(TAG, "");
		smit.exec(8747, null);
	}

	public void readCard(String tradeId, String tradeTime, double amount, int waitTime, int timeOut) {
		Utils.LogShow(TAG, "");
		// Clearing first keeps fields from the previous card out of this read's report, since
		// optional fields missing from the reply are never set.
		cardInfo.reset();
		JSONObject obj = new JSONObject();
		try {
			obj.put("trade_id", tradeId);
			obj.put("trade_time", tradeTime);
			obj.put("amount", amount);
			// waitTime is what the device gets as its timeout.
			obj.put("timeout", waitTime);
			obj.put("trade_type", 1);
			obj.put("custom_id", 2);
			obj.put("is_encrypt", 0);
			obj.put("data_format", 1);
			smit.exec(8803, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void cancelTrade(){
		smit.exec(8786, null);
	}

	/**
	 * The result comes back through onUpdateMainkey from the 8807 reply.
	 */
	public void updateMainKey(int keyIndex, String mainKey) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("index", keyIndex);
			jsonObject.put("mainKey", mainKey);
			smit.exec(8807, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void getMacWithMKIndex(int keyIndex, String macData) {//执行命令，计算mac值
		try {
			JSONObject param = new JSONObject();
			param.put("key_index", 16);
			param.put("key_system", 0);
			param.put("mac_mode", 2);
			param.put("block_flag", 3);
			// macData goes to the device unchanged; the result arrives through
			// onGetMacWithMKIndex.
			param.put("block_data", macData);
			Utils.LogShow(TAG, "param: " + param.toString());
			smit.exec(8759, param.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// each key is 32 hex chars of key followed by 8 hex chars of checksum
	public void updateWorkingKey(String encryptKey, String pinKey, String macKey) {

		// Each key is split at 32. For example, a 40-character pinKey gives its first 32
		// characters as pin_key and its last 8 as pin_key_checksum. Any other length is only
		// logged, so no onUpdateWorkingKey callback follows. A null key throws before this check.
		if (encryptKey.length() == 40 && pinKey.length() == 40 && macKey.length() == 40) {

			String pinkey = pinKey.substring(0, 32);
			String pinKeychecksum = pinKey.substring(32, 40);
			String mackey = macKey.substring(0, 32);
			String macKeyChecksum = macKey.substring(32, 40);
			String encryptkey = encryptKey.substring(0, 32);
			String encryptkeyChecksum = encryptKey.substring(32, 40);
			try {
				JSONObject param = new JSONObject();
				param.put("pin_key", pinkey);
				param.put("pin_key_checksum", pinKeychecksum);
				param.put("mac_key", mackey);
				param.put("mac_key_checksum", macKeyChecksum);
				param.put("encrypt_key", encryptkey);
				param.put("encrypt_key_checksum", encryptkeyChecksum);
				param.put("tmk_index", 0);
				param.put("wk_index", 0);
				smit.exec(16402, param.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Utils.LogShow("SmitSDKUtils", "updateWorkingKey: Wrong workingKey length");
		}
	}

	/**
	 * The encrypted block comes back through onGetEncPinblock from the 8790 reply.
	 */
	public void getEncPinbolck(String pin, String cardNo) {
		try {
			JSONObject param = new JSONObject();
			param.put("", cardNo);
			param.put("pin", pin);
			smit.exec(8790, param.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The exec-based methods return nothing, so the listener delivers every device result, error
	 * and connection change through these callbacks.
	 */
	public interface OnSmitImp {
		void onConnectedDevice(boolean isSuccess);
		void onDeviceFound(List<BluetoothDevice> devices, BluetoothDevice device);
		void onScanFinished(List<BluetoothDevice> devices);
		void error(String errorInfo);
		void onDisconnectedDevice(boolean isSuccess);
		void onReadCard(HashMap<String, String> cardInfo);
		void onConfirmTradeResponse(boolean isSuccess, String msg);
		void onGetDeviceSN(String sn);
		void onGetMacWithMKIndex(String macData);
		void onUpdateWorkingKey(boolean isSuccess);
		void onUpdateMainkey(boolean isSuccess);
		void onGetEncPinblock(String encryptPin);
		void downlaodKeyOrTrade(boolean isSuccess);
	}

}
