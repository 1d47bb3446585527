/*
 * Sets a TextView's text, falling back to the default when Utils.isNotEmpty rejects the value.
 */
package com.evdeto.jltpay.utils;

import android.widget.TextView;

/**
 * 控件赋值：值为空时用默认值
 */
public class ViewSetTextUtils {

    public static void setText(TextView view, String value, String defaultValue) {
        view.setText(Utils.isNotEmpty(value) ? value : defaultValue);
    }
}
