/*
 * Keeps at most one delayed task on the main looper, which finishes the activity after five idle
 * minutes. onActivity and onResume restart the countdown, and onPause cancels it. shutdown cancels
 * it and stops onActivity from rescheduling until onResume.
 */
package com.evdeto.jlpay.zxing.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码界面闲置计时：一段时间内没有扫码动作就关闭界面，省电。
 */
public final class InactivityTimer {

	/** 闲置 5 分钟后关闭 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;
	private boolean stopped;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
	}

	/** 有动作（扫到码）时重新计时 */
	public synchronized void onActivity() {
		// Removing the task first leaves just one pending task.
		handler.removeCallbacks(finishTask);
		if (!stopped) {
			handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
		}
	}

	public synchronized void onResume() {
		stopped = false;
		onActivity();
	}

	public synchronized void onPause() {
		handler.removeCallbacks(finishTask);
	}

	public synchronized void shutdown() {
		stopped = true;
		handler.removeCallbacks(finishTask);
	}
}
