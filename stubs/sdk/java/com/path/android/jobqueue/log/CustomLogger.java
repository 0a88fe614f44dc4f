// Stand-in for com.path.android.jobqueue.log.CustomLogger of Path's android-priority-jobqueue 1.3, whose API no
// registry serves (only 1.1.2 is served).
package com.path.android.jobqueue.log;

public interface CustomLogger {
    boolean isDebugEnabled();

    void d(String text, Object... args);

    void e(Throwable t, String text, Object... args);

    void e(String text, Object... args);
}
