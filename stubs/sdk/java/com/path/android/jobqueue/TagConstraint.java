// Stand-in for com.path.android.jobqueue.TagConstraint of Path's android-priority-jobqueue 1.3, whose API no
// registry serves (only 1.1.2 is served).
package com.path.android.jobqueue;

public enum TagConstraint {
    /** A job carrying any of the tags matches. */
    ANY,
    /** Only a job carrying all of the tags matches. */
    ALL
}
