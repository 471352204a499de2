/*
 * Keeps its own copies of the points, labels and scale marks. onDraw maps each label's 1-based
 * index to x through a fixed step minus the scroll offset, and each value to y between the lowest
 * and highest mark. It draws dashed lines for marked scale items, the label row, dots, and a line
 * that breaks where a value is missing. Touch handling shares offset with drawing: a move of more
 * than 8dp turns the gesture into a drag that shifts offset within 0..maxOffset, and a lift
 * without a drag selects the nearest point with a value, if it is within half a step.
 */
package cc.dranevan.widget.linechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cc.dranevan.widget.linechart.model.ChartDataItem;
import cc.dranevan.widget.linechart.model.ChartScaleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A line chart of one value per label, on a vertical scale of marks. The points are spaced
 * evenly and scroll sideways when they do not fit; a tap selects the nearest point and tells
 * the listener its index, counted from 1. A point below 0 has no value and is not drawn.
 */
public class ChartView extends View {

    /**
     * Called only from a tap; setSelectIndex does not call it.
     */
    public interface OnItemSelectionListener {
        void onItemSelected(int index);
    }

    /**
     * Keyed by label; a label with no entry here gets no point.
     */
    private final Map<String, ChartDataItem> items = new HashMap<>();
    private final List<String> labels = new ArrayList<>();
    private final List<ChartScaleItem> scales = new ArrayList<>();
    private OnItemSelectionListener listener;
    /** 1-based; 0 when nothing is selected. */
    private int selectIndex;
    private boolean scrollEnd;
    /**
     * Scroll in pixels, subtracted from every x. Dragging keeps it between 0 and maxOffset.
     */
    private float offset;
    /**
     * Where the gesture went down, used to tell a tap from a drag; lastX lets each move scroll by
     * its own delta.
     */
    private float downX;
    private float lastX;
    private boolean dragging;

    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Horizontal distance between neighbouring points, 56dp.
     */
    private final float step;
    /**
     * Margin kept left of the first point, right of the last point, and above the top of the value
     * range.
     */
    private final float padding;
    private final float textSize;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        step = dp(56);
        padding = dp(24);
        textSize = dp(11);
        linePaint.setColor(0xFF1FCC7B);
        linePaint.setStrokeWidth(dp(2));
        linePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setColor(0xFFBDBDBD);
        scalePaint.setStrokeWidth(dp(1));
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setPathEffect(new DashPathEffect(new float[]{dp(4), dp(4)}, 0));
        textPaint.setColor(0xFF666666);
        textPaint.setTextSize(textSize);
        pointPaint.setColor(0xFF1FCC7B);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The points by label, the labels in order along the chart, and the scale's marks (the
     * lowest and highest give the range).
     */
    public void setData(Map<String, ChartDataItem> data, List<String> labels, List<ChartScaleItem> scales) {
        // Copying into the view's own collections means later changes to the caller's map and
        // lists do not reach the chart.
        this.items.clear();
        this.items.putAll(data);
        this.labels.clear();
        this.labels.addAll(labels);
        this.scales.clear();
        this.scales.addAll(scales);
        // New data drops the old selection and scroll. The scrollEnd flag is kept, but it is
        // applied again only on the next size change or the next setScrollEnd call.
        selectIndex = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * There is no range check: 0, or an index past the labels, highlights nothing, and the
     * listener is not told.
     */
    public void setSelectIndex(int index) {
        selectIndex = index;
        invalidate();
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /** Shows the newest points: the chart starts scrolled to its end. */
    public void setScrollEnd(boolean scrollEnd) {
        this.scrollEnd = scrollEnd;
        // maxOffset depends on getWidth, which is 0 before layout, so onSizeChanged repeats this
        // once the width is known.
        if (scrollEnd) {
            offset = maxOffset();
        }
        invalidate();
    }

    public void setOnItemSelection(OnItemSelectionListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return labels.size();
    }

    private float contentWidth() {
        // n points span step*(n-1) plus padding on both sides; for example, 10 labels at step 56dp
        // and padding 24dp span 552dp.
        return padding * 2 + step * Math.max(0, labels.size() - 1);
    }

    private float maxOffset() {
        // 0 when all points fit, so no scrolling is possible.
        return Math.max(0, contentWidth() - getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (scrollEnd) {
            offset = maxOffset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The given height is used only when it is exact; otherwise, wrap_content included, the
        // height is 180dp whatever limit was given.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) dp(180);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    /** The x of the point at a 1-based index, on screen. */
    public float xOf(int index) {
        // For example, index 1 sits at padding and index 3 at padding + 2*step, both moved left by
        // the current scroll.
        return padding + step * (index - 1) - offset;
    }

    private float yOf(float value) {
        // Assumes the scales are in rising order: the first is the bottom of the range and the
        // last is the top. With no scales the range is 0 to 100.
        float min = scales.isEmpty() ? 0 : scales.get(0).getValue();
        float max = scales.isEmpty() ? 100 : scales.get(scales.size() - 1).getValue();
        float top = padding;
        // The bottom of the plot leaves room for the label row under it.
        float bottom = getHeight() - padding - textSize;
        // A flat range maps every value to the bottom instead of dividing by zero. Values are not
        // clamped, so one outside the range lands outside the plot.
        float ratio = max == min ? 0 : (value - min) / (max - min);
        // For example, at density 1 with height 300: top 24 and bottom 265, so value 25 on a
        // 0..100 scale gives 265 - 241*0.25 = 204.75.
        return bottom - (bottom - top) * ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ChartScaleItem scale : scales) {
            float y = yOf(scale.getValue());
            // An unmarked scale item still sets the range through yOf when it is first or last,
            // but nothing is drawn for it.
            if (scale.isMarked()) {
                canvas.drawLine(0, y, getWidth(), y, scalePaint);
                canvas.drawText(scale.getLabel(), dp(2), y - dp(2), textPaint);
            }
        }
        // One path holds the whole line. A moveTo after a gap starts a new segment, so missing
        // days break the line instead of bridging it.
        Path path = new Path();
        boolean started = false;
        for (int i = 1; i <= labels.size(); i++) {
            String label = labels.get(i - 1);
            ChartDataItem item = items.get(label);
            float x = xOf(i);
            // Every label is drawn, with or without a value, centred on its x along the bottom
            // edge.
            canvas.drawText(label, x - textPaint.measureText(label) / 2, getHeight() - dp(4), textPaint);
            // A missing or negative value resets started, so the next point with a value opens a
            // new segment.
            if (item == null || item.getValue() < 0) {
                started = false;
                continue;
            }
            float y = yOf(item.getValue());
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
            // The selected point gets a 6dp dot with its label above it; every other point gets a
            // 3dp dot.
            canvas.drawCircle(x, y, i == selectIndex ? dp(6) : dp(3), pointPaint);
            if (i == selectIndex && item.getLabel() != null) {
                canvas.drawText(item.getLabel(), x - textPaint.measureText(item.getLabel()) / 2, y - dp(10), textPaint);
            }
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                lastX = downX;
                dragging = false;
                // Stops parents such as a scrolling container from taking the gesture, so sideways
                // drags reach this view.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only a move more than 8dp from the down point starts a drag; once set, dragging
                // stays set until the next down.
                if (Math.abs(event.getX() - downX) > dp(8)) {
                    dragging = true;
                }
                if (dragging) {
                    // Moving the finger right gives a positive delta, which lowers offset and
                    // shows earlier points. The clamp stops the content scrolling past either end.
                    offset = Math.max(0, Math.min(maxOffset(), offset - (event.getX() - lastX)));
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // A lift after a drag only ends the scroll; a lift without a drag counts as a tap.
                if (!dragging) {
                    selectAt(event.getX());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Selects the point nearest to x (on screen) that has a value, and tells the listener. */
    private void selectAt(float x) {
        // 0 means no point was found, the same value selectIndex uses for no selection.
        int nearest = 0;
        float distance = Float.MAX_VALUE;
        for (int i = 1; i <= labels.size(); i++) {
            ChartDataItem item = items.get(labels.get(i - 1));
            if (item == null || item.getValue() < 0) {
                continue;
            }
            float d = Math.abs(xOf(i) - x);
            // The strict comparison keeps the lower index when a tap falls exactly between two
            // points.
            if (d < distance) {
                distance = d;
                nearest = i;
            }
        }
        // A tap more than half a step from every point with a value, or a chart with no such
        // point, leaves the selection unchanged. For example, with a step of 56, a tap 30px from
        // the nearest point is ignored.
        if (nearest != 0 && distance <= step / 2) {
            selectIndex = nearest;
            invalidate();
            if (listener != null) {
                listener.onItemSelected(nearest);
            }
        }
    }
}
