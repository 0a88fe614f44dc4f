// Stand-in for com.path.android.jobqueue.JobManager of Path's android-priority-jobqueue 1.3, whose API no registry
// serves (only 1.1.2 is served). An in-memory queue: jobs run on consumer threads (started as the Configuration
// says) after their delay, higher priority first and one at a time per group; a job that throws runs again while
// shouldReRunOnThrowable says RETRY and its retry limit allows, otherwise onCancel is called. Cancelling by tags
// removes waiting jobs (calling their onCancel); running jobs finish and are reported as failed to cancel.
// Jobs are not persisted.
package com.path.android.jobqueue;

import android.content.Context;

import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JobManager {
    private final Configuration config;
    private final List<Entry> waiting = new ArrayList<>();
    private final List<Job> running = new ArrayList<>();
    private final Set<String> runningGroups = new HashSet<>();
    private final ExecutorService background = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "JobManager background");
        thread.setDaemon(true);
        return thread;
    });
    private boolean started = true;
    private int consumers;
    private long addCount;

    private static final class Entry {
        final Job job;
        final long order;
        long runAt;

        Entry(Job job, long order, long runAt) {
            this.job = job;
            this.order = order;
            this.runAt = runAt;
        }
    }

    public JobManager(Context context, Configuration config) {
        this.config = config;
    }

    public void addJobInBackground(final Job job) {
        background.execute(() -> {
            job.onAdded();
            synchronized (JobManager.this) {
                waiting.add(new Entry(job, addCount++, System.currentTimeMillis() + job.params.delayMs));
                wakeConsumers();
            }
        });
    }

    /** Lets consumers take jobs again after stop(). */
    public synchronized void start() {
        started = true;
        wakeConsumers();
    }

    /** Consumers take no new job until start(); running jobs go on. */
    public synchronized void stop() {
        started = false;
    }

    public CancelResult cancelJobs(TagConstraint constraint, String... tags) {
        CancelResult result = new CancelResult();
        List<Job> removed = new ArrayList<>();
        synchronized (this) {
            for (int i = waiting.size() - 1; i >= 0; i--) {
                Job job = waiting.get(i).job;
                if (matches(job, constraint, tags)) {
                    waiting.remove(i);
                    removed.add(job);
                }
            }
            for (Job job : running) {
                if (matches(job, constraint, tags)) {
                    job.cancelled = true;
                    result.failedToCancel.add(job);
                }
            }
        }
        for (Job job : removed) {
            job.cancelled = true;
            job.onCancel();
            result.cancelledJobs.add(job);
        }
        return result;
    }

    public void cancelJobsInBackground(final CancelResult.AsyncCancelCallback callback,
                                       final TagConstraint constraint, final String... tags) {
        background.execute(() -> {
            CancelResult result = cancelJobs(constraint, tags);
            if (callback != null) callback.onCancelled(result);
        });
    }

    private static boolean matches(Job job, TagConstraint constraint, String[] tags) {
        List<String> wanted = Arrays.asList(tags);
        return constraint == TagConstraint.ALL ? job.getTags().containsAll(wanted)
                : !java.util.Collections.disjoint(job.getTags(), wanted);
    }

    /** Wakes idle consumers and starts another one while the waiting jobs outnumber what the running ones take. */
    private void wakeConsumers() {
        notifyAll();
        if (!started || waiting.isEmpty()) return;
        if (consumers < Math.max(1, config.getMinConsumerCount())
                || (consumers < config.getMaxConsumerCount()
                && waiting.size() > consumers * Math.max(1, config.getLoadFactor()))) {
            consumers++;
            Thread thread = new Thread(this::consume, "JobManager consumer");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void consume() {
        while (true) {
            Entry entry;
            synchronized (this) {
                long idleUntil = System.currentTimeMillis() + config.getConsumerKeepAlive() * 1000L;
                while ((entry = next()) == null) {
                    long now = System.currentTimeMillis();
                    if (now >= idleUntil) {
                        consumers--;
                        return;
                    }
                    long wait = idleUntil - now;
                    for (Entry e : waiting) {
                        if (e.runAt > now) wait = Math.min(wait, e.runAt - now);
                    }
                    try {
                        wait(Math.max(1, wait));
                    } catch (InterruptedException e) {
                        consumers--;
                        return;
                    }
                }
                waiting.remove(entry);
                running.add(entry.job);
                if (entry.job.params.groupId != null) runningGroups.add(entry.job.params.groupId);
            }
            run(entry);
            synchronized (this) {
                running.remove(entry.job);
                if (entry.job.params.groupId != null) runningGroups.remove(entry.job.params.groupId);
                wakeConsumers();
            }
        }
    }

    /** The ready job to run next: its delay passed, its group idle, highest priority, then oldest. */
    private Entry next() {
        if (!started) return null;
        long now = System.currentTimeMillis();
        Entry best = null;
        Set<String> blockedGroups = new HashSet<>(runningGroups);
        List<Entry> byOrder = new ArrayList<>(waiting);
        byOrder.sort((a, b) -> Long.compare(a.order, b.order));
        for (Entry e : byOrder) {
            String group = e.job.params.groupId;
            if (group != null && blockedGroups.contains(group)) continue;
            if (group != null) blockedGroups.add(group);
            if (e.runAt > now) continue;
            if (best == null || e.job.params.priority > best.job.params.priority) best = e;
        }
        return best;
    }

    private void run(Entry entry) {
        Job job = entry.job;
        job.currentRunCount++;
        try {
            job.onRun();
            debug("finished job %s", job);
        } catch (Throwable t) {
            CustomLogger logger = config.getCustomLogger();
            if (logger != null) logger.e(t, "error while running job %s", job);
            RetryConstraint retry = job.currentRunCount < job.getRetryLimit() && !job.cancelled
                    ? job.shouldReRunOnThrowable(t, job.currentRunCount, job.getRetryLimit())
                    : RetryConstraint.CANCEL;
            if (retry != null && retry.shouldRetry() && !job.cancelled) {
                Long delay = retry.getNewDelayInMs();
                synchronized (this) {
                    entry.runAt = System.currentTimeMillis() + (delay == null ? 0 : delay);
                    waiting.add(entry);
                }
            } else {
                job.onCancel();
            }
        }
    }

    private void debug(String text, Object... args) {
        CustomLogger logger = config.getCustomLogger();
        if (logger != null && logger.isDebugEnabled()) logger.d(text, args);
    }
}
