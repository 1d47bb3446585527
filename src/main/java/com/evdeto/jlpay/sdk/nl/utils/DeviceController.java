/*
 * Lists the card-reader operations on a com.newland device: setting it up and connecting, loading
 * a main key and working keys, reading a card, taking a PIN and computing a MAC. init supplies the
 * device type, the Bluetooth parameters and a listener for connection-close events.
 * DeviceControllerImpl passes each call on to a single device manager.
 */
package com.evdeto.jlpay.sdk.nl.utils;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * 新大陆设备控制器
 */
public interface DeviceController {
	/** 初始化设备连接参数 */
	void init(Context context, NLDeviceType type, BlueToothV100ConnParams params,
			DeviceEventListener<ConnectionCloseEvent> listener);

	/** 连接设备 */
	void connect() throws Exception;

	/** 断开并销毁设备 */
	void destroy();

	/**
	 * Returns whatever the device manager reports for the device.
	 */
	DeviceInfo getDeviceInfo();

	/** 下载主密钥 */
	void loadMainKeyByMK(byte[] key, byte[] checkValue);

	/** 下载工作密钥 */
	void updateWorkingKey(WorkingKeyType type, byte[] key, byte[] checkValue);

	/** 开启读卡，结果通过listener返回 */
	void startTransfer(Context context, String msg, Date date, BigDecimal amount, long timeout,
			TimeUnit unit, TransferListener listener);

	/** 设备上输入密码，返回密码密文 */
	String startPininput(String msg, String pan);

	/** 计算MAC */
	byte[] caculateMac(byte[] data);

	/** 读取磁道数据 */
	SwipResult getTrackData(CardType cardType);
}
