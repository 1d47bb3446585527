package com.evdeto.jlpay.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback: the view dims while it is pressed. Clicks still go to its click listener.
 */
public class ViewClickEffect {

    private static final View.OnTouchListener TOUCH = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.6f);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        }
    };

    public static void Click(View view) {
        view.setOnTouchListener(TOUCH);
    }
}
