package com.evdeto.jlpay.quickpay;

/**
 * 快捷支付交易记录（一条），状态 1 成功、3 处理中、其他失败。money 以分为单位，creationTime 为 yyyyMMddHHmmss。
 */
public class QPayResult02Entity {
    /** 交易状态 */
    private String status;
    /** 交易金额（分） */
    private String money;
    /** 支付卡号 */
    private String paymentCardNum;
    /** 交易时间 */
    private String creationTime;

    public QPayResult02Entity(String status, String money, String paymentCardNum, String creationTime) {
        this.status = status;
        this.money = money;
        this.paymentCardNum = paymentCardNum;
        this.creationTime = creationTime;
    }

    public String getStatus() {
        return status;
    }

    public String getMoney() {
        return money;
    }

    public String getPaymentCardNum() {
        return paymentCardNum;
    }

    public String getCreationTime() {
        return creationTime;
    }
}
