/*
 * Wires a click on the given back view so that it calls exitHome on the shared MyApplication
 * instance; nothing runs until that view is tapped.
 */
package com.evdeto.jlpay.view;

import android.app.Activity;
import android.view.View;

import com.evdeto.jltpay.utils.MyApplication;

public class HomeViewEvent {
    public static void closeAcitvity(View mLinear_backHome,
        final Activity mActivity) {
        mLinear_backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().exitHome();
            }
        });
    }
}
