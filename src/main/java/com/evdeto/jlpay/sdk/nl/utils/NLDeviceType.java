/*
 * Maps each device model to the driver class name that DeviceControllerImpl.init passes to the
 * device manager; ME30 is the only model.
 */
package com.evdeto.jlpay.sdk.nl.utils;

/**
 * 新大陆设备型号及其驱动
 */
public enum NLDeviceType {
	ME30("com.newland.me.ME3xDriver");

	private final String driverName;

	NLDeviceType(String driverName) {
		this.driverName = driverName;
	}

	public String getDriverName() {
		return driverName;
	}
}
