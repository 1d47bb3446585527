/*
 * Finishes the given activity both when a dialog button is clicked and when the dialog is
 * cancelled, so either way out of the dialog closes the screen.
 */
package com.evdeto.jlpay.zxing.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 对话框按钮或取消时关闭所属界面（相机打不开时用）。
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

	private final Activity activityToFinish;

	public FinishListener(Activity activityToFinish) {
		this.activityToFinish = activityToFinish;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		activityToFinish.finish();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		activityToFinish.finish();
	}
}
