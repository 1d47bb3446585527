/*
 * Turns merchant, reference, terminal, amount, time-window, upload and check filters plus a
 * signature into JSON text. The text is passed to Utils.LogShow and kept for getMessage.
 */
package com.evdeto.jlpay.net.json.api;

import com.evdeto.jltpay.utils.Utils;

import org.json.JSONObject;

public class DispatchInfo {
    String message = "";
    /**
     * These class-wide values are shared by every instance. The constructor's parameters of the
     * same names shadow them, so constructing a DispatchInfo leaves them unchanged.
     */
    public static String checkFlag;
    public static String mchtNM;
    public static String queryBeginTime;
    public static String queryEndTime;
    public static String referNo;
    public static String sign;
    public static String termNo;
    public static String tradeMoney;
    public static String uploadFlag;

    public DispatchInfo(String mchntNo, String mchntNM, String referNo,
                        String termNo, String Amoumt, String queryBeginTime,
                        String queryEndTime, String uploadFlag, String checkFlag,
                        String sign) throws Exception {
        // Each parameter maps to one key, and Amoumt goes under tradeMoney. A null parameter drops
        // its key, because org.json's put removes keys whose value is null.
        JSONObject obj = new JSONObject();
        // 商户号
        obj.put("mchtNo", mchntNo);
        // 商户名称
        obj.put("mchtNM", mchntNM);
        // 参考号
        obj.put("referNo", referNo);
        // 终端号
        obj.put("termNo", termNo);
        // 交易金额
        obj.put("tradeMoney", Amoumt);
        // 查询开始时间
        obj.put("queryBeginTime", queryBeginTime);
        // 查询结束时间
        obj.put("queryEndTime", queryEndTime);
        // 上传标志
        obj.put("uploadFlag", uploadFlag);
        // 审核标志
        obj.put("checkFlag", checkFlag);
        // 数字签名
        obj.put("sign", sign);

        message = obj.toString();
        Utils.LogShow("dispatchinfo", message + "");
    }

    public String getMessage() {

        return message;
    }
}
