/*
 * Builds a notice dialog from a layout and fills it through setters; builder() must run before any
 * other call, because it creates the dialog and finds every view those calls use. Each of the five
 * values is placed into its own string resource as a format argument, and a single click listener
 * serves both buttons. Unlike ProgressDialog, every call acts on the views directly, so calls
 * belong on the main thread.
 */
package com.evdeto.jlpay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evdeto.jltpay.R;

/**
 * T+0 notice dialog: a title, five labelled values and the buttons R.id.showTipsLeftBt and
 * R.id.showTipsRightBt, whose clicks go to the caller's listener.
 */
public class ShowTipsDiaolg {

    /**
     * Kept for inflating the layout and formatting the label strings.
     */
    private Context context;
    private Dialog dialog;
    private TextView title;
    private TextView left;
    private TextView dayTotal;
    private TextView minTrade;
    private TextView extraFee;
    private TextView orgName;
    private TextView leftBt;
    private TextView rightBt;

    public ShowTipsDiaolg(Context context) {
        this.context = context;
    }

    /**
     * Calling this again creates a new dialog and views and drops the references to the old ones.
     */
    public ShowTipsDiaolg builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_tips, null);
        title = (TextView) view.findViewById(R.id.dialog_show_tips_title);
        left = (TextView) view.findViewById(R.id.dialog_show_tips_left);
        dayTotal = (TextView) view.findViewById(R.id.dialog_show_tips_daytotal);
        minTrade = (TextView) view.findViewById(R.id.dialog_show_tips_mintrade);
        extraFee = (TextView) view.findViewById(R.id.dialog_show_tips_extrafee);
        orgName = (TextView) view.findViewById(R.id.dialog_show_tips_orgname);
        leftBt = (TextView) view.findViewById(R.id.showTipsLeftBt);
        rightBt = (TextView) view.findViewById(R.id.showTipsRightBt);
        dialog = new Dialog(context, R.style.view_dialog);
        dialog.setContentView(view);
        return this;
    }

    public void setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
    }

    public void setTextContent(String titleText, String leftText, String dayTotalText,
            String minTradeText, String extraFeeText, String orgNameText) {
        // The title is set exactly as given, unlike the five values below, which are formatted.
        title.setText(titleText);
        // Each value is the format argument of its string resource, so the label text comes from
        // resources and only the value comes from the caller.
        left.setText(context.getString(R.string.view_show_tips_left, leftText));
        dayTotal.setText(context.getString(R.string.view_show_tips_daytotal, dayTotalText));
        minTrade.setText(context.getString(R.string.view_show_tips_mintrade, minTradeText));
        extraFee.setText(context.getString(R.string.view_show_tips_extrafee, extraFeeText));
        orgName.setText(context.getString(R.string.view_show_tips_orgname, orgNameText));
    }

    /**
     * Both buttons get the same listener, which must tell them apart by view id,
     * R.id.showTipsLeftBt or R.id.showTipsRightBt.
     */
    public void setBtOnclickListener(View.OnClickListener listener) {
        leftBt.setOnClickListener(listener);
        rightBt.setOnClickListener(listener);
    }

    public void setBtText(String leftText, String rightText) {
        leftBt.setText(leftText);
        rightBt.setText(rightText);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
