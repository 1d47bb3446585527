/*
 * Draws a white signing pad with an optional faint gray caption centered behind it and the finger
 * strokes on top. Touch events add points to one Path and mark the pad as signed, both in this
 * view and in the static SignatureActivity.sinatureFlag. clear() empties the path and resets both
 * flags, and every change calls invalidate() so onDraw repaints the whole pad.
 */
package com.evdeto.jlpay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evdeto.jlpay.rechange.swipcard.SignatureActivity;

/**
 * Signature pad: white ground with the trade's code written faintly behind, and the strokes
 * drawn with the finger. Signing sets the signed flag (also SignatureActivity.sinatureFlag).
 */
public class SignatureView extends View {

    /**
     * One Path holds every stroke; each ACTION_DOWN starts a new contour with moveTo, so separate
     * strokes are not joined by a line.
     */
    private Path path = new Path();
    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String textContext;
    private boolean signed;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(6);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setColor(Color.LTGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        if (textContext != null) {
            // Align.CENTER centers the text on x, but y is the baseline, so the caption sits
            // slightly above the middle.
            canvas.drawText(textContext, getWidth() / 2f, getHeight() / 2f, textPaint);
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            path.moveTo(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
        // ACTION_UP also adds a point and sets the flags, so even a single tap counts as signed.
        case MotionEvent.ACTION_UP:
            path.lineTo(event.getX(), event.getY());
            signed = true;
            SignatureActivity.sinatureFlag = true;
            break;
        default:
            break;
        }
        invalidate();
        // Returning true claims the gesture, so MOVE and UP events keep arriving after DOWN.
        return true;
    }

    public void clear() {
        path.reset();
        signed = false;
        SignatureActivity.sinatureFlag = false;
        invalidate();
    }

    public void setTextContext(String text) {
        textContext = text;
        invalidate();
    }

    public boolean isSinaturedFlag() {
        return signed;
    }
}
