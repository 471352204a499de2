/*
 * Wraps a ChartView that fills the frame and a small unit TextView over its top-left corner.
 * setData turns each plain value into a ChartDataItem whose selection label is its own map key;
 * the other setters pass straight through to the chart.
 */
package cc.dranevan.widget.linechart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.dranevan.widget.linechart.model.ChartDataItem;
import cc.dranevan.widget.linechart.model.ChartScaleItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The BMI history's line chart: a ChartView fed with one plain value per label (-1 for a day
 * without a value), with the unit shown in its top corner.
 */
public class BMIChartView extends FrameLayout {
    private final ChartView chartView;
    private final TextView unitText;

    public BMIChartView(Context context) {
        this(context, null);
    }

    public BMIChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same attrs are handed to the inner chart, so the XML attributes of this view also
        // reach the chart's View constructor.
        chartView = new ChartView(context, attrs);
        addView(chartView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        unitText = new TextView(context);
        // The size is in sp, TextView's default unit.
        unitText.setTextSize(11);
        addView(unitText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START));
    }

    public void setData(Map<String, Float> values, List<String> labels, List<ChartScaleItem> scales) {
        // The keys of values are the labels. A label missing from values gets no point, and a
        // value below 0 is kept here but ChartView draws no point for it.
        Map<String, ChartDataItem> items = new HashMap<>();
        for (Map.Entry<String, Float> entry : values.entrySet()) {
            // The key also becomes the text shown when the point is selected, so the selection
            // shows the label rather than the number.
            items.put(entry.getKey(), new ChartDataItem(entry.getValue(), entry.getKey()));
        }
        // ChartView.setData clears the selection and the scroll, so setSelectIndex or setScrollEnd
        // must be called after this.
        chartView.setData(items, labels, scales);
    }

    public void setSelectIndex(int index) {
        chartView.setSelectIndex(index);
    }

    public void setScrollEnd(boolean scrollEnd) {
        chartView.setScrollEnd(scrollEnd);
    }

    public void setUnit(String unit) {
        unitText.setText(unit);
    }
}
