/*
 * Holds four public static values shared process-wide; IMGFLAG starts at zero.
 */
package com.evdeto.jlpay.entity;

public class RegisterUserInfo {
	public static String auditingState;// 审核状态
	public static String registerJson;// 用于保存相关注册信息
	public static String IMGPATH;// 保存拍照的图片信息
	public static int IMGFLAG = 0;// 用于标志拍照的图片信息处于哪里一步
}
