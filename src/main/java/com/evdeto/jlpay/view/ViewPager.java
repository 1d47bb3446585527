package com.evdeto.jlpay.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support ViewPager under the project's name (help pages).
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
