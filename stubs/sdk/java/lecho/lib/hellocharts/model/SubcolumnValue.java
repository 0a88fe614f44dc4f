// Stand-in for lecho.lib.hellocharts.model.SubcolumnValue of the hellocharts library, which no registry serves.
package lecho.lib.hellocharts.model;

import lecho.lib.hellocharts.util.ChartUtils;

/**
 * Keeps a fixed value, colour and optional label; setLabel(null) clears it.
 */
public class SubcolumnValue {
    private final float value;
    private int color = ChartUtils.DEFAULT_COLOR;
    private char[] label;

    public SubcolumnValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    public SubcolumnValue setColor(int color) {
        this.color = color;
        return this;
    }

    public SubcolumnValue setLabel(String label) {
        this.label = label == null ? null : label.toCharArray();
        return this;
    }

    public char[] getLabelAsChars() {
        return label;
    }
}
