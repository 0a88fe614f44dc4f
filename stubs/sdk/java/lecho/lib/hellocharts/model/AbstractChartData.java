// Stand-in for lecho.lib.hellocharts.model.AbstractChartData of the hellocharts library, which no registry serves.
package lecho.lib.hellocharts.model;

public abstract class AbstractChartData {
    private Axis axisXBottom;
    private Axis axisYLeft;

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisXBottom(Axis axis) {
        axisXBottom = axis;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    public void setAxisYLeft(Axis axis) {
        axisYLeft = axis;
    }
}
