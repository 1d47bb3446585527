/*
 * Wraps a Dialog built from the dialog_tips layout: builder() inflates the layout, looks up every
 * part and creates the dialog, and the other methods then set texts, show or hide parts, and show
 * or dismiss it. Both buttons share one click listener from the caller. Neither click closes the
 * dialog by itself, so closing it is left to a dismiss() call.
 */
package com.evdeto.jlpay.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeto.jltpay.R;

/**
 * Prompt dialog: title, content or an edit box, and the buttons R.id.tipsBtCancel and
 * R.id.tipsBtConfirm, whose clicks go to the caller's listener.
 */
public class TipsDiaolg {

    private Context context;
    private Dialog dialog;
    private ImageView img;
    private TextView title;
    private View line;
    private TextView content;
    private EditText edit;
    private TextView btCancel;
    private TextView btConfirm;

    public TipsDiaolg(Context context) {
        this.context = context;
    }

    /**
     * Must be called once before any other method, because every setter and show() use fields
     * assigned here and would throw NullPointerException otherwise. Returns this so it can be
     * chained, as in new TipsDiaolg(ctx).builder().
     */
    public TipsDiaolg builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
        img = (ImageView) view.findViewById(R.id.dialog_tips_img);
        title = (TextView) view.findViewById(R.id.dialog_tips_title);
        line = view.findViewById(R.id.dialog_tips_line);
        content = (TextView) view.findViewById(R.id.dialog_tips_content);
        edit = (EditText) view.findViewById(R.id.dialog_tips_edit);
        btCancel = (TextView) view.findViewById(R.id.tipsBtCancel);
        btConfirm = (TextView) view.findViewById(R.id.tipsBtConfirm);
        dialog = new Dialog(context, R.style.view_dialog);
        dialog.setContentView(view);
        return this;
    }

    public void setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
    }

    /**
     * The listener can tell the buttons apart by v.getId(), which is R.id.tipsBtCancel or
     * R.id.tipsBtConfirm.
     */
    public void setBtOnclickListener(View.OnClickListener listener) {
        btCancel.setOnClickListener(listener);
        btConfirm.setOnClickListener(listener);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setContentText(String text) {
        content.setText(text);
    }

    /** Each flag: 1 shows the view, any other value hides it (image, title, line, content). */
    public void setViewVisiable(int imgFlag, int titleFlag, int lineFlag, int contentFlag) {
        img.setVisibility(visibility(imgFlag));
        title.setVisibility(visibility(titleFlag));
        line.setVisibility(visibility(lineFlag));
        content.setVisibility(visibility(contentFlag));
    }

    /** 1 shows the cancel / confirm button, any other value hides it. */
    public void setBtVisiable(int cancelFlag, int confirmFlag) {
        btCancel.setVisibility(visibility(cancelFlag));
        btConfirm.setVisibility(visibility(confirmFlag));
    }

    /** Empty or null keeps the current text of that button. */
    public void setBtText(String cancel, String confirm) {
        if (!TextUtils.isEmpty(cancel)) {
            btCancel.setText(cancel);
        }
        if (!TextUtils.isEmpty(confirm)) {
            btConfirm.setText(confirm);
        }
    }

    /**
     * The hint is set even when the flag hides the box.
     */
    public void setEdtextVisiable(int flag, String hint) {
        edit.setVisibility(visibility(flag));
        edit.setHint(hint);
    }

    /**
     * Returns the typed text whether or not the box is visible; a box left empty gives an empty
     * string.
     */
    public String getEdttextContent() {
        return edit.getText().toString();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    private static int visibility(int flag) {
        // Uses GONE rather than INVISIBLE, so hidden parts take no space; flags 0 and 2 both hide.
        return flag == 1 ? View.VISIBLE : View.GONE;
    }
}
