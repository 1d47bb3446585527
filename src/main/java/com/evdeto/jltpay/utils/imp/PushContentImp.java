/*
 * Callback contract that hands over a push message's title, message and extras as strings.
 */
package com.evdeto.jltpay.utils.imp;

/**
 * 自定义推送消息回调（PushMsgReceiver）
 */
public interface PushContentImp {

    void getPushMsg(String title, String message, String extras);
}
