// Stand-in for lecho.lib.hellocharts.model.Column of the hellocharts library, which no registry serves.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps subcolumns and a label flag; setValues(null) stores an empty list.
 */
public class Column {
    private List<SubcolumnValue> values = new ArrayList<>();
    private boolean hasLabels;

    public List<SubcolumnValue> getValues() {
        return values;
    }

    public Column setValues(List<SubcolumnValue> values) {
        this.values = values != null ? values : new ArrayList<SubcolumnValue>();
        return this;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public Column setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }
}
