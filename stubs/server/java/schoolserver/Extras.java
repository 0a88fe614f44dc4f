/*
 * Serves the app's extra modules from the shared Store once routes() has registered its handlers
 * on the LocalServer. Each handler reads the request, looks up or writes records by kind and
 * field, and reshapes them into the maps the app expects. Praises and favourites are plain records
 * matched on target, relate_id and uid, so toggle writes them and the topic, comment, video and
 * exercise views count them. Lists are reversed before Home.page slices them. The found and mine
 * helpers stop a request with an ApiError when a record is missing or belongs to another user, and
 * the seed methods insert records the app cannot create itself.
 */
package schoolserver;

import static schoolserver.LocalServer.Access.OPEN;
import static schoolserver.LocalServer.Access.USER;
import static schoolserver.LocalServer.asLong;
import static schoolserver.LocalServer.map;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The school's extra modules: the topic circle (topics, their comments, praises and favourites),
 * pick-up people, cards and swipe records, the smart shoes and micro-lesson videos.
 */
public final class Extras {
    private final LocalServer server;
    private final Store store;

    Extras(LocalServer server) {
        this.server = server;
        this.store = server.store;
    }

    void routes() {
        // ---- topic circle
        server.route("POST", "api/topic/show_list.json", USER, req -> map("app_topics",
                topics(req, store.list("topic", "app_id", req.need("app_id")))));
        server.route("GET", "api/topic/my.json", USER, req -> map("app_topics", topics(req, store.list("topic", "uid", req.uid()))));
        server.route("POST", "api/topic/save.json", USER, req -> {
            Map<String, Object> topic = store.first("topic", "uid", req.uid(), "unique_tag", req.need("unique_tag"));
            if (topic == null) {
                topic = store.insert("topic", req.uid(), map("app_id", asLong(req.need("app_id")), "title", req.need("title"),
                        "detail", req.need("detail"), "unique_tag", req.str("unique_tag"), "attachs", attachments(req.str("attach_json")),
                        "browse_count", 0));
            }
            return map("app_topic", topic(topic, req.uid()));
        });
        server.route("GET", "api/topic/show.json", USER, req -> {
            Map<String, Object> topic = found("topic", req.num("topic_id", 0), "话题");
            topic = store.update("topic", asLong(topic.get("id")), map("browse_count", asLong(topic.get("browse_count")) + 1));
            return map("app_topic", topic(topic, req.uid()));
        });
        toggle("praises/topic", "praise", "topic");
        toggle("favorites/topic", "favorite", "topic");
        toggle("praises/topic_comment", "praise", "topic_comment");
        server.route("GET", "api/comments/topic/show_list.json", USER, req -> {
            List<Object> comments = new ArrayList<>();
            for (Map<String, Object> c : store.list("topic_comment", "topic_id", req.need("topic_id"))) {
                comments.add(comment(c, req.uid()));
            }
            return map("topicComments", Home.page(comments, req.num("page", 1), req.num("count", 10)));
        });
        server.route("POST", "api/comments/topic/save.json", USER, req -> {
            found("topic", req.num("topic_id", 0), "话题");
            Map<String, Object> reply = store.get("topic_comment", req.num("reply_comment_id", 0));
            return map("topicComment", comment(store.insert("topic_comment", req.uid(), map("topic_id", req.num("topic_id", 0),
                    "detail", req.need("detail"), "reply_comment_id", reply == null ? 0 : reply.get("id"),
                    "reply_uid", reply == null ? 0 : reply.get("uid"))), req.uid()));
        });
        server.route("POST", "api/comments/topic/delete.json", USER, req -> {
            mine(found("topic_comment", req.num("comment_id", 0), "评论"), req);
            store.delete("topic_comment", req.num("comment_id", 0));
            return map("status", true);
        });
        // ---- pick-up: people, today's and default one; cards; swipe records; the class overview
        server.route("GET", "api/transfer/student_transfer/student_transfers.json", USER, req -> {
            Map<String, Object> student = found("student", req.num("student_id", 0), "学生");
            Map<String, Object> baby = store.get("baby", asLong(student.get("baby_id")));
            String avatar = String.valueOf(baby.getOrDefault("avatar", ""));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : store.list("transfer", "student_id", student.get("id"))) {
                out.add(transfer(t));
            }
            return map("schoolStudentTransfers", out, "baby_name", student.get("student_name"), "baby_avatar", map("small", avatar, "large", avatar));
        });
        server.route("POST", "api/transfer/student_transfer/save.json", USER, req -> saveTransfer(req, null));
        server.route("POST", "api/transfer/student_transfer/{id}.json", USER, req -> saveTransfer(req, found("transfer", req.num("id", 0), "接送人")));
        server.route("POST", "api/transfer/student_transfer/save_today_transfer.json", USER, req -> {
            Map<String, Object> chosen = found("transfer", req.num("transfer_id", 0), "接送人");
            for (Map<String, Object> t : store.list("transfer", "student_id", chosen.get("student_id"))) {
                store.update("transfer", asLong(t.get("id")), map("is_today", t.get("id").equals(chosen.get("id")) ? 1 : 0));
            }
            return map("status", true);
        });
        server.route("PUT", "api/transfer/student_transfer/default/{id}.json", USER, req -> {
            Map<String, Object> chosen = found("transfer", req.num("id", 0), "接送人");
            for (Map<String, Object> t : store.list("transfer", "student_id", chosen.get("student_id"))) {
                store.update("transfer", asLong(t.get("id")), map("is_default", t.get("id").equals(chosen.get("id")) ? 1 : 0));
            }
            return map("status", true);
        });
        server.route("DELETE", "api/transfer/student_transfer/{id}.json", USER, req ->
                map("status", store.delete("transfer", asLong(found("transfer", req.num("id", 0), "接送人").get("id"))) != null));
        server.route("GET", "api/transfer/card/transfer_cards.json", USER, req -> map("schoolStudentTransferLogs", cards("student_id", req.need("student_id"))));
        server.route("POST", "api/transfer/card/save.json", USER, req -> {
            Map<String, Object> student = found("student", req.num("student_id", 0), "学生");
            if (store.first("card", "transfer_card", req.need("transfer_card")) != null) {
                throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "该卡已被绑定");
            }
            Map<String, Object> card = store.insert("card", req.uid(), map("student_id", student.get("id"), "app_id", student.get("app_id"),
                    "transfer_card", req.str("transfer_card")));
            return map("schoolStudentTransferLogs", cards("id", card.get("id")));
        });
        server.route("DELETE", "api/transfer/card/{id}.json", USER, req ->
                map("status", store.delete("card", asLong(found("card", req.num("id", 0), "卡片").get("id"))) != null));
        server.route("GET", "api/transfer/student_transfer/transfer_logs.json", USER, req -> {
            List<Map<String, Object>> logs = store.list("swipe", "student_id", req.need("student_id"));
            logs.removeIf(l -> req.num("is_today", 0) == 1 && asLong(l.get("dateline")) / 86400 != Store.now() / 86400);
            Collections.reverse(logs);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : Home.page(logs, req.num("page", 1), req.num("count", 10))) {
                out.add(map("id", l.get("id"), "transfer_card", l.get("transfer_card"), "avatar", map("small", "", "large", ""), "dateline", l.get("dateline")));
            }
            return map("schoolStudentTransferLogs", out);
        });
        server.route("GET", "api/transfer/student_transfer/class_transfers.json", USER, req -> {
            server.home.member(req.num("class_id", 0), req.uid());
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : store.list("student", "class_id", req.need("class_id"))) {
                out.add(map("uid", s.get("id"), "student_name", s.get("student_name")));
            }
            return map("schoolTeacherTransfers", out);
        });

        // ---- smart shoes ("yunduo"): bound shoes, their track, fences, alerts, exercise
        server.route("GET", "api/shoe/intro.shtml", OPEN, req -> HomeExtra.html("智能鞋",
                "扫描鞋上的二维码绑定后，可以看到宝贝的位置和轨迹、设置电子围栏、查看每天的运动。"));
        // the exercise share link: Base64 of "0,avatar,steps,calories,metres,1,name"; the page shows that child's day as stored
        server.route("GET", "wap/show_health/{*code}", OPEN, req -> {
            String[] shared = new String(java.util.Base64.getDecoder().decode(req.need("code")), java.nio.charset.StandardCharsets.UTF_8).split(",");
            Map<String, Object> child = store.first("student", "student_name", shared[shared.length - 1]);
            Map<String, Object> day = summary(found("student", child == null ? 0 : asLong(child.get("id")), "学生"), 0);
            return HomeExtra.html(day.get("student_name") + "的今天", day.get("class_name") + "：走了" + day.get("steps") + "步，"
                    + day.get("miles") + "米，消耗" + day.get("calorific") + "千卡");
        });
        server.route("GET", "api/yunduo/shoes/{id}.json", USER, req -> {
            Map<String, Object> student = found("student", req.num("id", 0), "学生");
            List<Object> shoes = new ArrayList<>();
            for (Map<String, Object> shoe : store.list("shoe", "student_id", student.get("id"))) {
                shoes.add(map("shoe_code", shoe.get("shoe_code"), "battery", shoe.get("battery")));
            }
            List<Map<String, Object>> track = store.list("locus", "student_id", student.get("id"));
            Map<String, Object> last = track.isEmpty() ? map("place", "", "dateline", 0) : track.get(track.size() - 1);
            return map("studentYunduoBinds", List.of(map("address", last.get("place"), "dateline", last.get("dateline"),
                    "student_avatar", "", "student_shoe", shoes)));
        });
        // the scanner sends the user's id as student_id: the shoe goes to that user's child
        server.route("POST", "api/yunduo/bind.json", USER, req -> {
            Map<String, Object> child = store.first("member", "uid", req.num("student_id", 0), "user_type", Home.PARENT);
            Map<String, Object> student = found("student", child == null ? 0 : asLong(child.get("student_id")), "学生");
            Map<String, Object> shoe = store.insert("shoe", req.uid(), map("student_id", student.get("id"), "shoe_code", req.need("dev_qr"), "battery", "100"));
            return map("studentYunduoBind", map("id", shoe.get("id"), "student_id", student.get("id"), "baby_id", String.valueOf(student.get("baby_id")),
                    "shoe_code", shoe.get("shoe_code"), "dateline", String.valueOf(shoe.get("dateline")), "is_bind", 1));
        });
        server.route("POST", "api/yunduo/unbind.json", USER, req -> {
            Map<String, Object> shoe = store.first("shoe", "shoe_code", req.need("shoe_code"));
            return map("status", shoe != null && store.delete("shoe", asLong(shoe.get("id"))) != null);
        });
        server.route("GET", "api/yunduo/locus.json", USER, req -> {
            long from = req.num("start_time", 0), to = req.num("end_time", 0);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : store.list("locus", "student_id", req.need("student_id"))) {
                long start = asLong(l.get("start"));
                if (start > from && (to == 0 || start <= to)) {
                    out.add(map("battery", l.get("battery"), "coor", l.get("coor"), "place", l.get("place"), "start", start, "end", l.get("end")));
                }
            }
            return map("dateline", Store.now(), "studentYunduoLocuses", out);
        });
        server.route("GET", "api/yunduo/ranges/{id}.json", USER, req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : store.list("range", "student_id", req.need("id"))) {
                out.add(range(r));
            }
            return map("studentYunduoRanges", out);
        });
        server.route("POST", "api/yunduo/addrange.json", USER, req -> {
            Map<String, Object> student = found("student", req.num("student_id", 0), "学生");
            return map("studentYunduoRange", range(store.insert("range", req.uid(), map("student_id", student.get("id"), "range_name", req.need("range_name"),
                    "range_radius", req.need("range_radius"), "coor", req.need("coor"), "address", req.str("address") == null ? "" : req.str("address")))));
        });
        server.route("DELETE", "api/yunduo/ranges/{id}.json", USER, req ->
                map("status", store.delete("range", asLong(found("range", req.num("id", 0), "围栏").get("id"))) != null));
        // the app fills the slots with (student, page, page size)
        server.route("GET", "api/yunduo/messages/{id}/{page}/{count}.json", USER, req -> {
            List<Map<String, Object>> alerts = store.list("shoe_alert", "student_id", req.need("id"));
            Collections.reverse(alerts);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : Home.page(alerts, req.num("page", 1), req.num("count", 10))) {
                out.add(map("dateline", a.get("dateline"), "range_name", a.get("range_name"), "student_avatar", "", "type", a.get("type")));
            }
            return map("messages", out);
        });
        // the ranking of the class (slots: class, the caller's child), a like (slots: the liker, the child), one child's summary
        server.route("GET", "api/yunduo/summary/{classId}/{studentId}.json", USER, req -> {
            List<Map<String, Object>> ranking = new ArrayList<>();
            for (Map<String, Object> s : store.list("student", "class_id", req.need("classId"))) {
                ranking.add(summary(s, req.uid()));
            }
            ranking.sort((a, b) -> Long.compare(asLong(b.get("steps")), asLong(a.get("steps"))));
            return map("studentYunduoSummary", ranking);
        });
        server.route("POST", "api/yunduo/praise/{uid}/{studentId}.json", USER, req -> {
            Map<String, Object> s = found("student", req.num("studentId", 0), "学生");
            boolean fresh = store.first("praise", "target", "exercise", "relate_id", s.get("id"), "uid", req.uid()) == null;
            if (fresh) {
                store.insert("praise", req.uid(), map("target", "exercise", "relate_id", s.get("id")));
            }
            return map("status", fresh);
        });
        // a child whose shoe has counted nothing yet has no summary
        server.route("GET", "api/yunduo/summary/{id}.json", USER, req -> {
            Map<String, Object> s = found("student", req.num("id", 0), "学生");
            return map("studentYunduoSummarys", store.list("steps", "student_id", s.get("id")).isEmpty() ? List.of() : List.of(summary(s, req.uid())));
        });

        // ---- micro-lesson videos ("flips"): the class's, a teacher's own, one; likes and favourites
        // the app fills the class list's slots with (class, 1, page, page size)
        server.route("GET", "api/flips/class/{classId}/{x}/{page}/{count}.json", USER, req -> {
            server.home.member(req.num("classId", 0), req.uid());
            List<Map<String, Object>> shown = new ArrayList<>();
            for (Map<String, Object> f : store.list("flip")) {
                if (((List<?>) f.get("class_ids")).contains(req.num("classId", 0))) {
                    shown.add(f);
                }
            }
            return map("class_flips", flips(shown, req));
        });
        server.route("GET", "api/flips/teacher/{page}/{count}.json", USER, req -> map("schoolClassFlips", flips(store.list("flip", "uid", req.uid()), req)));
        server.route("GET", "api/flips/{id}.json", USER, req -> map("class_flip", flip(found("flip", req.num("id", 0), "视频"), req.uid())));
        server.route("DELETE", "api/flips/{id}.json", USER, req -> {
            Map<String, Object> f = mine(found("flip", req.num("id", 0), "视频"), req);
            List<Long> classes = new ArrayList<>();
            for (Object c : (List<?>) f.get("class_ids")) {
                classes.add(asLong(c));
            }
            classes.remove((Long) req.num("class_id", 0));
            if (req.num("is_remove_all", 0) == 1 || classes.isEmpty()) {
                store.delete("flip", asLong(f.get("id")));
            } else {
                store.update("flip", asLong(f.get("id")), map("class_ids", classes));
            }
            return map("status", true);
        });
        // PublishVideo posts (multipart) the uploaded video's attach_json, the classes (comma-separated) and a cover
        server.route("POST", "api/flips/save.json", USER, req -> {
            Map<String, Object> f = store.first("flip", "uid", req.uid(), "unique_tag", req.need("unique_tag"));
            if (f == null) {
                List<Long> classes = new ArrayList<>();
                for (String id : req.need("classids").split(",")) {
                    classes.add(asLong(server.home.member(Long.parseLong(id.trim()), req.uid()).get("class_id")));
                }
                List<Map<String, Object>> attach = LocalServer.GSON.fromJson(req.need("attach_json"), new TypeToken<List<Map<String, Object>>>() { }.getType());
                Req.Part pic = req.files.get("pic");
                f = store.insert("flip", req.uid(), map("class_ids", classes, "detail", String.valueOf(req.str("detail")), "unique_tag", req.str("unique_tag"),
                        "is_share", req.num("is_share", 0), "video", server.uploads.fileUrl(String.valueOf(attach.get(0).get("savepath"))),
                        "cover", pic == null ? "" : server.uploads.fileUrl(String.valueOf(server.uploads.put(null, "image/jpeg", pic.data).get("key")))));
            }
            return map("class_flip", flip(f, req.uid()));
        });
        toggle("praises/flip", "praise", "flip");
        server.route("POST", "api/favorites/flip.json", USER, req -> {
            Map<String, Object> f = found("flip", req.num("relate_id", 0), "视频");
            Map<String, Object> fav = store.first("favorite", "target", "flip", "relate_id", f.get("id"), "uid", req.uid());
            if (fav == null) {
                fav = store.insert("favorite", req.uid(), map("target", "flip", "relate_id", f.get("id")));
            }
            return map("favorite", map("id", fav.get("id"), "dateline", fav.get("dateline")));
        });
    }

    /** A micro-lesson video a teacher recorded and published to a class (recording needs a camera). */
    public long seedFlip(long teacherUid, long classId, String detail, boolean share, byte[] mp4) {
        String key = "flip/" + teacherUid + "/" + System.nanoTime() + ".mp4";
        server.uploads.put(key, "video/mp4", mp4);
        return asLong(store.insert("flip", teacherUid, map("class_ids", new ArrayList<>(List.of(classId)), "detail", detail,
                "is_share", share ? 1 : 0, "video", server.uploads.fileUrl(key), "cover", "")).get("id"));
    }

    /** A day's exercise the student's shoe counted. */
    public void seedSteps(long studentId, long steps, double calorific, long miles, String tracing) {
        store.insert("steps", 0, map("student_id", studentId, "steps", steps, "calorific", calorific, "miles", miles, "tracing", tracing));
    }

    /** A shoe bound to the student, as the shoe maker's service reports it. */
    public void seedShoe(long studentId, String shoeCode) {
        store.insert("shoe", 0, map("student_id", studentId, "shoe_code", shoeCode, "battery", "80"));
    }

    /** A place the student's shoe reported (coor "lat,lng"), staying from start (seconds) on. */
    public void seedLocus(long studentId, String coor, String place, long start) {
        store.insert("locus", 0, map("student_id", studentId, "coor", coor, "place", place, "start", start, "end", 0, "battery", "80"));
    }

    /** The shoe entered (type "0") or left (type "1") a fence. */
    public void seedShoeAlert(long studentId, String type, String rangeName) {
        store.insert("shoe_alert", 0, map("student_id", studentId, "type", type, "range_name", rangeName));
    }

    /** A pick-up person a parent gave for the student (for a teacher's view). */
    public void seedTransfer(long studentId, String name, String relation, String telephone) {
        store.insert("transfer", 0, map("student_id", studentId, "transfer_name", name, "relation", relation, "telephone", telephone));
    }

    /** A swipe of a bound card at the school's gate machine (the machine, not the app, reports it). */
    public void seedSwipe(String cardNumber, int daysAgo) {
        Map<String, Object> card = store.first("card", "transfer_card", cardNumber);
        store.insert("swipe", 0, map("student_id", card.get("student_id"), "transfer_card", cardNumber, "dateline", Store.now() - daysAgo * 86400L));
    }

    // ---- pick-up ---------------------------------------------------------------------------

    private Map<String, Object> saveTransfer(Req req, Map<String, Object> old) {
        Map<String, Object> student = found("student", req.num("student_id", 0), "学生");
        Map<String, Object> fields = map("student_id", student.get("id"), "class_id", req.num("class_id", 0), "transfer_name", req.need("transfer_name"),
                "relation", req.need("transfer_relate"), "telephone", req.need("telephone"));
        Req.Part pic = req.files.get("pic");
        if (pic != null) {
            fields.put("avatar", server.uploads.fileUrl(String.valueOf(server.uploads.put(null, "image/jpeg", pic.data).get("key"))));
        } else if (old == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "请选择头像");
        }
        Map<String, Object> t = old == null ? store.insert("transfer", req.uid(), fields) : store.update("transfer", asLong(old.get("id")), fields);
        return map("schoolStudentTransfer", transfer(t));
    }

    private static Map<String, Object> transfer(Map<String, Object> t) {
        Object avatar = t.getOrDefault("avatar", "");
        return map("id", t.get("id"), "transfer_name", t.get("transfer_name"), "relation", t.get("relation"), "telephone", t.get("telephone"),
                "avatar", map("small", avatar, "large", avatar), "is_default", t.getOrDefault("is_default", 0), "is_today", t.getOrDefault("is_today", 0));
    }

    private List<Object> flips(List<Map<String, Object>> flips, Req req) {
        Collections.reverse(flips);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : Home.page(flips, req.num("page", 1), req.num("count", 10))) {
            out.add(flip(f, req.uid()));
        }
        return out;
    }

    /** A video as the app's SchoolClassFlip. */
    private Map<String, Object> flip(Map<String, Object> f, long uid) {
        Map<String, Object> teacher = server.accounts.contact(asLong(f.get("uid")));
        List<Object> classes = new ArrayList<>();
        for (Object id : (List<?>) f.get("class_ids")) {
            Map<String, Object> c = store.get("class", asLong(id));
            classes.add(map("id", id, "class_name", c == null ? "" : c.get("class_name")));
        }
        return map("flip_id", f.get("id"), "attach", map("url", f.get("video")), "avatar", teacher.get("avatar"), "classes", classes,
                "cover_url", f.get("cover"), "dateline", f.get("dateline"), "detail", f.get("detail"),
                "favorite_count", store.list("favorite", "target", "flip", "relate_id", f.get("id")).size(),
                "is_favorite", store.first("favorite", "target", "flip", "relate_id", f.get("id"), "uid", uid) == null ? 0 : 1,
                "is_praise", store.first("praise", "target", "flip", "relate_id", f.get("id"), "uid", uid) == null ? 0 : 1,
                "is_share", f.get("is_share"), "praise_count", store.list("praise", "target", "flip", "relate_id", f.get("id")).size(),
                "real_name", teacher.get("real_name"), "short_url", f.get("video"));
    }

    /** A student's exercise as the app's StudentYunduoSummary: the latest day's counts and the steps of each day. */
    private Map<String, Object> summary(Map<String, Object> s, long uid) {
        List<Map<String, Object>> days = store.list("steps", "student_id", s.get("id"));
        Map<String, Object> today = days.isEmpty() ? map("steps", 0, "calorific", 0, "miles", 0, "tracing", "") : days.get(days.size() - 1);
        List<Object> daily = new ArrayList<>();
        for (Map<String, Object> d : days) {
            daily.add(map("dateline", d.get("dateline"), "steps", d.get("steps")));
        }
        Map<String, Object> c = store.get("class", asLong(s.get("class_id")));
        return map("student_id", s.get("id"), "student_name", s.get("student_name"), "student_avatar", "", "class_name", c.get("class_name"),
                "steps", today.get("steps"), "calorific", today.get("calorific"), "miles", today.get("miles"), "tracing", today.get("tracing"),
                "praise_count", store.list("praise", "target", "exercise", "relate_id", s.get("id")).size(),
                "is_praise", store.first("praise", "target", "exercise", "relate_id", s.get("id"), "uid", uid) != null,
                "studentYunduoSummaries", daily);
    }

    private static Map<String, Object> range(Map<String, Object> r) {
        return map("id", r.get("id"), "range_name", r.get("range_name"), "range_radius", r.get("range_radius"), "address", r.get("address"),
                "coor", r.get("coor"), "dateline", r.get("dateline"), "sign_count", 0);
    }

    private List<Object> cards(Object... match) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : store.list("card", match)) {
            out.add(map("id", c.get("id"), "transfer_card", c.get("transfer_card"), "avatar", map("small", "", "large", ""), "dateline", c.get("dateline")));
        }
        return out;
    }

    // ---- topic circle ----------------------------------------------------------------------

    private List<Object> topics(Req req, List<Map<String, Object>> topics) {
        Collections.reverse(topics);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : Home.page(topics, req.num("page", 1), req.num("count", 10))) {
            out.add(topic(t, req.uid()));
        }
        return out;
    }

    private Map<String, Object> topic(Map<String, Object> t, long uid) {
        List<?> attachs = (List<?>) t.get("attachs");
        return map("topic_id", t.get("id"), "unique_tag", t.get("unique_tag"), "user", server.accounts.contact(asLong(t.get("uid"))),
                "title", t.get("title"), "detail", t.get("detail"), "dateline", t.get("dateline"), "attachs", attachs,
                "attach_num", attachs.size(), "browse_count", t.get("browse_count"),
                "comment_count", store.list("topic_comment", "topic_id", t.get("id")).size(),
                "praise_count", store.list("praise", "target", "topic", "relate_id", t.get("id")).size(),
                "is_praise", store.first("praise", "target", "topic", "relate_id", t.get("id"), "uid", uid) != null,
                "is_favorite", store.first("favorite", "target", "topic", "relate_id", t.get("id"), "uid", uid) != null);
    }

    private Map<String, Object> comment(Map<String, Object> c, long uid) {
        long replyUid = asLong(c.get("reply_uid"));
        return map("comment_id", c.get("id"), "uid", c.get("uid"), "topic_id", c.get("topic_id"), "reply_comment_id", c.get("reply_comment_id"),
                "reply_uid", replyUid, "detail", c.get("detail"), "dateline", c.get("dateline"),
                "praise_count", store.list("praise", "target", "topic_comment", "relate_id", c.get("id")).size(),
                "is_praise", store.first("praise", "target", "topic_comment", "relate_id", c.get("id"), "uid", uid) != null,
                "user", server.accounts.contact(asLong(c.get("uid"))), "reply_user", replyUid == 0 ? null : server.accounts.contact(replyUid));
    }

    /** The uploaded files an attach_json names, as the app's ImageAttachment. */
    private List<Object> attachments(String json) {
        List<Object> out = new ArrayList<>();
        if (Req.blank(json)) {
            return out;
        }
        List<Map<String, Object>> items = LocalServer.GSON.fromJson(json, new TypeToken<List<Map<String, Object>>>() { }.getType());
        for (Map<String, Object> a : items) {
            String key = String.valueOf(a.get("savepath"));
            out.add(map("id", out.size() + 1, "photo", server.uploads.fileUrl(key), "save_path", key, "width", asLong(a.get("width")),
                    "height", asLong(a.get("height")), "size", asLong(a.get("size")), "extension", a.get("extension"),
                    "mime_type", a.get("mime_type"), "display_order", out.size() + 1, "order_number", asLong(a.get("order_num"))));
        }
        return out;
    }

    // ---- shared ----------------------------------------------------------------------------

    /** POST adds the caller's praise or favourite of a thing (relate_id), DELETE takes it back. */
    private void toggle(String path, String kind, String target) {
        server.route("POST", "api/" + path + ".json", USER, req -> {
            if (store.first(kind, "target", target, "relate_id", req.need("relate_id"), "uid", req.uid()) == null) {
                store.insert(kind, req.uid(), map("target", target, "relate_id", req.num("relate_id", 0)));
            }
            return map("status", true);
        });
        server.route("DELETE", "api/" + path + ".json", USER, req -> {
            Map<String, Object> own = store.first(kind, "target", target, "relate_id", req.need("relate_id"), "uid", req.uid());
            if (own != null) {
                store.delete(kind, asLong(own.get("id")));
            }
            return map("status", own != null);
        });
    }

    private Map<String, Object> found(String kind, long id, String what) {
        Map<String, Object> record = store.get(kind, id);
        if (record == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, what + "不存在");
        }
        return record;
    }

    private static Map<String, Object> mine(Map<String, Object> record, Req req) {
        if (asLong(record.get("uid")) != req.uid()) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "没有权限");
        }
        return record;
    }
}
