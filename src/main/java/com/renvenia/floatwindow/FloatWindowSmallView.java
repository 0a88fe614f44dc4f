/*
 * Small floating window view: it inflates its layout and copies the declared width and height into
 * static fields. Each new instance overwrites the values that every reader sees. setParams keeps
 * the window layout params.
 */
package com.renvenia.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.renvenia.russula.R;

/**
 * @desc 悬浮框小窗口
 */
public class FloatWindowSmallView extends LinearLayout {
    /**
     * 记录小悬浮窗的宽度
     */
    public static int smallWindowWidth;
    /**
     * 记录小悬浮窗的高度
     */
    public static int smallWindowHeight;

    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams params;

    /**
     * Inflates the layout and records its declared size, which MyWindowManager reads right after.
     */
    public FloatWindowSmallView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
        View view = findViewById(R.id.small_window_layout);
        // These are the XML layout params, not measured sizes, so a match_parent or wrap_content
        // there would store -1 or -2.
        smallWindowWidth = view.getLayoutParams().width;
        smallWindowHeight = view.getLayoutParams().height;
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }
}
