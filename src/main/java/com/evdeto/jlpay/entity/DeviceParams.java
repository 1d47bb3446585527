package com.evdeto.jlpay.entity;

public class DeviceParams {

	// 设备类型：0 非法，30 外置IC，40 内置，50 MPOS，60 NFC
	public static int DeviceType;
}
