/*
 * Keeps one shared progress dialog for the app. Each show call replaces the current dialog,
 * cancelling the old one if it is still showing and its activity isn't finishing. It then inflates
 * a message layout and shows the new dialog only when the activity is alive. dismiss clears both
 * references. setOnCancelListener acts on the current dialog, so it must come after show and
 * before dismiss.
 */
package net.pellato.android.duxue.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.LogUtil;

public class ProgressDialog {
    private static final String className = ProgressDialog.class.getSimpleName();
    private Activity activity;
    private Dialog dialog;
    /**
     * Eagerly created singleton that holds the last activity until dismiss.
     */
    private static ProgressDialog instance = new ProgressDialog();

    private ProgressDialog() {
    }

    public static ProgressDialog getInstance() {
        return instance;
    }

    public void show(Activity context, String info) {
        show(context, info, true);
    }

    public void show(Activity context, int stringRes) {
        // The text comes from the application context; the activity is used only for the dialog
        // window.
        show(context, MyApplication.getInstance().getString(stringRes), true);
    }

    public void show(Activity context, int stringRes, boolean cancelable) {
        show(context, MyApplication.getInstance().getString(stringRes), cancelable);
    }

    public void show(Activity context, String info, boolean cancelable) {
        LogUtil.error(className, "show: " + info);
        if (dialog != null && dialog.isShowing() && activity != null) {
            if (!activity.isFinishing()) {
                // cancel runs any cancel listener set on the old dialog.
                dialog.cancel();
            }
        }
        activity = context;
        dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_progress, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_info);
        tv.setText(info);
        dialog.setContentView(view);
        // When the activity is finishing the dialog is never shown but still becomes the current
        // one.
        if (context != null && !context.isFinishing()) dialog.show();
        dialog.setCancelable(cancelable);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        // Throws if no dialog is current, since dialog is null before the first show and after
        // dismiss.
        dialog.setOnCancelListener(onCancelListener);
    }

    public void dismiss() {
        LogUtil.error(className, "cancel: ");
        // Errors from dismissing are swallowed so callers never fail here.
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {

        } finally {
            // Clearing both references stops the activity from being held and makes the next show
            // start fresh.
            dialog = null;
            activity = null;
        }
    }
}
