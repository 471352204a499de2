/*
 * Holds one polygon's values and colour for RadarView, which reads them through the
 * package-private getters.
 */
package cc.dranevan.widget.radarview;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * One polygon of a RadarView: a value per vertex, in the order of the vertex texts.
 */
public class RadarDataSet {
    private final List<Float> values;
    private int color = Color.BLUE;

    public RadarDataSet(List<Float> values) {
        // The list is kept, not copied, so later changes to it show whenever the view next draws.
        // A null list becomes an empty one, and every vertex of that polygon then collapses to the
        // centre.
        this.values = values == null ? new ArrayList<Float>() : values;
    }

    public void setColor(int color) {
        this.color = color;
    }

    List<Float> getValues() {
        return values;
    }

    int getColor() {
        return color;
    }
}
