/*
 * Clips the normal image drawing to a circle centred in the view. The clip path is rebuilt on
 * every draw, so the circle follows any change of size.
 */
package cc.dranevan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView that shows its picture cut to the largest circle that fits the view.
 */
public class CircleImageView extends AppCompatImageView {
    /**
     * Reused on every draw so that onDraw does not allocate a new path each frame.
     */
    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        clip.reset();
        // The radius is half the shorter side; for example, a 200x120 view gets a circle of radius
        // 60 centred at (100, 60).
        clip.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // Saving first and restoring to that count afterwards keeps the clip from affecting
        // anything drawn later on the same canvas.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
