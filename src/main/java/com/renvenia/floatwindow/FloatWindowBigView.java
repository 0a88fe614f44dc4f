/*
 * Builds the large floating prompt that tells the user the account has been logged in elsewhere,
 * and handles its one confirm button. The constructor inflates the layout into this view and
 * copies the layout width and height of big_window_layout into static fields.
 * MyWindowManager.createBigWindow reads those fields right after construction to size and center
 * the window. A tap on the confirm button removes both floating windows, stores false under
 * "isWindowShouldBeVisable", resets MyApplication.countO to 0 and starts SplashActivity in a new
 * task.
 */
package com.renvenia.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.module.launch.SplashActivity;

/**
 * @desc 悬浮框大窗口
 */

public class FloatWindowBigView extends LinearLayout {
    /**
     * 记录大悬浮窗的宽度
     */
    public static int bigWindowWidth;
    /**
     * 记录大悬浮窗的高度
     */
    public static int bigWindowHeight;

    public FloatWindowBigView(final Context context) {
        super(context);
        LogUtil.error(FloatWindowBigView.class.getSimpleName(), "FloatWindowBigView");
        LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
        View view = findViewById(R.id.big_window_layout);
        // These are the declared layout parameters, read before any measure pass, so they are
        // pixel sizes only when the XML gives fixed dimensions; MATCH_PARENT or WRAP_CONTENT would
        // arrive as negative constants.
        bigWindowWidth = view.getLayoutParams().width;
        bigWindowHeight = view.getLayoutParams().height;
        ((TextView)findViewById(R.id.tv_title)).setText("您的账号已在别处登录");
        // 点击跳转到欢迎页
        ((TextView)findViewById(R.id.tv_ok)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.error(FloatWindowBigView.class.getSimpleName(), "onClick");
                // Each remove call checks its view for null first, so it does nothing if that
                // window is already gone.
                MyWindowManager.removeBigWindow(context);
                MyWindowManager.removeSmallWindow(context);
                SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(context);
                //编辑它
                SharedPreferences.Editor editPreferences= sp.edit();
                editPreferences.putBoolean("isWindowShouldBeVisable", false);
                // commit() writes synchronously, so the flag is stored before SplashActivity is
                // started below.
                editPreferences.commit();

                // CLEAR_TASK only takes effect together with NEW_TASK, and NEW_TASK is also
                // required when context is not an Activity.
                Intent intent = new Intent(context, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); // 清除任务栈中已有的Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 在新的任务中启动Activity

                MyApplication.countO = 0;
                context.startActivity(intent);
            }
        });
    }
}
