/*
 * Holds one card record as four strings, filled together by the constructor and each readable or
 * replaceable later through its own getter and setter. No value is checked or converted, so null
 * or empty strings pass through as given.
 */
package com.evdeto.jlpay.entity;

public class T0CardEntity {
    private String cardId;
    private String cardUserName;
    private String checkFlag;
    private String refuseReason;

    /**
     * Arguments follow field order: id, holder name, check flag, refuse reason; all four are
     * String, so swapping two still compiles.
     */
    public T0CardEntity(String cardId, String cardUserName, String checkFlag, String refuseReason) {
        this.cardId = cardId;
        this.cardUserName = cardUserName;
        this.checkFlag = checkFlag;
        this.refuseReason = refuseReason;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardUserName() {
        return cardUserName;
    }

    public void setCardUserName(String cardUserName) {
        this.cardUserName = cardUserName;
    }

    public String getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(String checkFlag) {
        this.checkFlag = checkFlag;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }
}
