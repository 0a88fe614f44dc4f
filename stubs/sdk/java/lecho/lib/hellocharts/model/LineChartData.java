// Stand-in for lecho.lib.hellocharts.model.LineChartData of the hellocharts library, which no registry serves.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class LineChartData extends AbstractChartData {
    private final List<Line> lines;
    private float baseValue;

    public LineChartData() {
        this(null);
    }

    public LineChartData(List<Line> lines) {
        this.lines = lines != null ? lines : new ArrayList<Line>();
    }

    public List<Line> getLines() {
        return lines;
    }

    /** The value the area under a filled line reaches down to. */
    public LineChartData setBaseValue(float baseValue) {
        this.baseValue = baseValue;
        return this;
    }
}
