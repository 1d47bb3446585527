/*
 * Forwards custom push messages to a callback. For broadcasts with the MESSAGE_RECEIVED_ACTION
 * action, it reads the title, message and extras strings and passes them to the PushContentImp
 * supplied at construction.
 */
package com.evdeto.jltpay.utils.boardcastutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdeto.jltpay.utils.imp.PushContentImp;

/**
 * 自定义推送广播
 */
public class PushMsgReceiver extends BroadcastReceiver {

    private PushContentImp pushContentImp;

    /**
     * Takes an argument, so this receiver has to be created and registered in code rather than
     * declared for the system to instantiate.
     */
    public PushMsgReceiver(PushContentImp pushContentImp) {
        this.pushContentImp = pushContentImp;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //自定义消息
        if ("com.evdeto.jltpay.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {

            String messageString = intent.getStringExtra("message");
            String titleString = intent.getStringExtra("title");
            String extrasString = intent.getStringExtra("extras");

            // A missing extra reaches the callback as null; the argument order is title, message,
            // extras.
            pushContentImp.getPushMsg(titleString, messageString, extrasString);
        }
    }
}
