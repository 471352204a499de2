/*
 * Splits the width left after side padding into equal segments, one for each gap between
 * consecutive marks, and fills segment i with the i-th level colour. It then writes each mark's
 * value centred under its boundary. The mark values only label the boundaries; the segment widths
 * do not follow how far apart the values are.
 */
package cc.dranevan.widget.bmiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The BMI scale under the body page's header: the marks are the bounds of the BMI levels in
 * rising order (for example 13.5, 15.7, 18.4, 20.4, 26), drawn as one coloured segment per level
 * (thin, normal, overweight, obese: the colours of the header's level backgrounds) with each mark's
 * value under it.
 */
public class BmiProgressView extends View {
    /**
     * Four colours; any segment past the fourth reuses the last one.
     */
    private static final int[] LEVEL_COLORS = {
            Color.parseColor("#80c0ff"), Color.parseColor("#1fcc7b"),
            Color.parseColor("#ffbe20"), Color.parseColor("#ff6369")};

    /**
     * Never null, because setItemValue replaces null with an empty array, which draws nothing.
     */
    private Float[] marks = new Float[0];
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BmiProgressView(Context context) {
        this(context, null);
    }

    public BmiProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.parseColor("#999999"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    public void setItemValue(Float[] marks) {
        this.marks = marks == null ? new Float[0] : marks;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // n marks make n-1 segments. With fewer than two marks there is no segment and nothing is
        // drawn, labels included.
        int segments = marks.length - 1;
        if (segments < 1) {
            return;
        }
        // Side padding of one and a half text sizes leaves room for the first and last labels,
        // which are centred on the ends of the bar.
        float pad = textPaint.getTextSize() * 1.5f;
        float width = getWidth() - 2 * pad;
        float barHeight = getHeight() / 4f;
        // For example, a 300px-wide view with 15px text gets pad 22.5 and width 255, and five
        // marks give four segments of 63.75 each.
        float segmentWidth = width / segments;
        for (int i = 0; i < segments; i++) {
            barPaint.setColor(LEVEL_COLORS[Math.min(i, LEVEL_COLORS.length - 1)]);
            float left = pad + i * segmentWidth;
            canvas.drawRect(new RectF(left, 0, left + segmentWidth, barHeight), barPaint);
        }
        for (int i = 0; i <= segments; i++) {
            // A null mark keeps its place on the scale but shows no text.
            String label = marks[i] == null ? "" : String.valueOf(marks[i]);
            canvas.drawText(label, pad + i * segmentWidth, barHeight + textPaint.getTextSize() * 1.5f,
                    textPaint);
        }
    }
}
