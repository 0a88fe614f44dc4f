// Stand-in for lecho.lib.hellocharts.view.ColumnChartView of the hellocharts library, which no registry serves: draws one bar
// per column (its subcolumns side by side), with their labels when the column has labels.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;

public class ColumnChartView extends AbstractChartView {
    private ColumnChartData data = new ColumnChartData();

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnChartData getColumnChartData() {
        return data;
    }

    /** null shows an empty chart. */
    public void setColumnChartData(ColumnChartData data) {
        // Unlike hellocharts, whose view fills in generated dummy data when given null, this stub
        // keeps an empty ColumnChartData.
        this.data = data != null ? data : new ColumnChartData();
        Viewport fit = new Viewport(-0.5f, 0, this.data.getColumns().size() - 0.5f, 0);
        for (Column column : this.data.getColumns()) {
            for (SubcolumnValue value : column.getValues()) {
                fit.top = Math.max(fit.top, value.getValue());
                fit.bottom = Math.min(fit.bottom, value.getValue());
            }
        }
        if (fit.top == fit.bottom) fit.top = fit.bottom + 1;
        resetViewports(fit);
    }

    @Override
    protected AbstractChartData getChartData() {
        return data;
    }

    @Override
    protected void drawData(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < data.getColumns().size(); i++) {
            Column column = data.getColumns().get(i);
            int count = column.getValues().size();
            // Each column's subcolumns share 0.8 of its unit width, from i - 0.4 to i + 0.4, where
            // hellocharts' default fill ratio is 0.75.
            float slot = (toX(i + 0.4f) - toX(i - 0.4f)) / Math.max(1, count);
            for (int j = 0; j < count; j++) {
                SubcolumnValue value = column.getValues().get(j);
                float left = toX(i - 0.4f) + j * slot;
                paint.setColor(value.getColor());
                canvas.drawRect(left, toY(value.getValue()), left + slot, toY(0), paint);
                if (column.hasLabels()) {
                    drawLabel(canvas, value.getLabelAsChars(), left + slot / 2, toY(value.getValue()) - sp(4),
                            value.getColor());
                }
            }
        }
    }
}
