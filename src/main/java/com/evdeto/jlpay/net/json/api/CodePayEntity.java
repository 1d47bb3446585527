/*
 * Assembles the signed JSON for a code payment from values held on QRBARCodePayEntity, so callers
 * must set those fields before running this constructor. payChannel chooses between the alipay
 * field set and the other one, and on the other path payMode can add payCode. mchtNo, payMoney,
 * orderNo and sign go into every request, and the text is built once and only read through
 * getMessage.
 */
package com.evdeto.jlpay.net.json.api;

import android.content.Context;

import com.evdeto.jlpay.entity.QRBARCodePayEntity;
import com.evdeto.jltpay.utils.Utils;

import org.json.JSONObject;

public class CodePayEntity {

    String message = "";

    public CodePayEntity(Context context, String payChannel, String payMode) throws Exception {

        JSONObject obj = new JSONObject();

        //商户号
        obj.put("mchtNo", QRBARCodePayEntity.mchtNo);
        //交易金额
        obj.put("payMoney", QRBARCodePayEntity.payMoney);
        //系统联众流水号
        obj.put("orderNo", QRBARCodePayEntity.orderNo);
        Utils.LogShow("支付通道", payChannel + "");


        // Any payChannel other than exactly "alipay", null included, takes the else branch.
        if ("alipay".equals(payChannel)) {
            //app识别码
            obj.put("alipayAcc", QRBARCodePayEntity.alipayAcc);
            obj.put("alipayPanter", QRBARCodePayEntity.alipayPanter);
            obj.put("alipayKey", QRBARCodePayEntity.alipayKey);
            //微信支付宝门店号
            obj.put("storeNo", QRBARCodePayEntity.storeNo);
            //商品description
            obj.put("orderTitle", QRBARCodePayEntity.orderTitle);
            //商品名称
            obj.put("goodsDes", QRBARCodePayEntity.goodsDes);
            //付款码
            obj.put("authCode", QRBARCodePayEntity.authCode);
            //支付方式码
            obj.put("payCode", QRBARCodePayEntity.payCode);
        } else {
            // Outside the alipay path, payCode is sent only when payMode is "oneCode", and the
            // goods text goes under the key goodName instead of goodsDes.
            if ("oneCode".equals(payMode)) {
                obj.put("payCode", QRBARCodePayEntity.payCode);
            }

            //商品名称
            obj.put("goodName", QRBARCodePayEntity.goodsDes);
            //服务码
            obj.put("service", QRBARCodePayEntity.service);
            //版本号
            obj.put("versionId", QRBARCodePayEntity.versionId);
        }

        //数字签名
        obj.put("sign", QRBARCodePayEntity.sign);

        message = obj.toString();

    }

    public String getMessage() {
        return message;
    }

}
