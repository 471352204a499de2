/*
 * Holds one chart point. The value and label are fixed at construction; only the attached object
 * can change later.
 */
package cc.dranevan.widget.linechart.model;

/**
 * One point of a ChartView: its value (below 0: no point drawn), the label shown when it is
 * selected, and any object the caller keeps with it.
 */
public class ChartDataItem {
    private float value;
    private String label;
    /**
     * ChartView never reads this; it is only for the caller.
     */
    private Object data;

    public ChartDataItem(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
