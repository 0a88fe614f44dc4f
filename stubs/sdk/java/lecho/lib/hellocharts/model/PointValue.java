// Stand-in for lecho.lib.hellocharts.model.PointValue of the hellocharts library, which no registry serves.
package lecho.lib.hellocharts.model;

/**
 * Keeps fixed x and y and an optional char label.
 */
public class PointValue {
    private final float x;
    private final float y;
    private char[] label;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public PointValue setLabel(String label) {
        this.label = label == null ? null : label.toCharArray();
        return this;
    }

    public char[] getLabelAsChars() {
        return label;
    }
}
