/*
 * Callback interface that receives the clicked View and its list position.
 */
package com.evdeto.jlpay.interfaceimp;

import android.view.View;

/**
 * RecycerView点击监听
 */
public interface RecycerViewItemOnclicker {
    void onRvItemOnclicker(View v, int pos);
}
