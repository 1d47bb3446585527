/*
 * Passes a typed PIN from a dialog to the trade screen: on OK the text is read, the dialog closes,
 * and the PIN is stored, reported and then signalled, in that order.
 */
package com.evdeto.jlpay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.evdeto.jlpay.rechange.swipcard.TradeSwipNFCActivity;
import com.evdeto.jltpay.R;

/**
 * PIN entry dialog of the card trade. OK hands the PIN to TradeSwipNFCActivity.pin, tells the
 * listener, and sends message 19 (encrypt the PIN) to the trade screen's handler.
 */
public class InputV2Dialog extends Dialog {

    public interface InputDialogListener {
        void onOK(String pin);
    }

    private Handler handler;
    private InputDialogListener listener;
    private EditText pinEdit;

    public InputV2Dialog(Context context, int theme, int layout, Message msg, Handler handler) {
        super(context, theme);
        // Must not be null, because every OK press sends message 19 to it.
        this.handler = handler;
        setContentView(layout);
        pinEdit = (EditText) findViewById(R.id.customdialog_pin);
        findViewById(R.id.customdialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinEdit.getText().toString();
                // The text is read before the dialog closes and before the trade screen is told.
                dismiss();
                TradeSwipNFCActivity.pin = pin;
                if (listener != null) {
                    listener.onOK(pin);
                }
                // Sent after the static field is set, so the PIN is already in place when message
                // 19 is handled.
                InputV2Dialog.this.handler.sendEmptyMessage(19);
            }
        });
    }

    public void setListener(InputDialogListener listener) {
        this.listener = listener;
    }
}
