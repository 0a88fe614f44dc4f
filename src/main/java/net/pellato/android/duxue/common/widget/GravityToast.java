/*
 * Shows a Toast at the given gravity with zero offsets, taking either a text or a string resource.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shown at the given gravity.
 */
public class GravityToast {

    public static void show(Context context, CharSequence text, int duration, int gravity) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void show(Context context, int resId, int duration, int gravity) {
        show(context, context.getString(resId), duration, gravity);
    }
}
