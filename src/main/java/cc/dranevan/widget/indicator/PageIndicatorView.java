/*
 * Draws count white dots of radius 3dp as one group centred both ways in the view, with centres
 * four radii apart.
 */
package cc.dranevan.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 3 * getResources().getDisplayMetrics().density;
        float step = radius * 4;
        // The span from the first centre to the last is step*(count-1), and start centres that
        // span. For example, width 100 with step 12 and three dots gives start 38 and dots at 38,
        // 50 and 62. With count 0 the loop draws nothing.
        float start = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
