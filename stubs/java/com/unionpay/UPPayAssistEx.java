/*
 * Stand-in for the UnionPay mobile payment plug-in (com.unionpay.UPPayAssistEx), which no registry
 * serves. The real startPay opens the plug-in for the order (tn) and the plug-in hands its answer
 * back to the calling activity's onActivityResult, extra "pay_result" = "success", "fail" or
 * "cancel". No plug-in runs here, so nothing is paid: startPay starts nothing and delivers
 * pay_result "cancel" to the caller's onActivityResult (request code 10) on the main thread.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public class UPPayAssistEx {
	/**
	 * Starts the plug-in for the order orderInfo (tn) in mode "00" (production) / "01" (test);
	 * returns 0. Here the payment is answered at once as cancelled.
	 */
	public static int startPay(final Context context, String spId, String sysProvider, String orderInfo, String mode) {
		Log.i("UPPayAssistEx", "startPay tn=" + orderInfo + " mode=" + mode + ": no plug-in, answering cancel");
		if (!(context instanceof Activity)) {
			return 0;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("pay_result", "cancel");
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(context, 10, Activity.RESULT_CANCELED, data);
				} catch (Exception e) {
					Log.w("UPPayAssistEx", "could not deliver pay_result", e);
				}
			}
		});
		return 0;
	}
}
