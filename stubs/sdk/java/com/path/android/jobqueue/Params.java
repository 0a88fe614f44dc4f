// Stand-in for com.path.android.jobqueue.Params of Path's android-priority-jobqueue 1.3, whose API no registry
// serves (only 1.1.2 is served).
package com.path.android.jobqueue;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Params {
    final int priority;
    String groupId;
    long delayMs;
    final Set<String> tags = new HashSet<>();

    public Params(int priority) {
        this.priority = priority;
    }

    /** Jobs of one group run one at a time, in the order they were added. */
    public Params groupBy(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public Params addTags(String... tags) {
        Collections.addAll(this.tags, tags);
        return this;
    }

    public Params delayInMs(long delayMs) {
        this.delayMs = delayMs;
        return this;
    }

    public Params setDelayMs(long delayMs) {
        this.delayMs = delayMs;
        return this;
    }
}
