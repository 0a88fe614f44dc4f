/*
 * Launch pad view used with the small floating window. It holds one image whose selected state
 * marks readiness, and it stores a square size in static fields.
 */
package com.renvenia.floatwindow;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * @desc 火箭发射台: 小悬浮窗拖到它上面时被选中
 */
public class RocketLauncher extends LinearLayout {
    /**
     * 记录火箭发射台的宽度
     */
    public static int launcherWidth;
    /**
     * 记录火箭发射台的高度
     */
    public static int launcherHeight;

    private ImageView launcherImg;

    public RocketLauncher(Context context) {
        super(context);
        launcherImg = new ImageView(context);
        addView(launcherImg);
        // Converts 80 dp to pixels, e.g. 160 on a density 2.0 screen; the height is then set to
        // the same value.
        launcherWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
        launcherHeight = launcherWidth;
    }

    /**
     * 更新火箭发射台的显示状态
     */
    public void updateLauncherStatus(boolean isReadyToLaunch) {
        launcherImg.setSelected(isReadyToLaunch);
    }
}
