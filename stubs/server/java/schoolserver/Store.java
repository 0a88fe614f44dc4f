package schoolserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The server's memory: kind -> id -> fields. One id sequence serves every kind; every record gets
 * id, uid (owner), dateline and update_time (seconds). Every write bumps the version of the kind
 * and of each declared scope ("member|class_id=3"), which answers the update_time/is_sync protocol.
 * Records handed out are copies.
 */
final class Store {
    private final Map<String, TreeMap<Long, Map<String, Object>>> kinds = new HashMap<>();
    private long sequence;
    private final Map<String, Long> versions = new HashMap<>();
    private final Map<String, String[]> scopes = new HashMap<>();
    private final long born = now();
    private long clock = born;

    /** Wall-clock seconds, read through java.time so that a test host's fake clock does not stop them. */
    static long now() {
        return java.time.Instant.now().getEpochSecond();
    }

    /** Declares (adds) fields of a kind whose values get their own version counter. */
    synchronized void scopes(String kind, String... fields) {
        java.util.LinkedHashSet<String> all = new java.util.LinkedHashSet<>(Arrays.asList(scopes.getOrDefault(kind, new String[0])));
        all.addAll(Arrays.asList(fields));
        scopes.put(kind, all.toArray(new String[0]));
    }

    synchronized Map<String, Object> insert(String kind, long uid, Map<String, ?> fields) {
        return insert(kind, sequence + 1, uid, fields);
    }

    /** A record under a given id (one the app names); the sequence goes on past it. */
    synchronized Map<String, Object> insert(String kind, long id, long uid, Map<String, ?> fields) {
        sequence = Math.max(sequence, id);
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("id", id);
        rec.put("uid", uid);
        rec.put("dateline", now());
        rec.putAll(fields);
        table(kind).put(id, rec);
        touch(kind, rec);
        return new LinkedHashMap<>(rec);
    }

    synchronized Map<String, Object> update(String kind, long id, Map<String, ?> fields) {
        Map<String, Object> rec = table(kind).get(id);
        if (rec == null) {
            return null;
        }
        touch(kind, rec);
        rec.putAll(fields);
        touch(kind, rec);
        return new LinkedHashMap<>(rec);
    }

    synchronized Map<String, Object> delete(String kind, long id) {
        Map<String, Object> rec = table(kind).remove(id);
        if (rec != null) {
            touch(kind, rec);
        }
        return rec;
    }

    synchronized Map<String, Object> get(String kind, long id) {
        Map<String, Object> rec = table(kind).get(id);
        return rec == null ? null : new LinkedHashMap<>(rec);
    }

    /** Records of a kind whose fields equal the given field/value pairs (compared as text), by id. */
    synchronized List<Map<String, Object>> list(String kind, Object... pairs) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> rec : table(kind).values()) {
            boolean match = true;
            for (int i = 0; i + 1 < pairs.length && match; i += 2) {
                match = String.valueOf(rec.get((String) pairs[i])).equals(String.valueOf(pairs[i + 1]));
            }
            if (match) {
                out.add(new LinkedHashMap<>(rec));
            }
        }
        return out;
    }

    synchronized Map<String, Object> first(String kind, Object... pairs) {
        List<Map<String, Object>> found = list(kind, pairs);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Version of a kind, or of one scope of it with a field/value pair; the store's birth if untouched. */
    synchronized long version(String kind, Object... pair) {
        String key = pair.length < 2 ? kind : kind + "|" + pair[0] + "=" + pair[1];
        return versions.getOrDefault(key, born);
    }

    /** Marks a named scope (a setting, an aggregate) changed. */
    synchronized long bump(String key) {
        clock = Math.max(now(), clock + 1);
        versions.put(key, clock);
        return clock;
    }

    private void touch(String kind, Map<String, Object> rec) {
        long time = bump(kind);
        rec.put("update_time", time);
        for (String field : scopes.getOrDefault(kind, new String[0])) {
            versions.put(kind + "|" + field + "=" + rec.get(field), time);
        }
    }

    private TreeMap<Long, Map<String, Object>> table(String kind) {
        return kinds.computeIfAbsent(kind, k -> new TreeMap<>());
    }
}
