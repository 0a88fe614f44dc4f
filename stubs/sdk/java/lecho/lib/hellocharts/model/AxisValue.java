// Stand-in for lecho.lib.hellocharts.model.AxisValue of the hellocharts library, which no registry serves.
package lecho.lib.hellocharts.model;

/**
 * Keeps a position and optional char label; setLabel(null) clears it.
 */
public class AxisValue {
    private final float value;
    private char[] label;

    public AxisValue(float value) {
        this.value = value;
    }

    public AxisValue(float value, char[] label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public AxisValue setLabel(String label) {
        this.label = label == null ? null : label.toCharArray();
        return this;
    }

    public char[] getLabelAsChars() {
        return label;
    }
}
