/*
 * Static helpers that register one BroadcastReceiver for Bluetooth found, discovery-finished and
 * disconnect broadcasts, start discovery, and turn a reader's status byte into a message for a
 * Handler. initBluetooth posts code 2, registers the receiver with three filters and, when active
 * is true, calls BluetoothScan, which posts code 18 after starting discovery. The caller owns the
 * receiver and must unregister it from the same context.
 */
package com.evdeto.jlpay.sdk.ty;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.evdeto.jltpay.utils.Utils;

/**
 * 天谕设备，蓝牙连接、蓝牙搜索设备 DeviceMessage(byte[] result, Message message, Handler handle1)：根据返回的结果码，显示设备反馈信息
 * BluetoothScan(BluetoothAdapter btAdapter, Handler handler) :根据传入的适配器，扫描周围的蓝牙设备
 * initBluetooth(Context context, Handler handler,Message message,
 * boolean active,BluetoothAdapter btAdapter,BroadcastReceiver receiver)：
 * 注册蓝牙广播接收器，并根据传入的适配器搜索周围的蓝牙设备
 */
public class TYBindDeviceUtils {
	/**
	 * 注册蓝牙广播接收器，active为true时开始扫描设备
	 */
	public static void initBluetooth(Context context, Handler handler,
			Message message, boolean active, BluetoothAdapter btAdapter, BroadcastReceiver receiver) {
		Utils.HandlerMessage(message, 2, null, handler);
		// One filter per action; the receiver gets all three broadcasts and must tell them apart
		// by the intent's action.
		context.registerReceiver(receiver, new IntentFilter(
		// BluetoothDevice搜索到设备 action常量
				BluetoothDevice.ACTION_FOUND));
		context.registerReceiver(receiver, new IntentFilter(
		// BluetoothAdapter搜索结束 action常量
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		context.registerReceiver(receiver, new IntentFilter(
		// BluetoothAdapter断开连接 action常量
				BluetoothDevice.ACTION_ACL_DISCONNECTED));
		Utils.LogShow("", active + "");
		if (active == true) {
			BluetoothScan(btAdapter, handler, message);
		}
	}

	/**
	 * 根据传入的适配器，扫描周围的蓝牙设备
	 * */
	public static void BluetoothScan(BluetoothAdapter btAdapter,
			Handler handler, Message message) {

		// A scan already running is cancelled first so startDiscovery begins afresh; a null
		// adapter, as on a device without Bluetooth, skips both steps and posts nothing.
		if (btAdapter != null && btAdapter.isDiscovering()) {
			btAdapter.cancelDiscovery();

		}

		if (btAdapter != null) {
			btAdapter.startDiscovery();
			// Code 18 with value 1 is posted once startDiscovery has been called, whatever that
			// call returned.
			Utils.HandlerMessage(message, 18, 1, handler);
			Utils.LogShow("scan device", "");
		}
	}

	/**
	 * 根据返回的结果码，显示设备反馈信息
	 * 
	 * @param result
	 *            　返回的数据
	 * @param message
	 *            　消息类
	 */
	public static void DeviceMessage(byte[] result, Message message,
			Handler handle1) {
		// result needs at least two bytes; result[1] is the status byte handed to the format.
		String strerror = String.format("", result[1]);
		Utils.LogShow("strerror", strerror + "");
		// The chained comparisons choose the text posted with code 4; the last branch is taken
		// when none of them match.
		Utils.HandlerMessage(
				message,
				4,
				strerror.equals("") ? ""
						: strerror.equals("") ? ""
								: strerror.equals("") ? ""
										: strerror.equals("") ? ""
												: strerror.equals("") ? ""
														: strerror
																.equals("") ? "\ufffd\u0375\ufffd\ufffd\ufffd,\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"
																: strerror
																		.equals("46") ? ""
																		: "",
				handle1);

	}
}
