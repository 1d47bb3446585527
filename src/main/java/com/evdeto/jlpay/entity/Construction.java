/*
 * Static, process-wide state for the host names and for the sign-in and work-key flags, written
 * only through the setters; all of it returns to its initial value when the process restarts.
 */
package com.evdeto.jlpay.entity;

/**
 * Payment host addresses and the sign-in / work key state.
 */
public class Construction {

	// 交易主机（域名或IP，不含协议），登录时解析
	public static String HOST = "";
	public static String HOST1 = "";

	public enum AuthState {
		UNAUTHERIZED, AUTHERIZED
	}

	/**
	 * Starts UNAUTHERIZED, and only setAuthState changes it.
	 */
	private static AuthState authState = AuthState.UNAUTHERIZED;
	private static boolean workeyState = false;
	private static String workekey = "";

	public static void setAuthState(AuthState state) {
		authState = state;
	}

	public static void setWorkeyState(boolean state) {
		workeyState = state;
	}

	public static void setWorkekey(String key) {
		workekey = key;
	}
}
