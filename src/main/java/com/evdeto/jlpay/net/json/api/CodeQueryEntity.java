/*
 * Builds the signed JSON for an order query from values stored on QRBARCodeQueryEntity, which
 * callers must fill first. Every request carries mchtNo, orderNo and sign, and payFlag decides
 * what else is added.
 */
package com.evdeto.jlpay.net.json.api;

import android.content.Context;

import com.evdeto.jlpay.entity.QRBARCodeQueryEntity;
import com.evdeto.jltpay.utils.Utils;

import org.json.JSONObject;

public class CodeQueryEntity {

    String message = "";

    public CodeQueryEntity(Context context, String payFlag) throws Exception {

        JSONObject obj = new JSONObject();

        //商户号
        obj.put("mchtNo", QRBARCodeQueryEntity.mchtNo);
        //系统联众流水号
        obj.put("orderNo", QRBARCodeQueryEntity.orderNo);

        Utils.LogShow("payFlag", payFlag + "");
        // Only the exact string "alipay" sends authCode; any other flag, null included, sends
        // service and versionId instead.
        if ("alipay".equals(payFlag)) {
            //付款码
            obj.put("authCode", QRBARCodeQueryEntity.authCode);

        } else {

            //服务码
            obj.put("service", QRBARCodeQueryEntity.service);
            //版本号
            obj.put("versionId", QRBARCodeQueryEntity.versionId);

        }

        //数字签名
        obj.put("sign", QRBARCodeQueryEntity.sign);

        message = obj.toString();

    }

    public String getMessage() {
        return message;
    }

}
