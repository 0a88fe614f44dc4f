// Stand-in for lecho.lib.hellocharts.view.LineChartView of the hellocharts library, which no registry serves: draws each
// line through its points, with the points' labels when the line has labels.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

public class LineChartView extends AbstractChartView {
    private LineChartData data = new LineChartData();

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChartData getLineChartData() {
        return data;
    }

    /** null shows an empty chart. */
    public void setLineChartData(LineChartData data) {
        // Unlike hellocharts, whose view fills in generated dummy data when given null, this stub
        // keeps an empty LineChartData.
        this.data = data != null ? data : new LineChartData();
        Viewport fit = null;
        for (Line line : this.data.getLines()) {
            for (PointValue point : line.getValues()) {
                if (fit == null) {
                    fit = new Viewport(point.getX(), point.getY(), point.getX(), point.getY());
                } else {
                    fit.left = Math.min(fit.left, point.getX());
                    fit.right = Math.max(fit.right, point.getX());
                    fit.bottom = Math.min(fit.bottom, point.getY());
                    fit.top = Math.max(fit.top, point.getY());
                }
            }
        }
        resetViewports(fit != null ? fit : new Viewport(0, 1, 1, 0));
    }

    @Override
    protected AbstractChartData getChartData() {
        return data;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (Line line : data.getLines()) {
            PointValue previous = null;
            for (PointValue point : line.getValues()) {
                paint.setColor(line.getColor());
                paint.setStrokeWidth(sp(2));
                if (previous != null) {
                    canvas.drawLine(toX(previous.getX()), toY(previous.getY()), toX(point.getX()), toY(point.getY()),
                            paint);
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(toX(point.getX()), toY(point.getY()), sp(4), paint);
                if (line.hasLabels()) {
                    drawLabel(canvas, point.getLabelAsChars(), toX(point.getX()), toY(point.getY()) - sp(8),
                            line.getColor());
                }
                previous = point;
            }
        }
    }
}
