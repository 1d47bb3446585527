/*
 * Adjusts Bluetooth connection settings based on a device's MAC address. The address is parsed as
 * a 48-bit number and checked against a fixed range. On a match, the model name is recorded in
 * BlueToothConfig and passed to the wrapped manager through reflection.
 */
package com.cylalix.mpos;

import com.cylalix.bluetooth.manage.util.BlueToothConfig;
import com.cylalix.device.inter.AndroidDeviceApi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AdiPlugin {
	private static final Long p20071242Low = 0x74F8DB700000L;
	private static final Long p20071242High = 0x74F8DB7BFFFFL;
	private static final Long p20071243CsrLow = p20071242Low;
	private static final Long p20071243CsrHigh = p20071242High;

    /**
     * 修复连接配置
     * @param device
     * @param mac
     */
    public static void fixupConn(AndroidDeviceApi device, String mac){
		if(null == device || null == mac)
			return;

		// Colons are stripped and the rest is parsed as hex; for example, 74:F8:DB:70:12:34
		// becomes 0x74F8DB701234, which falls inside the range. Non-hex text throws
		// NumberFormatException, which is not caught here.
		Long n = Long.parseLong(mac.replaceAll(":",""),16);
		//判断是否是P20071242
		if(n>=p20071242Low && n<=p20071242High){
			//设置SDK内部参数 供业务初始化获取
			BlueToothConfig.setTargetDeviceType("P20071242");
			//设置设备连接配置
			setDeviceConnConfig(device,"P20071242");
		}else if (n>=p20071243CsrLow && n<=p20071243CsrHigh ){
			BlueToothConfig.setTargetDeviceType("P20071243CSR");
			setDeviceConnConfig(device,"P20071243CSR");
		}
	}

	/**
	 * device must already be initialised, so that its target is set. getDeclaredMethod finds
	 * setConnFromConfig only if the target's own runtime class declares it. Every failure,
	 * including a null target, is printed and otherwise ignored.
	 */
	private static void setDeviceConnConfig(AndroidDeviceApi device,String model){
		try {
			Field blueManage = AndroidDeviceApi.class.getDeclaredField("target");
			blueManage.setAccessible(true);
			Object target = blueManage.get(device);

			Method setConnFromConfig = target.getClass().getDeclaredMethod("setConnFromConfig",String.class);
			setConnFromConfig.setAccessible(true);
			setConnFromConfig.invoke(target,model);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
