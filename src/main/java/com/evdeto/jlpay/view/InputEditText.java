package com.evdeto.jlpay.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an input field: keeps only the characters its digits type allows (5: digits,
 * 7: letters and digits, others: any), cuts the text to zs characters when zs > 0, and tells
 * whether the clear icon should show (text not empty).
 */
public abstract class InputEditText implements TextWatcher {

    private int digitsType;
    private int zs;

    public InputEditText(int digitsType, EditText editText) {
        this(digitsType, editText, -1);
    }

    public InputEditText(int digitsType, EditText editText, int zs) {
        this.digitsType = digitsType;
        this.zs = zs;
    }

    public abstract void showDelImg(boolean show);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (allowed(c) && (zs <= 0 || sb.length() < zs)) {
                sb.append(c);
            }
        }
        if (sb.length() != s.length()) {
            // The replacement calls this watcher again with the kept text.
            s.replace(0, s.length(), sb);
            return;
        }
        showDelImg(s.length() > 0);
    }

    private boolean allowed(char c) {
        boolean digit = c >= '0' && c <= '9';
        switch (digitsType) {
        case 5:
            return digit;
        case 7:
            return digit || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
        default:
            return true;
        }
    }
}
