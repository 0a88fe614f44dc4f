/*
 * Applies the app's fixed theme to a context and reads a theme attribute into a fresh TypedValue,
 * following references to the final value because resolveRefs is true.
 */
package net.pellato.android.duxue.common.util;

import android.content.Context;
import android.util.TypedValue;

import com.renvenia.russula.R;

public class ThemeUtils {

    public static void applyTheme(Context context) {
        context.setTheme(R.style.AppTheme);
    }

    public static TypedValue resolveThemeAttribute(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // The boolean result of resolveAttribute is dropped, so when the attribute is missing the
        // caller still gets a TypedValue that was never filled in.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue;
    }

}
