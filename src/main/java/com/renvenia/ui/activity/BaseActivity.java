/*
 * Base for this app's activities. On creation it applies the theme, adds a soft reference to
 * itself to the application's activity list when that list exists, and paints the window
 * background white. Analytics session calls are paired in onResume and onPause.
 * getLayoutResByTemplate maps a numeric template id string to a list-row layout, using the
 * TemplateType string ids as input. The rest are helpers for starting activities, showing short
 * toasts on the application context, and showing or hiding the soft keyboard.
 */
package com.renvenia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ViewUtils;

/**
 * Activity的父类
 */
public class BaseActivity extends net.pellato.android.duxue.common.widget.BaseActivity {


    /**
     * Set from the system service each time it is needed, not once when the activity is created.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Numeric template codes and the string template ids. The string ids are the values that
     * getLayoutResByTemplate parses, for example TYPE_ID_THREE.
     */
    public interface TemplateType {
        final static int TYPE_ZERO = 0;
        final static int TYPE_ONE = 1;
        final static int TYPE_TWO = 2;
        final static int TYPE_101 = 101;
        final static int TYPE_202 = 202;
        final static int TYPE_FIVE = 5;
        final static int TYPE_SIX = 6;

        final static String TYPE_ID_ONE = "1";
        final static String TYPE_ID_TWO = "2";
        final static String TYPE_ID_THREE = "3";
        final static String TYPE_ID_FOUR = "4";
        final static String TYPE_ID_FIVE = "5";
        final static String TYPE_ID_SIX = "6";
        final static String TYPE_ID_EIGHT = "8";
        final static String TYPE_ID_NINE = "9";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        // A soft reference is stored, so the list does not keep this activity from being
        // reclaimed. Nothing is registered when the list is null.
        if (MyApplication.getInstance().activities != null) {
            SoftReference soft = new SoftReference<BaseActivity>(this);
            MyApplication.getInstance().activities.add(soft);
        }
        // Sets a white background on the whole window.
        getWindow().getDecorView().setBackgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * 模板编号转换
     */
    public static int getLayoutResByTemplate(String template) {
        // -1 is returned only for template 9. Every other number maps to a layout.
        int layoutRes = -1;
        // The id must be a decimal integer string. A null or non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        switch (Integer.valueOf(template)) {
            case 1:
                layoutRes = R.layout.item_channel_template_1;
                break;
            case 2:
                layoutRes = R.layout.item_channel_template_2;
                break;
            case 3:
                layoutRes = R.layout.item_channel_template_3;
                break;
            case 4:
                layoutRes = R.layout.item_channel_template_4;
                break;
            case 5:
                layoutRes = R.layout.item_channel_template_5;
                break;
            case 6:
                layoutRes = R.layout.item_channel_template_6;
                break;
            case 8:
                layoutRes = R.layout.item_channel_template_88;
                break;
            // Template 9 has no layout and leaves -1.
            case 9:
                break;
            case 10:
                layoutRes = R.layout.item_channel_message_10;
                break;
            case 11:
                layoutRes = R.layout.item_channel_template_11;
                break;
            case 12:
                layoutRes = R.layout.item_channel_template_12;
                break;
            // Any unlisted number falls back to template_10. Note that id 10 itself maps to a
            // different, message row layout.
            default:
                layoutRes = R.layout.item_channel_template_10;
                break;
        }
        return layoutRes;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics onResume here and onPause below must be called as a pair, so each visible
        // period of the activity is timed.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Intent跳转界面
     */
    public void startActivityOfClass(final Class cls) {
        Intent intent = new Intent(this, cls);
        super.startActivity(intent);
    }

    /**
     * 带参数跳转
     */
    public void startActivityWithExtras(final Class cls, final Bundle extras) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(extras);
        super.startActivity(intent);
    }

    /**
     * 带参数跳转到新的Activity，并有返回值
     */
    public void startActivityForResultWithExtras(final Class cls, final Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.putExtras(extras);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 带返回值跳转
     */
    public void startActivityForResultOfClass(final Class cls, int requestId) {
        Intent intent = new Intent(this, cls);
        super.startActivityForResult(intent, requestId);
    }

    public void showToastText(final CharSequence text) {
        Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public void showToastResource(final int resId) {
        Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }

    public void hideSoftInput() {
        // Does nothing when no view has focus or the focused view is not attached to a window.
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void toggleSoftInput() {
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips the keyboard: it shows it when hidden and hides it when shown. HIDE_NOT_ALWAYS
        // only applies when hiding.
        inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void openSoftInputWindow(View view) {
        ViewUtils.showKeyboard(view);
    }

}
