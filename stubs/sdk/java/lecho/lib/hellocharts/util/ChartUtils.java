// Stand-in for lecho.lib.hellocharts.util.ChartUtils of the hellocharts library, which no registry serves.
package lecho.lib.hellocharts.util;

import android.graphics.Color;

public class ChartUtils {
    public static final int DEFAULT_COLOR = Color.parseColor("#DFDFDF");
    public static final int[] COLORS = new int[]{Color.parseColor("#33B5E5"), Color.parseColor("#AA66CC"),
            Color.parseColor("#99CC00"), Color.parseColor("#FFBB33"), Color.parseColor("#FF4444")};
}
