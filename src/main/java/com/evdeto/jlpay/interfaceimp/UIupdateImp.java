/*
 * Callback interface that receives a list of PushMsg entries to display.
 */
package com.evdeto.jlpay.interfaceimp;

import com.evdeto.jlpay.entity.PushMsg;

import java.util.ArrayList;

/**
 * 初始化消息何显示接口
 */
public interface UIupdateImp {
    void updateUI(ArrayList<PushMsg> values);
}
