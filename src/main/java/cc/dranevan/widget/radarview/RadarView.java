/*
 * onDraw makes three passes over count, the number of vertex texts. First it draws the layer webs
 * from the outside in, each one filled when it has a colour; then one axis and one text per
 * vertex; then each data set's polygon, filled at alpha 120 and outlined in its colour. All shapes
 * come from polygon(), which places vertex i at rotateAngle plus i/count of a full turn, so webs,
 * axes and data line up. Setters store their argument and redraw, and the lists passed in are
 * kept, not copied.
 */
package cc.dranevan.widget.radarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Radar (spider) chart: a web of layers with one axis per vertex text, and one filled polygon per
 * data set, each value drawn against the maximum value. With no vertex or no data set the empty
 * hint is drawn instead.
 */
public class RadarView extends View {
    private final List<RadarDataSet> dataSets = new ArrayList<>();
    private List<String> vertexText = new ArrayList<>();
    private List<Integer> layerColors = new ArrayList<>();
    private String emptyHint = "";
    /**
     * The value that reaches the outer web; larger values are capped to it and negative ones to 0.
     */
    private float maxValue = 100f;
    /**
     * In radians. At 0 the first vertex lies to the right of the centre, and because screen y
     * grows downwards, later vertices follow clockwise.
     */
    private double rotateAngle;
    private boolean rotationEnable = true;
    /**
     * Five rings by default; setLayer keeps it at 1 or more.
     */
    private int layer = 5;
    private int radarLineColor = Color.GRAY;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public void setEmptyHint(String emptyHint) {
        this.emptyHint = emptyHint == null ? "" : emptyHint;
        invalidate();
    }

    public void addDataSet(RadarDataSet dataSet) {
        if (dataSet != null) {
            dataSets.add(dataSet);
            invalidate();
        }
    }

    /** A data set that is not shown (null included) is ignored. */
    public void removeDataSet(RadarDataSet dataSet) {
        dataSets.remove(dataSet);
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    /** The angle, in radians, of the first vertex. */
    public void setRotateAngle(double rotateAngle) {
        this.rotateAngle = rotateAngle;
        invalidate();
    }

    public void setRotationEnable(boolean rotationEnable) {
        this.rotationEnable = rotationEnable;
    }

    public void setLayer(int layer) {
        // Clamping to 1 means the per-layer radius, radius * l / layer, never divides by zero.
        this.layer = Math.max(1, layer);
        invalidate();
    }

    public void setRadarLineColor(int color) {
        this.radarLineColor = color;
        invalidate();
    }

    /** Fill colours of the layers, from the centre outwards; an empty list leaves them unfilled. */
    public void setLayerColor(List<Integer> colors) {
        // Only as many layers as there are colours get filled. With two colours and five layers,
        // the inner two are filled and the outer three are only outlined.
        this.layerColors = colors == null ? new ArrayList<Integer>() : colors;
        invalidate();
    }

    public void setVertexText(List<String> vertexText) {
        this.vertexText = vertexText == null ? new ArrayList<String>() : vertexText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int count = vertexText.size();
        // A polygon needs three vertices, so with fewer than three texts, or no data set, only the
        // hint is drawn, centred in the view.
        if (count < 3 || dataSets.isEmpty()) {
            canvas.drawText(emptyHint, cx, cy, textPaint);
            return;
        }
        // Two and a half text sizes are kept free around the web for the vertex texts; for
        // example, a 400x300 view with 30px text gets radius 150 - 75 = 75.
        float radius = Math.min(getWidth(), getHeight()) / 2f - textPaint.getTextSize() * 2.5f;
        // Drawing from the outermost layer inwards paints each smaller filled ring over the larger
        // one, so every ring keeps its own colour.
        for (int l = layer; l >= 1; l--) {
            // Layer l gets l/layer of the full radius; for example, layer 3 of 5 at radius 100
            // gives 60.
            Path web = polygon(cx, cy, radius * l / layer, count, null);
            if (l - 1 < layerColors.size()) {
                fillPaint.setStyle(Paint.Style.FILL);
                // Index 0 of layerColors is the innermost layer.
                fillPaint.setColor(layerColors.get(l - 1));
                canvas.drawPath(web, fillPaint);
            }
            // Set on every pass because the data-set pass below changes linePaint's colour, and
            // the paint is reused on the next draw.
            linePaint.setColor(radarLineColor);
            canvas.drawPath(web, linePaint);
        }
        // The axes use the radar line colour that the last web left on linePaint.
        for (int i = 0; i < count; i++) {
            double angle = rotateAngle + 2 * Math.PI * i / count;
            float x = cx + (float) (radius * Math.cos(angle));
            float y = cy + (float) (radius * Math.sin(angle));
            canvas.drawLine(cx, cy, x, y, linePaint);
            // Each text sits on its axis line, 1.2 text sizes beyond the outer web.
            float tx = cx + (float) ((radius + textPaint.getTextSize() * 1.2f) * Math.cos(angle));
            float ty = cy + (float) ((radius + textPaint.getTextSize() * 1.2f) * Math.sin(angle));
            // Text is drawn from its baseline, so moving it down a third of the text size roughly
            // centres it vertically on that point.
            canvas.drawText(vertexText.get(i), tx, ty + textPaint.getTextSize() / 3, textPaint);
        }
        for (RadarDataSet set : dataSets) {
            Path shape = polygon(cx, cy, radius, count, set.getValues());
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(set.getColor());
            // setColor also sets alpha from the colour, so setAlpha must come after it to make the
            // fill see-through. The outline below uses the full colour.
            fillPaint.setAlpha(120);
            canvas.drawPath(shape, fillPaint);
            linePaint.setColor(set.getColor());
            canvas.drawPath(shape, linePaint);
        }
    }

    /** A closed polygon of count vertices; with values, each vertex is at value/maxValue of radius. */
    private Path polygon(float cx, float cy, float radius, int count, List<Float> values) {
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float r = radius;
            if (values != null) {
                // A missing or null value counts as 0 and puts that vertex at the centre; values
                // past count are ignored.
                float v = i < values.size() && values.get(i) != null ? values.get(i) : 0f;
                // For example, value 75 with maxValue 100 at radius 80 gives r = 60, while 150 is
                // capped at 80.
                r = radius * Math.max(0f, Math.min(v, maxValue)) / maxValue;
            }
            double angle = rotateAngle + 2 * Math.PI * i / count;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // Closing joins the last vertex back to the first.
        path.close();
        return path;
    }
}
