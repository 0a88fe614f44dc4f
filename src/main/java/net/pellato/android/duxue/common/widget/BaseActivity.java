package net.pellato.android.duxue.common.widget;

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
}
