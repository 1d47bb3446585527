package com.evdeto.jlpay.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class MessageDialog extends Dialog {

   /**
    * Per instance, so each dialog forwards keys to the activity it was created with.
    */
   private Activity parentActivity = null;

   public MessageDialog(Context context, int theme) {
      super(context, theme);
      // The context must be an Activity; any other context throws ClassCastException here.
      parentActivity = (Activity) context;
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (parentActivity != null){ //如果父activity不为空则不响应本身的key
         return parentActivity.onKeyDown(keyCode, event);
      }

      return super.onKeyDown(keyCode, event);  //否则响应本身的key
   }
}
