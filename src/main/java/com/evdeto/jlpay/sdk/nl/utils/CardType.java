/*
 * DeviceControllerImpl.getTrackData turns a value of this type into a flag that is true only for
 * ICCARD.
 */
package com.evdeto.jlpay.sdk.nl.utils;

/**
 * 读卡类型
 */
public enum CardType {
	ICCARD
}
