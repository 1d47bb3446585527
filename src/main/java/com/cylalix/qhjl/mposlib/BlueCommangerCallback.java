package com.cylalix.qhjl.mposlib;

import java.util.Map;

/**
 * 数据回调接口,当启用线程处理数据时需要指定
 *
 */
public interface BlueCommangerCallback
{
	/**
	 * 接收数据
	 *
	 * @param data
	 */
	public void onReceive(byte[] data);

	/**
	 * 超时回调
	 *
	 */
	public void onTimeout();

	/**
	 * 数据发送成功回调
	 */
	public void onSendOK();

	/**
	 * 鉴别IC卡结果回调
	 *
	 * @param fx
	 * @param state
	 */
	public void onResult(int fx, int state);

	/**
	 * 读到IC卡数据
	 *
	 * @param data
	 */
	public void onReadCardData(Map data);

	/**
	 * 进度数据回调
	 *
	 */
	public void onProgress(byte[] data);

	/**
	 * 设备断开时回调
	 */
	public void onDeviceUnplugged();

	/**
	 * Every implementer must provide all of these methods, including this one, even if the body
	 * stays empty.
	 */
	public void onDevicePlugged();

	/**
	 * 发生错误回调
	 *
	 * @param errorCode
	 * @param errorMessage
	 */
	public void onError(int errorCode, String errorMessage);
}
