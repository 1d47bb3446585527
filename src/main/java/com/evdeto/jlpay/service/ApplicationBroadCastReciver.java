/*
 * Logs the action of each broadcast it receives and, if built with a callback, hands the intent
 * and its action to that callback; it does no filtering, so which actions arrive depends on how it
 * is registered.
 */
package com.evdeto.jlpay.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdeto.jltpay.utils.Utils;

public class ApplicationBroadCastReciver extends BroadcastReceiver {

  private ApplicationBroadCastReciverCallBack aactionCallBack;

  public ApplicationBroadCastReciver(ApplicationBroadCastReciverCallBack aactionCallBack) {
    this.aactionCallBack = aactionCallBack;
  }

  /**
   * Leaves the callback null, so onReceive only logs the action.
   */
  public ApplicationBroadCastReciver() {
  }

  @Override public void onReceive(Context context, Intent intent) {
    Utils.LogEShow("广播Action", intent.getAction());
    if (aactionCallBack != null) {
      aactionCallBack.getApplicationBroadCastAction(intent, intent.getAction());
    }
  }
}
