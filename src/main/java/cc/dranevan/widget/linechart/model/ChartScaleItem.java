/*
 * Holds one scale mark and cannot change after construction. ChartView reads its value for the
 * range and, when it is marked, draws its dashed line and label.
 */
package cc.dranevan.widget.linechart.model;

/**
 * One mark of a ChartView's vertical scale: its value and label; a marked one is drawn as a
 * dashed line across the chart.
 */
public class ChartScaleItem {
    private float value;
    private String label;
    /**
     * An unmarked item still sets the range when it is the first or last in the list.
     */
    private boolean marked;

    public ChartScaleItem(float value, String label, boolean marked) {
        this.value = value;
        this.label = label;
        this.marked = marked;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public boolean isMarked() {
        return marked;
    }
}
