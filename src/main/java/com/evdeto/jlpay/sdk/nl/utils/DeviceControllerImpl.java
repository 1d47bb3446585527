/*
 * Acts as one shared adapter between the DeviceController calls and a single com.newland
 * DeviceManager, which ConnUtils supplies once when getInstance first creates the instance. Each
 * method forwards its arguments to the manager. Only two methods add logic: startTransfer turns
 * the swipe result into a listener callback, and getTrackData turns the card type into a flag.
 */
package com.evdeto.jlpay.sdk.nl.utils;

import android.content.Context;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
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
 * 新大陆设备控制器：所有操作交给设备管理器
 */
public class DeviceControllerImpl implements DeviceController {

	/**
	 * Created on the first getInstance call and then kept in this static field.
	 */
	private static DeviceControllerImpl instance;
	private DeviceManager deviceManager;

	/**
	 * Private, so getInstance is the only way to obtain the controller.
	 */
	private DeviceControllerImpl() {
		deviceManager = ConnUtils.getDeviceManager();
	}

	/**
	 * synchronized so that two threads calling at the same time cannot create two controllers with
	 * separate managers.
	 */
	public static synchronized DeviceController getInstance() {
		if (instance == null) {
			instance = new DeviceControllerImpl();
		}
		return instance;
	}

	@Override
	public void init(Context context, NLDeviceType type, BlueToothV100ConnParams params,
			DeviceEventListener<ConnectionCloseEvent> listener) {
		// The enum supplies the driver class name that is handed to the manager for that model.
		deviceManager.init(context, type.getDriverName(), params, listener);
	}

	@Override
	public void connect() throws Exception {
		deviceManager.connect();
	}

	@Override
	public void destroy() {
		deviceManager.destroy();
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return deviceManager.getDeviceInfo();
	}

	@Override
	public void loadMainKeyByMK(byte[] key, byte[] checkValue) {
		deviceManager.loadMainKey(key, checkValue);
	}

	@Override
	public void updateWorkingKey(WorkingKeyType type, byte[] key, byte[] checkValue) {
		deviceManager.updateWorkingKey(type, key, checkValue);
	}

	/**
	 * 等待刷卡：读到磁条卡回调onSwipMagneticCard，超时无卡回调onOpenCardreaderCanceled
	 */
	@Override
	public void startTransfer(Context context, String msg, Date date, BigDecimal amount, long timeout,
			TimeUnit unit, TransferListener listener) {
		SwipResult result = deviceManager.swipCard(msg, timeout, unit);
		// Only onSwipMagneticCard or onOpenCardreaderCanceled is called here; this method never
		// invokes the EMV callbacks of TransferListener.
		if (result != null) {
			listener.onSwipMagneticCard(result);
		} else {
			listener.onOpenCardreaderCanceled();
		}
	}

	@Override
	public String startPininput(String msg, String pan) {
		return deviceManager.inputPin(msg, pan);
	}

	@Override
	public byte[] caculateMac(byte[] data) {
		return deviceManager.calcMac(data);
	}

	@Override
	public SwipResult getTrackData(CardType cardType) {
		// True only for CardType.ICCARD; since the enum has a single constant, any non-null value
		// gives true and null gives false.
		return deviceManager.getTrackData(cardType == CardType.ICCARD);
	}
}
