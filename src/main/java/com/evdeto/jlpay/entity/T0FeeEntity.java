/*
 * Keeps one set of fee-related values as static strings, so every caller in the process reads and
 * writes the same single copy rather than per-object state. Each value is null until its setter
 * runs, and a later set replaces it for all readers. Amounts and flags are held as text, so any
 * arithmetic must parse them first.
 */
package com.evdeto.jlpay.entity;

public class T0FeeEntity {
    /**
     * Static like every field here: creating a T0FeeEntity object gives no separate copy of these
     * values.
     */
    private static String allowFlag;
    private static String dayTotal;
    private static String t0Fee;
    private static String compareMoney;
    private static String cumMoney;
    private static String extraFee;
    private static String minTradeMoney;

    public static String getAllowFlag() {
        return allowFlag;
    }

    public static void setAllowFlag(String allowFlag) {
        T0FeeEntity.allowFlag = allowFlag;
    }

    public static String getDayTotal() {
        return dayTotal;
    }

    public static void setDayTotal(String dayTotal) {
        T0FeeEntity.dayTotal = dayTotal;
    }

    public static String getT0Fee() {
        return t0Fee;
    }

    public static void setT0Fee(String t0Fee) {
        T0FeeEntity.t0Fee = t0Fee;
    }

    public static String getCumMoney() {
        return cumMoney;
    }

    public static void setCumMoney(String cumMoney) {
        T0FeeEntity.cumMoney = cumMoney;
    }

    public static String getCompareMoney() {
        return compareMoney;
    }

    public static void setCompareMoney(String compareMoney) {
        T0FeeEntity.compareMoney = compareMoney;
    }

    public static String getExtraFee() {
        return extraFee;
    }

    public static void setExtraFee(String extraFee) {
        T0FeeEntity.extraFee = extraFee;
    }

    public static String getMinTradeMoney() {
        return minTradeMoney;
    }

    public static void setMinTradeMoney(String minTradeMoney) {
        T0FeeEntity.minTradeMoney = minTradeMoney;
    }
}
