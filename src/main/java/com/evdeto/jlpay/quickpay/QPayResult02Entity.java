/*
 * Second record type; it adds nothing and passes all four values to the parent unchanged.
 */
package com.evdeto.jlpay.quickpay;

/**
 * T1 快捷支付交易记录（一条）：字段同 QPayResultEntity，状态另有 3 处理中。
 */
public class QPayResult02Entity extends QPayResultEntity {

    public QPayResult02Entity(String status, String money, String paymentCardNum, String creationTime) {
        super(status, money, paymentCardNum, creationTime);
    }
}
