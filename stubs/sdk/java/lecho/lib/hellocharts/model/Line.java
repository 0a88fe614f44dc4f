// Stand-in for lecho.lib.hellocharts.model.Line of the hellocharts library, which no registry serves.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.util.ChartUtils;

/**
 * Keeps points, colour and label flag; a null list becomes an empty one.
 */
public class Line {
    private final List<PointValue> values;
    private int color = ChartUtils.DEFAULT_COLOR;
    private boolean hasLabels;

    public Line(List<PointValue> values) {
        this.values = values != null ? values : new ArrayList<PointValue>();
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }
}
