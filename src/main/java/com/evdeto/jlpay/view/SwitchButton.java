/*
 * A CheckBox with no added behavior; its checked state is the on/off value.
 */
package com.evdeto.jlpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * On/off switch (T+0 / T+1 choice).
 */
public class SwitchButton extends CheckBox {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
