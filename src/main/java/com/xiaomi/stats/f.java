/*
 * Collects push-channel statistics in one process-wide instance and packs them into size-limited
 * thrift batches for upload. Events go into the shared store f_2 through a(event). e() checks that
 * reporting is on and its window has not run out, picks a byte limit, and has b(int) drain the
 * newest pending stats into one batch. a(int) opens a time window that is measured from the first
 * enable, and h() closes it once that time has passed.
 */
package com.xiaomi.stats;

import com.xiaomi.channel.commonutils.android.i;
import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.ah;
import com.xiaomi.smack.l;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.thrift.protocol.k;

public class f {
    private String a_3;
    private int c;
    private e e_2;
    private long d_3;
    private boolean b_3 = false;
    private com.xiaomi.channel.commonutils.stats.a f_2 = com.xiaomi.channel.commonutils.stats.a.a();

    /**
     * Holder class: the instance is created on the first call of a(), when the JVM initializes
     * this class.
     */
    static class a {
        static final f a = new f();
    }

    public static f a() {
        return a.a;
    }

    public static e b() {
        return a().e_2;
    }

    /**
     * An entry with a of 0 carries a ready event in c. Any other entry becomes a
     * CHANNEL_STATS_COUNTER event built by f() from its a and b values. An entry with a of 0 whose
     * c is not an event yields null.
     */
    private com.xiaomi.push.thrift.b a(com.xiaomi.channel.commonutils.stats.a.a_2 stat) {
        com.xiaomi.push.thrift.b targetEvent = null;
        if (stat.a == 0) {
            if (stat.c instanceof com.xiaomi.push.thrift.b) {
                targetEvent = (com.xiaomi.push.thrift.b) stat.c;
            }
        } else {
            targetEvent = f();
            targetEvent.a(com.xiaomi.push.thrift.a.CHANNEL_STATS_COUNTER.a());
            targetEvent.c(stat.a);
            targetEvent.c(stat.b);
        }
        return targetEvent;
    }

    // Serializes pending stats, newest first, until the byte limit is exceeded.
    private com.xiaomi.push.thrift.c b(int bytesPerPost) {
        List<com.xiaomi.push.thrift.b> events = new ArrayList<>();
        com.xiaomi.push.thrift.c batch = new com.xiaomi.push.thrift.c(this.a_3, events);
        if (!com.xiaomi.channel.commonutils.network.d.f(this.e_2.a_3)) {
            batch.a(com.xiaomi.channel.commonutils.android.e.f(this.e_2.a_3));
        }
        // The batch header is written first, so its bytes count toward the limit before any event
        // is added.
        org.apache.thrift.transport.b buffer = new org.apache.thrift.transport.b(bytesPerPost);
        org.apache.thrift.protocol.e protocol = new k.a().a(buffer);
        try {
            batch.b(protocol);
        } catch (org.apache.thrift.f ignored) {
        }
        LinkedList<com.xiaomi.channel.commonutils.stats.a.a_2> pending = this.f_2.c();
        try {
            while (pending.size() > 0) {
                com.xiaomi.channel.commonutils.stats.a.a_2 stat = pending.getLast();
                com.xiaomi.push.thrift.b statsEvent = a(stat);
                if (statsEvent != null) {
                    statsEvent.b(protocol);
                }
                // The event that pushes the size over the limit is neither added nor removed, so
                // it stays queued for the next batch; null events are removed without adding
                // anything.
                if (buffer.A_() > bytesPerPost) {
                    break;
                }
                if (statsEvent != null) {
                    events.add(statsEvent);
                }
                pending.removeLast();
            }
        } catch (NoSuchElementException | org.apache.thrift.f ignored) {
        }
        return batch;
    }

    /**
     * Records the window start only once, so a later enable does not push it forward.
     */
    private void g() {
        if (this.d_3 == 0) {
            this.d_3 = System.currentTimeMillis();
        }
    }

    /**
     * Once more than c milliseconds have passed since d_3, reporting is switched off and the start
     * time is cleared.
     */
    private void h() {
        if (this.b_3 && System.currentTimeMillis() - this.d_3 > ((long) this.c)) {
            this.b_3 = false;
            this.d_3 = 0;
        }
    }

    // The age is given in seconds and capped at seven days (604800000 ms).
    public void a(int maxAgeSeconds) {
        // Non-positive ages are ignored. For example, 3600 gives 3,600,000 ms, while 700,000 gives
        // 700,000,000 ms, which is capped to 604,800,000.
        if (maxAgeSeconds > 0) {
            this.b_3 = true;
            long ageMillis = maxAgeSeconds * 1000L;
            int maxAge = ageMillis > 604800000 ? 604800000 : (int) ageMillis;
            if (this.c != maxAge) {
                this.c = maxAge;
            }
            g();
        }
    }

    public synchronized void a(XMPushService service, l connection) {
        this.e_2 = new e(service);
        this.a_3 = "";
        if (connection != null) {
            connection.a(this.e_2);
        }
        ah.a().a(new g(this));
    }

    synchronized void a(com.xiaomi.push.thrift.b event) {
        this.f_2.a(event);
    }

    public boolean c() {
        return this.b_3;
    }

    /**
     * h() runs first, so an expired window reports false even while stats are pending.
     */
    boolean d() {
        h();
        return this.b_3 && this.f_2.b() > 0;
    }

    synchronized com.xiaomi.push.thrift.c e() {
        com.xiaomi.push.thrift.c batch;
        batch = null;
        if (d()) {
            int mtuInByte;
            // Returns null when d() is false; otherwise the budget is 750 bytes when this check
            // passes on i.a(), and 375 bytes when it does not.
            if (com.xiaomi.channel.commonutils.network.d.f(i.a())) {
                mtuInByte = 750;
            } else {
                mtuInByte = 375;
            }
            batch = b(mtuInByte);
        }
        return batch;
    }

    com.xiaomi.push.thrift.b f() {
        com.xiaomi.push.thrift.b event = new com.xiaomi.push.thrift.b();
        event.a_3 = 0;
        event.c = 1;
        event.a("");
        event.d((int) (System.currentTimeMillis() / 1000));
        if (!(this.e_2 == null || this.e_2.a_3 == null)) {
            event.a(com.xiaomi.channel.commonutils.network.d.g(this.e_2.a_3));
            // Without b_3, the event is returned without the e() value.
            if (!(this.e_2.b_3 == null ? false : true)) {
                return event;
            }
            event.e(this.e_2.b_3.e());
        } else {
            // a(14400000) takes seconds, so 14,400,000,000 ms exceeds the cap and the window
            // becomes seven days; a counter event with value 1000 is queued alongside.
            com.xiaomi.channel.commonutils.logger.b.a("createStatsEvent err: context is null");
            a(14400000);
            com.xiaomi.push.thrift.b counterEvent = new com.xiaomi.push.thrift.b(event);
            counterEvent.a(com.xiaomi.push.thrift.a.CHANNEL_STATS_COUNTER.a());
            counterEvent.c(1000);
            a(counterEvent);
        }
        return event;
    }
}
