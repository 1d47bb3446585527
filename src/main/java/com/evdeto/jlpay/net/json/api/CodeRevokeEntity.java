/*
 * Builds the signed JSON for revoking an order, reading every value from fields on
 * QRBARCodeRevokeEntity that must be set beforehand. mchtNo, orderNo, revokeOrder and sign go into
 * every request, and payFlag chooses the extra keys.
 */
package com.evdeto.jlpay.net.json.api;

import android.content.Context;

import com.evdeto.jlpay.entity.QRBARCodeRevokeEntity;
import com.evdeto.jltpay.utils.Utils;

import org.json.JSONObject;

public class CodeRevokeEntity {

    String message = "";

    public CodeRevokeEntity(Context context, String payFlag) throws Exception {

        JSONObject obj = new JSONObject();

        //商户号
        obj.put("mchtNo", QRBARCodeRevokeEntity.mchtNo);
        //系统联众流水号
        obj.put("orderNo", QRBARCodeRevokeEntity.orderNo);
        //撤销订单
        obj.put("revokeOrder", QRBARCodeRevokeEntity.revokeOrder);

        Utils.LogShow("payFlag", payFlag + "");
        // For "alipay" the partner and auth code are added; any other flag, null included, adds
        // service and versionId.
        if ("alipay".equals(payFlag)) {
            obj.put("alipayPanter", QRBARCodeRevokeEntity.alipayPanter);
            //支付宝授权码
            obj.put("authCode", QRBARCodeRevokeEntity.authCode);

        } else {

            //服务码
            obj.put("service", QRBARCodeRevokeEntity.service);
            //版本号
            obj.put("versionId", QRBARCodeRevokeEntity.versionId);

        }

        //数字签名
        obj.put("sign", QRBARCodeRevokeEntity.sign);
        message = obj.toString();

    }

    public String getMessage() {
        return message;
    }

}
