/*
 * Wraps an Android Dialog with a turning image and a line of text; builder() must be called first,
 * because it creates the dialog and the views that every other method uses. View changes go
 * through run(), which applies them at once on the main thread and otherwise posts them to the
 * main looper, where they take effect later in call order. The two cancel setters and isShow call
 * the dialog directly.
 */
package com.evdeto.jlpay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jltpay.R;

/**
 * Loading dialog: a turning image and a text. When the work is done the image stops and shows a
 * result picture. Calls made off the main thread are posted to the main looper.
 */
public class ProgressDialog {

    /**
     * Used only by builder, to inflate the layout and create the dialog.
     */
    private Context context;
    /**
     * Bound to the main looper in the constructor, whichever thread creates the object.
     */
    private Handler handler;
    private Dialog dialog;
    private ImageView img;
    private TextView text;

    public ProgressDialog(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    public ProgressDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        img = (ImageView) view.findViewById(R.id.dialog_progress_img);
        text = (TextView) view.findViewById(R.id.dialog_progress_text);
        dialog = new Dialog(context, R.style.view_dialog);
        dialog.setContentView(view);
        return this;
    }

    /**
     * Work from other threads is queued, so state read right after a call, as in isShow, may not
     * reflect it yet.
     */
    private void run(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler.post(r);
        }
    }

    public void setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setContentText(final String content) {
        run(new Runnable() {
            @Override
            public void run() {
                text.setText(content);
            }
        });
    }

    /** 1 shows the image / the text, any other value hides it. */
    public void setViewVisiable(final int imgFlag, final int textFlag) {
        run(new Runnable() {
            @Override
            public void run() {
                // Any flag other than 1 sets GONE, so a hidden view takes no space.
                img.setVisibility(imgFlag == 1 ? View.VISIBLE : View.GONE);
                text.setVisibility(textFlag == 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void setprodialogContentImg(final int resId) {
        run(new Runnable() {
            @Override
            public void run() {
                img.setImageResource(resId);
            }
        });
    }

    /** Stops the turning of the loading image. */
    public void stopAnimation() {
        run(new Runnable() {
            @Override
            public void run() {
                // Only stops the motion; the image stays visible.
                img.clearAnimation();
            }
        });
    }

    /** Lets the (result) image grow into view. */
    public void setShowAnimation() {
        run(new Runnable() {
            @Override
            public void run() {
                // Scales the image from nothing to full size about its centre over 300 ms and
                // plays once.
                ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(300);
                img.startAnimation(scale);
            }
        });
    }

    public void show() {
        run(new Runnable() {
            @Override
            public void run() {
                // One full turn per second about the centre at a steady speed, repeating until
                // cleared.
                RotateAnimation rotate = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setDuration(1000);
                rotate.setRepeatCount(Animation.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                img.startAnimation(rotate);
                // The rotation starts before the dialog shows, so the image is already turning
                // when it appears.
                dialog.show();
            }
        });
    }

    public void dismiss() {
        run(new Runnable() {
            @Override
            public void run() {
                // Clears the rotation before closing so no animation is left on the image.
                img.clearAnimation();
                dialog.dismiss();
            }
        });
    }

    public boolean isShow() {
        // Read directly, so a show or dismiss still queued from another thread is not reflected.
        return dialog.isShowing();
    }
}
