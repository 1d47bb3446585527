package com.evdeto.jlpay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Task progress view; only declared as a field type.
 */
public class TasksCompletedView extends View {

    public TasksCompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
