/*
 * Wraps the back camera for scanning. openDriver must run first, since it opens the camera and
 * records the screen and preview sizes that the other methods use. A caller then sets a centered
 * framing rect, starts the preview and asks for single frames. Each frame arrives in landscape and
 * goes through buildLuminanceSource, which rotates it upright and crops it to the framing rect
 * mapped into frame coordinates.
 */
package com.evdeto.jlpay.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * 扫码相机：打开/关闭相机、预览、按需取一帧预览数据，并给出屏幕上的取景框。
 * 扫码界面固定竖屏，预览旋转 90 度显示，取出的帧在解码前也转成竖向。
 */
public class CameraManager {

	private final Context context;
	private Camera camera;
	private boolean previewing;
	/** 屏幕（竖向）宽高 */
	private Point screenResolution;
	/** 相机预览尺寸（相机的横向宽高） */
	private Point cameraResolution;
	private Rect framingRect;
	/**
	 * Cached mapping of framingRect into the upright frame, cleared whenever framingRect or the
	 * sizes change.
	 */
	private Rect framingRectInPreview;

	public CameraManager(Context context) {
		this.context = context;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	/**
	 * 打开后置相机，设置预览尺寸、对焦方式与显示方向，并把预览画到 holder 上。
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		// An already open camera is reused; a repeat call only rebinds the surface and recomputes
		// the sizes.
		Camera theCamera = camera;
		if (theCamera == null) {
			theCamera = Camera.open();
			if (theCamera == null) {
				// Camera.open() returns null when there is no back-facing camera.
				throw new IOException("No camera");
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Must be set before findPreviewSize, which divides by it.
		screenResolution = new Point(dm.widthPixels, dm.heightPixels);

		Camera.Parameters parameters = theCamera.getParameters();
		Camera.Size best = findPreviewSize(parameters.getSupportedPreviewSizes());
		if (best != null) {
			parameters.setPreviewSize(best.width, best.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		theCamera.setParameters(parameters);
		// Read back from the camera so that cameraResolution matches the size frames really arrive
		// in.
		Camera.Size size = theCamera.getParameters().getPreviewSize();
		cameraResolution = new Point(size.width, size.height);
		// Rotates only what is displayed; the frame data stays landscape.
		theCamera.setDisplayOrientation(90);
		// The sizes may have changed, so getFramingRect returns null until setManualFramingRect is
		// called again.
		framingRect = null;
		framingRectInPreview = null;
	}

	/** 宽高比最接近屏幕（按横向算）的预览尺寸，同比例取较大者 */
	private Camera.Size findPreviewSize(List<Camera.Size> sizes) {
		if (sizes == null || screenResolution.x == 0) {
			return null;
		}
		float screenRatio = (float) screenResolution.y / screenResolution.x;
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size s : sizes) {
			float diff = Math.abs((float) s.width / s.height - screenRatio);
			// The screen's height/width is compared with the preview's width/height. On a
			// 1080x1920 screen, 1280x720 and 1920x1080 both give a difference of 0, and the larger
			// size, 1920x1080, wins. A size within 0.01 of the best also wins by area; otherwise a
			// size must beat the best by more than 0.01.
			if (best == null || diff < bestDiff - 0.01f
					|| (Math.abs(diff - bestDiff) <= 0.01f && s.width * s.height > best.width * best.height)) {
				best = s;
				bestDiff = diff;
			}
		}
		return best;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
			framingRect = null;
			framingRectInPreview = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Clears any pending one-shot callback so no frame is sent after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览：到达时向 handler 发送 what 消息，obj 为帧数据，arg1/arg2 为帧的宽高。
	 */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// A one-shot callback fires for one frame and is then dropped, replacing any earlier
			// request, so each frame needs a new call.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					Point size = cameraResolution;
					if (handler != null && size != null) {
						handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
					}
				}
			});
		}
	}

	/**
	 * 手动设置取景框大小（像素），取景框在屏幕上居中。
	 */
	public synchronized void setManualFramingRect(int width, int height) {
		if (screenResolution == null) {
			return;
		}
		if (width > screenResolution.x) {
			width = screenResolution.x;
		}
		if (height > screenResolution.y) {
			height = screenResolution.y;
		}
		// The size is clamped to the screen, then centered: 600x600 on a 1080x1920 screen gives
		// (240, 660, 840, 1260).
		int left = (screenResolution.x - width) / 2;
		int top = (screenResolution.y - height) / 2;
		framingRect = new Rect(left, top, left + width, top + height);
		framingRectInPreview = null;
	}

	/** 屏幕坐标下的取景框；相机未打开或未设置时为 null */
	public synchronized Rect getFramingRect() {
		return framingRect;
	}

	/** 取景框在竖向预览帧中的位置 */
	public synchronized Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			if (framingRect == null || cameraResolution == null || screenResolution == null) {
				return null;
			}
			// 竖向帧的宽为相机预览的高，高为相机预览的宽
			int previewWidth = cameraResolution.y;
			int previewHeight = cameraResolution.x;
			Rect rect = new Rect(framingRect);
			// Multiplies before dividing to keep integer precision: with a 1280x720 camera, the
			// rect above maps to left 160, right 560, top 440 and bottom 840.
			rect.left = rect.left * previewWidth / screenResolution.x;
			rect.right = rect.right * previewWidth / screenResolution.x;
			rect.top = rect.top * previewHeight / screenResolution.y;
			rect.bottom = rect.bottom * previewHeight / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}

	/**
	 * 把一帧横向 YUV 预览数据转成竖向，裁出取景框部分作为解码的亮度源。
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRectInPreview();
		if (rect == null) {
			return null;
		}
		// 只转 Y 平面（前 width*height 字节），顺时针 90 度
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Landscape pixel (x, y) becomes row x, column height-1-y of an image that is
				// height pixels wide: in a 4x3 frame, the top-left pixel lands at the top-right.
				rotated[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		return new PlanarYUVLuminanceSource(rotated, height, width, rect.left, rect.top,
				rect.width(), rect.height(), false);
	}
}
