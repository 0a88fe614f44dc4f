// Stand-in for com.path.android.jobqueue.Job of Path's android-priority-jobqueue 1.3, whose API no registry serves
// (only 1.1.2 is served).
package com.path.android.jobqueue;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

public abstract class Job implements Serializable {
    private static final int RETRY_LIMIT = 20;

    final transient Params params;
    int currentRunCount;
    volatile boolean cancelled;

    protected Job(Params params) {
        this.params = params;
    }

    /** Called once, on a background thread, when the job has been taken into the queue. */
    public abstract void onAdded();

    /** Does the work on a consumer thread; throwing asks shouldReRunOnThrowable whether to run it again. */
    public abstract void onRun() throws Throwable;

    /** Called when the job was cancelled, or will not be run again after failing. */
    protected abstract void onCancel();

    protected abstract RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount);

    public Set<String> getTags() {
        return Collections.unmodifiableSet(params.tags);
    }

    public final int getCurrentRunCount() {
        return currentRunCount;
    }

    protected int getRetryLimit() {
        return RETRY_LIMIT;
    }

    public final boolean isCancelled() {
        return cancelled;
    }
}
