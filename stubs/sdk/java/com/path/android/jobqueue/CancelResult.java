// Stand-in for com.path.android.jobqueue.CancelResult of Path's android-priority-jobqueue 1.3, whose API no
// registry serves (only 1.1.2 is served).
package com.path.android.jobqueue;

import java.util.HashSet;
import java.util.Set;

public class CancelResult {
    final Set<Job> cancelledJobs = new HashSet<>();
    final Set<Job> failedToCancel = new HashSet<>();

    /** Jobs that were waiting and will not run. */
    public Set<Job> getCancelledJobs() {
        return cancelledJobs;
    }

    /** Jobs that were already running. */
    public Set<Job> getFailedToCancel() {
        return failedToCancel;
    }

    public interface AsyncCancelCallback {
        void onCancelled(CancelResult cancelResult);
    }
}
