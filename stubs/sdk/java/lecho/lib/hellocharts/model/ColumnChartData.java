// Stand-in for lecho.lib.hellocharts.model.ColumnChartData of the hellocharts library, which no registry serves.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class ColumnChartData extends AbstractChartData {
    private final List<Column> columns;

    public ColumnChartData() {
        this(null);
    }

    public ColumnChartData(List<Column> columns) {
        this.columns = columns != null ? columns : new ArrayList<Column>();
    }

    public List<Column> getColumns() {
        return columns;
    }
}
