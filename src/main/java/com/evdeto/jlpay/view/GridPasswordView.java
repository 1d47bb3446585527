package com.evdeto.jlpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Grid password entry; only its listener type is used (by PasswordView).
 */
public class GridPasswordView extends View {

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPasswordChangedListener {
    }
}
