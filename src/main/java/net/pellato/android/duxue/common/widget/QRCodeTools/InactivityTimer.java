/*
 * Finishes the activity five minutes after the last call to onActivity, with one pending task on
 * the main looper. The countdown is paused by onPause or shutdown and restarted by onResume.
 */
package net.pellato.android.duxue.common.widget.QRCodeTools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a scan, so the camera is not left on.
 */
public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    public InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        // The countdown starts as soon as the timer is built.
        onActivity();
    }

    public void onActivity() {
        // Removing before posting keeps only one pending finish, so each call restarts the full
        // five minutes.
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }

    /**
     * While paused, nothing is pending, and onResume starts a fresh five minutes.
     */
    public void onPause() {
        handler.removeCallbacks(finishTask);
    }

    public void onResume() {
        onActivity();
    }

    public void shutdown() {
        handler.removeCallbacks(finishTask);
    }
}
