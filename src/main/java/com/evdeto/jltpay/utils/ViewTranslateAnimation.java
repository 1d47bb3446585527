/*
 * Plays a short horizontal shake on a view and removes the animation from the view once it ends.
 */
package com.evdeto.jltpay.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 控制view的抖动动画
 */
public class ViewTranslateAnimation {

    public static void startAnimation(final View view) {
        // Moves from 15 px left to 15 px right along X, with Y unchanged.
        final TranslateAnimation translate = new TranslateAnimation(-15, 15, 0, 0);
        translate.setDuration(100);
        // Three repeats in REVERSE mode give four 100 ms passes, about 400 ms of back-and-forth
        // swinging.
        translate.setRepeatCount(3);
        translate.setRepeatMode(Animation.REVERSE);

        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Utils.LogShow("\ufffd\ufffd\ufffd\ufffd", "\u05b4\ufffd\ufffd\ufffd\ufffd");
                // Clears the finished animation so the view does not keep it attached.
                clearAnimation(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(translate);
        Utils.LogShow("\ufffd\ufffd\ufffd\ufffd", "\u05b4\ufffd\ufffd");
    }

    /**
     * Public, so callers can also stop the shake before it ends.
     */
    public static void clearAnimation(View view) {
        view.clearAnimation();
        Utils.LogShow("\ufffd\ufffd\ufffd\ufffd", "\ufffd\ufffd\ufffd");
    }
}
