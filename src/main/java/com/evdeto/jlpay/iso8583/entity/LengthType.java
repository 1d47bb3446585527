/*
 * Three field length kinds used by the ISO 8583 code: fixed, LLVAR and LLLVAR.
 */
package com.evdeto.jlpay.iso8583.entity;

/**
 * ISOMsg 字段长度
 */
public enum LengthType {

    FIX_LEN, LLVAR_LEN, LLLVAR_LEN;
    private LengthType() {

    }

}
