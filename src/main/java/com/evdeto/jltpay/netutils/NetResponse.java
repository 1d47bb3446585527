/*
 * Immutable pair of a result code and a message, both fixed at construction and read through
 * getters.
 */
package com.evdeto.jltpay.netutils;

/**
 * 网络请求结果
 */
public class NetResponse {
    private final String code;
    private final String msg;

    public NetResponse(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
