/*
 * Draws one notice per line and moves to the next by shifting both lines up by offset until the
 * next line sits where the current one was. A posted Runnable drives the motion in 16 ms steps of
 * speed pixels, then pauses for interval ms; setTexts restarts the cycle and detaching from the
 * window stops it. index and offset are the state shared by onDraw and the click handler.
 */
package com.evdeto.jlpay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evdeto.jlpay.entity.PushMsg;
import com.evdeto.jltpay.R;

import java.util.ArrayList;

/**
 * Notice line: shows one notice title at a time; after each interval the next title scrolls up
 * into place. A click reports the notice on show.
 */
public class ADTextView extends View {

    public interface OnItemClickListener {
        void onClick(PushMsg msg);
    }

    /**
     * Replaced as a whole by setTexts; index points into this list whenever it is not empty.
     */
    private ArrayList<PushMsg> texts = new ArrayList<PushMsg>();
    private OnItemClickListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int backColor = Color.TRANSPARENT;
    private int speed = 1;
    private int interval = 2000;
    /**
     * Position of the notice on show, which a click reports.
     */
    private int index;
    /**
     * Pixels the current line has moved up; 0 means it is at rest.
     */
    private int offset;

    private Runnable scroll = new Runnable() {
        @Override
        public void run() {
            // With a height of 40 and a speed of 1, a change takes 40 steps of 16 ms, about 0.64
            // s, before the next pause of interval ms.
            offset += speed;
            if (offset >= getHeight()) {
                offset = 0;
                // Wraps from the last notice back to the first, so the list repeats.
                index = (index + 1) % texts.size();
                postDelayed(this, interval);
            } else {
                postDelayed(this, 16);
            }
            // Each step redraws with the new offset.
            invalidate();
        }
    };

    public ADTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(getResources().getDimension(R.dimen.view_ad_text_size));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored when there is no listener or no notice.
                if (listener != null && !texts.isEmpty()) {
                    listener.onClick(texts.get(index));
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setTexts(ArrayList<PushMsg> list) {
        // Stops any running cycle first so that two cycles never run at once.
        removeCallbacks(scroll);
        texts = list;
        index = 0;
        offset = 0;
        // A single notice stays still; only lists of two or more scroll.
        if (texts.size() > 1) {
            postDelayed(scroll, interval);
        }
        invalidate();
    }

    /** Pixels moved per frame while scrolling. */
    public void setSpeed(int speed) {
        // Applies from the next step; a value of 0 or less keeps offset from reaching the view
        // height, so the next notice never arrives.
        this.speed = speed;
    }

    /** Time in ms each notice stays before the next one comes. */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setFrontColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setBackColor(int color) {
        backColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the background even when there is no notice.
        canvas.drawColor(backColor);
        if (texts.isEmpty()) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text vertically: ascent is negative, so with a height of 40, an ascent of
        // -12 and a descent of 3 the baseline is (40 + 12 - 3) / 2 = 24.5, then moved up by
        // offset.
        float baseline = (getHeight() - fm.ascent - fm.descent) / 2f - offset;
        canvas.drawText(texts.get(index).getMessageTitle(), 0, baseline, paint);
        // While moving, the next notice is drawn one view height lower, so it lands in place
        // exactly when offset reaches the height.
        if (offset > 0) {
            PushMsg next = texts.get((index + 1) % texts.size());
            canvas.drawText(next.getMessageTitle(), 0, baseline + getHeight(), paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the posted steps once the view leaves the window.
        removeCallbacks(scroll);
        super.onDetachedFromWindow();
    }
}
