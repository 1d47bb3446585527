/*
 * Callback that receives each broadcast intent together with its action string.
 */
package com.evdeto.jlpay.service;

import android.content.Intent;

public interface ApplicationBroadCastReciverCallBack {
  public void getApplicationBroadCastAction(Intent intent, String action);
}
