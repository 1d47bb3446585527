/*
 * Runs a decode loop, one frame at a time, between this handler, a "decode" HandlerThread and the
 * CameraManager. A frame request makes the camera post R.id.decode with the frame to the decode
 * thread, which decodes it and posts decode_succeeded or decode_failed back here. A failure
 * requests the next frame; a success hands the result to CaptureActivity.handleDecode and ends the
 * loop until restart_preview arrives. quitSynchronously() stops the camera and the thread.
 */
package com.evdeto.jlpay.zxing.android;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.evdeto.jlpay.moreservice.barpay.CaptureActivity;
import com.evdeto.jlpay.zxing.camera.CameraManager;
import com.evdeto.jltpay.R;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫码界面的消息处理（主线程）：启动预览，把预览帧交给解码线程，解码成功后回调
 * CaptureActivity.handleDecode，失败则继续取下一帧。
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final MultiFormatReader reader;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	/** 正在预览解码 / 已解码成功 / 已结束 */
	private boolean decoding;
	/**
	 * Once set, every later message is ignored.
	 */
	private boolean done;

	public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
			Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
		this.activity = activity;
		this.cameraManager = cameraManager;

		// Copies baseHints into a new map so the caller's map is not changed.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (baseHints != null) {
			hints.putAll(baseHints);
		}
		// 未指定格式时识别所有格式
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader = new MultiFormatReader();
		reader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == R.id.decode) {
					// Runs on the decode thread; after setup, the reader is used only from here.
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};

		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (done) {
			return;
		}
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == R.id.decode_succeeded) {
			decoding = false;
			Decoded d = (Decoded) message.obj;
			activity.handleDecode(d.result, d.barcode, d.scaleFactor);
		} else if (message.what == R.id.decode_failed) {
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		}
	}

	private void restartPreviewAndDecode() {
		if (!decoding) {
			// decoding is cleared only on success, so restart_preview cannot start a second loop
			// while one is already running.
			decoding = true;
			cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
			activity.drawViewfinder();
		}
	}

	/** 在解码线程中解一帧 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
		if (source != null) {
			try {
				result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			} catch (ReaderException re) {
				// 本帧没有可识别的码
			} finally {
				// The reader is reset after every attempt, success or not, so no state carries
				// into the next frame.
				reader.reset();
			}
		}
		// A null source, which happens when no framing rect is set, counts as a failure too, so
		// frames keep being requested.
		if (result == null) {
			obtainMessage(R.id.decode_failed).sendToTarget();
			return;
		}
		int[] pixels = source.renderThumbnail();
		int w = source.getThumbnailWidth();
		int h = source.getThumbnailHeight();
		Bitmap barcode = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
		// scaleFactor maps crop coordinates to thumbnail ones: a 600 px wide crop with a 300 px
		// thumbnail gives 0.5. obtainMessage on this handler delivers the result on its own
		// thread, not on the decode thread.
		obtainMessage(R.id.decode_succeeded,
				new Decoded(result, barcode, (float) w / source.getWidth())).sendToTarget();
	}

	/**
	 * 停止预览与解码线程，并丢弃尚未处理的解码消息。
	 */
	public void quitSynchronously() {
		// Set before anything else, so messages already queued are dropped by handleMessage even
		// before removeMessages runs.
		done = true;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			// Waits at most 500 ms; a decode still running may post afterwards, and done makes
			// handleMessage ignore that message.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.restart_preview);
	}

	private static final class Decoded {
		final Result result;
		final Bitmap barcode;
		final float scaleFactor;

		Decoded(Result result, Bitmap barcode, float scaleFactor) {
			this.result = result;
			this.barcode = barcode;
			this.scaleFactor = scaleFactor;
		}
	}
}
