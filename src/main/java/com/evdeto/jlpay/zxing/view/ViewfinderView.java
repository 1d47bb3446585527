/*
 * Paints over the camera preview using the framing rect from CameraManager: a mask around it, a 4
 * px outline, and a 2 px line that moves down 6 px per frame. Only the frame area is redrawn,
 * every 30 ms. Nothing is drawn until a CameraManager is set and it has a framing rect.
 */
package com.evdeto.jlpay.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evdeto.jlpay.zxing.camera.CameraManager;
import com.evdeto.jltpay.R;

/**
 * 盖在相机预览上的取景框：框外半透明遮罩、框线和上下移动的扫描线。
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 30L;
	private static final int LASER_STEP = 6;

	private CameraManager cameraManager;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	/**
	 * -1 lies above any frame, so the first draw resets the line to frame.top.
	 */
	private int laserTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = context.getResources().getColor(R.color.viewfinder_mask);
		frameColor = context.getResources().getColor(R.color.viewfinder_frame);
		laserColor = context.getResources().getColor(R.color.viewfinder_laser);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	/** 重新绘制取景框 */
	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		// 框外遮罩
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		// Four bands that do not overlap: full width above and below the frame, and beside the
		// frame in between.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// 框线
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setColor(frameColor);
		canvas.drawRect(frame, paint);

		// 扫描线
		if (laserTop < frame.top || laserTop > frame.bottom - 2) {
			laserTop = frame.top;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(laserColor);
		canvas.drawRect(frame.left + 8, laserTop, frame.right - 8, laserTop + 2, paint);
		// With a frame top of 660 and bottom of 1260, the line steps through 660, 666, …, 1254;
		// the next value, 1260, exceeds 1258, so the line restarts at the top.
		laserTop += LASER_STEP;

		// Each draw schedules the next, so the animation keeps running while onDraw finds a frame.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
