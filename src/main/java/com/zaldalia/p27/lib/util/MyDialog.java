/*
 * Builds full-screen translucent dialogs with no title bar: a two-button message box, a one-button
 * message box in two variants, and a progress box. Each method creates a new Dialog, sets its
 * content from a resource, looks up views by id and fills in the title and body text. Two of the
 * methods call show() themselves, the progress box is shown before its content is set, and the
 * two-button box is returned unshown, so the caller has to show it.
 */
package com.zaldalia.p27.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evdeto.jltpay.R;

public class MyDialog {
	/**
	 * The dialog comes back unshown, so the caller must call show(). The given listener is
	 * attached only to the cancel button and does not dismiss anything by itself; the OK button
	 * only dismisses.
	 */
	public static Dialog showCustomMessageOkAndCancel(Context context, String title, String body,
			android.view.View.OnClickListener listener) {

		// Declared final so the anonymous click handler below can reach it.
		final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

		// requestWindowFeature must run before setContentView, or Android throws an exception.
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.bool.abc_config_showMenuShortcutsWhenKeyboardPresent);
		TextView textViewTitle = (TextView) lDialog.findViewById(R.string.abc_toolbar_collapse_description);
		// findViewById returns null when the content has no view with that id, and setText would
		// then throw a NullPointerException.
		textViewTitle.setText(title);
		TextView textViewBody = (TextView) lDialog.findViewById(R.string.accountmanger_text);
		textViewBody.setText(body);
		Button btnCancel = (Button) lDialog.findViewById(R.string.accountname);
		btnCancel.setText(R.layout.abc_list_menu_item_checkbox);
		btnCancel.setOnClickListener(listener);
		Button btnOK = (Button) lDialog.findViewById(R.string.accountmanger_title);
		btnOK.setText(R.layout.abc_list_menu_item_icon);
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				lDialog.dismiss();
			}
		});

		return lDialog;
	}

	/**
	 * Shows the dialog at once and returns nothing, so the caller has no handle to it; in this
	 * code only the OK button dismisses it.
	 */
	public static void showCustomMessageOK(Activity context, String title, String body) {
		final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(2130903045);
		TextView textViewTitle = (TextView) lDialog.findViewById(R.string.abc_toolbar_collapse_description);
		textViewTitle.setText(title);
		TextView textViewBody = (TextView) lDialog.findViewById(R.string.accountmanger_text);
		textViewBody.setText(body);
		Button btnOK = (Button) lDialog.findViewById(R.string.action_settings);
		btnOK.setText(R.layout.abc_list_menu_item_checkbox);
		btnOK.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View arg0) {
				lDialog.dismiss();
			}
		});
		// If show() throws, for example after the activity has finished, the error is only printed
		// and the method returns normally.
		try {

			lDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same content and views as the variant above, but the caller's listener takes the place of
	 * the dismiss handler, so that listener has to dismiss the dialog if it should close.
	 */
	public static Dialog showCustomMessageOK(Activity context, String title, String body,
			android.view.View.OnClickListener listener) {
		final Dialog lDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(2130903045);
		TextView textViewTitle = (TextView) lDialog.findViewById(R.string.abc_toolbar_collapse_description);
		textViewTitle.setText(title);
		TextView textViewBody = (TextView) lDialog.findViewById(R.string.accountmanger_text);
		textViewBody.setText(body);
		Button btnOK = (Button) lDialog.findViewById(R.string.action_settings);
		btnOK.setText(R.layout.abc_list_menu_item_checkbox);
		btnOK.setOnClickListener(listener);
		try {

			lDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned even when show() failed, so a caller can get a dialog that is not showing.
		return lDialog;

	}

	/**
	 * This one calls show() before setContentView, but requestWindowFeature still comes first, as
	 * Android requires. The caller must dismiss the returned dialog, since it has no button.
	 */
	public static Dialog showProgressDialog(Context context, String text) {
		final Dialog lDialoger = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		lDialoger.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialoger.show();
		lDialoger.setContentView(2130903048);
		TextView textViewBody = (TextView) lDialoger.findViewById(R.string.app_name);
		textViewBody.setText(text);
		return lDialoger;

	}
}
