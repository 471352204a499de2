/*
 * Draws a full track ring and, over it, a round-capped arc that starts at the top and covers
 * progress/max of the circle. Every setter calls invalidate, so a change shows on the next draw.
 * Progress is stored exactly as given and is clamped to max only when drawn.
 */
package cc.dranevan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress out of max. Counting down, the ring shows what is left; counting up,
 * what is done.
 */
public class CircleProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Defaults to 100, so calling setProgress on its own works as a percentage.
     */
    private int max = 100;
    private int progress;
    /**
     * When true, the arc is swept anticlockwise from the top instead of clockwise.
     */
    private boolean countDown;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 6dp, converted to pixels with the screen density, and is shared by the
        // track and the arc.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#5534C77B"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setCountDown(boolean countDown) {
        this.countDown = countDown;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting the bounds by half the stroke keeps the
        // whole ring inside the view.
        float inset = trackPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // The sweep is a share of 360 degrees; for example, progress 25 of max 100 gives 90.
        // Progress above max is capped at a full ring, and a max of 0 or below draws no arc
        // instead of dividing by zero.
        float sweep = max <= 0 ? 0 : 360f * Math.min(progress, max) / max;
        // Counting down, the arc shrinks towards the top; counting up, it grows from the top.
        canvas.drawArc(bounds, -90, countDown ? -sweep : sweep, false, progressPaint);
    }
}
