/*
 * Collects merchant registration values, including four image paths, as public static fields, so
 * all code in the process shares one copy and sees each change at once. resetRegisterMcthInfor
 * sets all nineteen fields back to null, clearing any earlier entry before new values are
 * collected. showMcthInfor writes each field to the log through Utils.LogShow, using the field's
 * own name as the tag.
 */
package com.evdeto.jlpay.entity;

import com.evdeto.jltpay.utils.Utils;

public class RegisterMcthInfor {
	public static String loginName;// 登录名
	public static String mcthName;// 商户名称
	public static String mcthIdentification;// 商户表示
	public static String email;// 商户邮箱
	public static String addr;// 商户地址
	public static String proviceCity;// 所在省市
	public static String Sno;// 机构编号
	public static String pwd;// 密码
	public static String speSettleDs;// 结算信息
	public static String settleAcct;// 商户账户
	public static String settleAcctNm;// 账户名称
	public static String openStlno;// 开户支行联行号
	public static String SettleProviceCity;// 结算卡所在地区
	public static String SettleSubBank;// 结算卡归属分行
	public static String areaNo;// 省市区代码
	public static String id03;// 身份证正面照路径
	public static String id06;// 身份证反面照路径
	public static String card08;// 银行卡正面照路径
	public static String card09;// 银行卡反面照路径

	// 清空数据
	public static void resetRegisterMcthInfor() {
		// Covers all nineteen fields, so a field added above needs its own line here to be cleared
		// and its own line in showMcthInfor to be logged.
		loginName = null;// 登录名
		mcthName = null;// 商户名称
		mcthIdentification = null;// 商户表示
		email = null;// 商户邮箱
		addr = null;// 商户地址
		proviceCity = null;// 所在省市
		Sno = null;// 机构编号
		pwd = null;// 密码
		speSettleDs = null;// 结算信息
		settleAcct = null;// 商户账户
		settleAcctNm = null;// 账户名称
		SettleProviceCity = null;// 结算卡所在地区
		SettleSubBank = null;// 结算卡归属分行
		openStlno = null;// 开户支行联行号
		areaNo = null;// 省市区代码
		id03 = null;// 身份证正面照路径
		id06 = null;// 身份证反面照路径
		card08 = null;// 银行卡正面照路径
		card09 = null;// 银行卡反面照路径
	}

	// 打印相关信息
	public static void showMcthInfor() {
		Utils.LogShow("loginName", RegisterMcthInfor.loginName);
		Utils.LogShow("mcthName", RegisterMcthInfor.mcthName);
		Utils.LogShow("mcthIdentification",
				RegisterMcthInfor.mcthIdentification);
		Utils.LogShow("email", RegisterMcthInfor.email);
		Utils.LogShow("addr", RegisterMcthInfor.addr);
		Utils.LogShow("proviceCity", RegisterMcthInfor.proviceCity);
		Utils.LogShow("Sno", RegisterMcthInfor.Sno);
		// 密码不明文输出
		Utils.LogShow("pwd", RegisterMcthInfor.pwd == null ? null : "******");
		Utils.LogShow("speSettleDs", RegisterMcthInfor.speSettleDs);
		Utils.LogShow("settleAcct", RegisterMcthInfor.settleAcct);
		Utils.LogShow("settleAcctNm", RegisterMcthInfor.settleAcctNm);
		Utils.LogShow("SettleProviceCity", RegisterMcthInfor.SettleProviceCity);
		Utils.LogShow("SettleSubBank", RegisterMcthInfor.SettleSubBank);
		Utils.LogShow("openStlno", RegisterMcthInfor.openStlno);
		Utils.LogShow("areaNo", RegisterMcthInfor.areaNo);
		Utils.LogShow("id03", RegisterMcthInfor.id03);
		Utils.LogShow("card08", RegisterMcthInfor.card08);
		Utils.LogShow("id06", RegisterMcthInfor.id06);
		Utils.LogShow("card09", RegisterMcthInfor.card09);
	}

}
