// Stand-in for com.path.android.jobqueue.RetryConstraint of Path's android-priority-jobqueue 1.3, whose API no
// registry serves (only 1.1.2 is served).
package com.path.android.jobqueue;

public class RetryConstraint {
    public static final RetryConstraint RETRY = new RetryConstraint(true);
    public static final RetryConstraint CANCEL = new RetryConstraint(false);

    private final boolean retry;
    private Long newDelayInMs;

    public RetryConstraint(boolean retry) {
        this.retry = retry;
    }

    public boolean shouldRetry() {
        return retry;
    }

    public Long getNewDelayInMs() {
        return newDelayInMs;
    }

    public void setNewDelayInMs(Long newDelayInMs) {
        this.newDelayInMs = newDelayInMs;
    }
}
