package net.pellato.android.duxue.common.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

/**
 * Base of every screen.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The app's cache directory, created when missing: the external one if there is one, else the
     * internal one.
     */
    public File getCacheFileSafe() {
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Registers a receiver for the app's own broadcasts, not exported where the system supports it
     * (API 33 and up), so other apps can't reach it.
     */
    public void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
}
