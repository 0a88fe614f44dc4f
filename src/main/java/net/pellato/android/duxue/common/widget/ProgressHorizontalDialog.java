/*
 * Singleton that owns at most one progress dialog at a time across screens. show or updateProgress
 * builds the dialog for the given activity, later updates change its text and bar in place, and
 * dismiss drops it.
 */
package net.pellato.android.duxue.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvenia.russula.R;

/**
 * One shared dialog with a text and a horizontal progress bar (0 to 100), as ProgressDialog.
 */
public class ProgressHorizontalDialog {
    /**
     * The dialog and its views live in this shared instance and stay referenced until dismiss.
     */
    private static ProgressHorizontalDialog instance = new ProgressHorizontalDialog();
    private Dialog dialog;
    private TextView infoText;
    private ProgressBar progressBar;

    private ProgressHorizontalDialog() {
    }

    public static ProgressHorizontalDialog getInstance() {
        return instance;
    }

    public void show(Activity context, int stringRes) {
        show(context, context.getString(stringRes), 0);
    }

    private void show(Activity context, String info, int progress) {
        // Any previous dialog is closed first so only one exists.
        dismiss();
        dialog = new Dialog(context, R.style.dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_progress_horizontal, null);
        infoText = (TextView) view.findViewById(R.id.tv_info);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        infoText.setText(info);
        progressBar.setProgress(progress);
        dialog.setContentView(view);
        // Back cannot close the dialog, so code must call dismiss.
        dialog.setCancelable(false);
        // No dialog is shown on a finishing activity, but it stays stored; the next updateProgress
        // sees it not showing and builds a new one.
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Shows the dialog first if it is not showing yet.
     */
    public void updateProgress(Activity context, String info, int progress) {
        // A missing or hidden dialog is rebuilt with the given values instead of being updated.
        if (dialog == null || !dialog.isShowing()) {
            show(context, info, progress);
        } else {
            infoText.setText(info);
            progressBar.setProgress(progress);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is cleared even when the dialog was not showing.
        dialog = null;
    }
}
