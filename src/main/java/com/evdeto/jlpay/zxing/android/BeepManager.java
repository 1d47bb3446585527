/*
 * Decides from the ringer mode whether to beep, creating one ToneGenerator on the music stream
 * when beeping is allowed. It then plays a 150 ms beep if allowed, and a 200 ms vibration whenever
 * a vibrator is available.
 */
package com.evdeto.jlpay.zxing.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 扫码成功后的提示音与振动。手机处于静音/振动模式时不响铃。
 */
public final class BeepManager {

	private static final int BEEP_MS = 150;
	private static final long VIBRATE_MS = 200L;

	private final Activity activity;
	private ToneGenerator toneGenerator;
	private boolean playBeep;

	public BeepManager(Activity activity) {
		this.activity = activity;
		updatePrefs();
	}

	/** 按手机当前的铃声模式决定是否响铃 */
	public synchronized void updatePrefs() {
		AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Having no audio service counts as normal mode.
		playBeep = audioService == null || audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		// The generator is made once and kept; a later silent mode only clears playBeep.
		if (playBeep && toneGenerator == null) {
			// The volume keys then adjust the stream the beep plays on.
			activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			try {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
			} catch (RuntimeException e) {
				// 无法初始化音频时只振动
				toneGenerator = null;
			}
		}
	}

	public synchronized void playBeepSoundAndVibrate() {
		if (playBeep && toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MS);
		}
	}
}
