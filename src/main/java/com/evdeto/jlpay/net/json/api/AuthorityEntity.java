package com.evdeto.jlpay.net.json.api;

/**
 * Process-wide flags, "0" until set elsewhere; every reader sees the same static values.
 */
public class AuthorityEntity {

    //是否是T0商户0-关 1-是
    public static String T0SettingFlag = "0";

    //是否可以T1结算，若关了T1，则表示只能T0 0-关 1-是
    public static String TnSettingFlag = "0";

    //代理设置入网费率的标示
    public static String FeeSettingFlag = "0";

    //代理设置入网商户的标示
    public static String MerchtSettingFlag = "0";

}
