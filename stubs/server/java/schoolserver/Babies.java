/*
 * Serves the app's baby, guardian, class-application, baby-feed, temperature, health-card and
 * growth-file requests inside the same process, reading and writing records in the shared store.
 * Many handlers first look up the caller's baby_parent link through guardian, or a record through
 * found or mine, and each of these throws an ApiError when the check fails. A guardian
 * verification code is only drawn into an in-memory map, where save_parent checks it and lastCode
 * returns it; nothing here delivers it to the phone. The public seed methods create babies' feed
 * posts, guardians and footprint types directly.
 */
package schoolserver;

import static schoolserver.LocalServer.Access.OPEN;
import static schoolserver.LocalServer.Access.USER;
import static schoolserver.LocalServer.asLong;
import static schoolserver.LocalServer.map;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Babies and their guardians (baby_parent: uid, baby_id, relative_name), a baby's classes and
 * applications to join them, the baby's news feed (footprints tagged with its id),
 * temperature reports, the health card with its log, and the growth file (student footprints).
 */
public final class Babies {
    private final LocalServer server;
    private final Store store;
    private final Map<String, String> codes = new java.util.concurrent.ConcurrentHashMap<>();

    Babies(LocalServer server) {
        this.server = server;
        this.store = server.store;
    }

    void routes() {
        server.route("GET", "api/baby/babies.json", USER, req -> map("babies", babiesOf(req.uid())));
        // the circle's post screen fills the slot with the class id: the caller's babies in that class
        server.route("GET", "api/baby/babies/{classId}.json", USER, req -> {
            List<Object> babies = new ArrayList<>();
            for (Map<String, Object> member : store.list("member", "class_id", req.num("classId", 0), "uid", req.uid())) {
                Map<String, Object> student = store.get("student", asLong(member.get("student_id")));
                Map<String, Object> link = student == null ? null : store.first("baby_parent", "baby_id", student.get("baby_id"), "uid", req.uid());
                if (link != null) {
                    babies.add(baby(link));
                }
            }
            return map("babies", babies);
        });
        server.route("POST", "api/baby/save.json", USER, req -> save(req, 0));
        server.route("POST", "api/baby/{id}.json", USER, req -> save(req, guardian(req, req.num("id", 0)).get("baby_id")));
        server.route("DELETE", "api/baby/{id}.json", USER, req -> {
            store.delete("baby_parent", asLong(guardian(req, req.num("id", 0)).get("id")));
            return map("status", true);
        });
        server.route("GET", "api/baby/parents/{id}.json", USER, req -> {
            guardian(req, req.num("id", 0));
            List<Object> parents = new ArrayList<>();
            for (Map<String, Object> link : store.list("baby_parent", "baby_id", req.num("id", 0))) {
                parents.add(parent(link));
            }
            return map("parents", parents);
        });
        server.route("PUT", "api/baby/parent/{id}/{uid}.json", USER, req -> {
            guardian(req, req.num("id", 0));
            store.update("baby_parent", asLong(link(req.num("id", 0), req.num("uid", 0)).get("id")), map("relative_name", req.need("relative_name")));
            return map("status", true);
        });
        server.route("DELETE", "api/baby/parent/{id}/{uid}.json", USER, req -> {
            guardian(req, req.num("id", 0));
            store.delete("baby_parent", asLong(link(req.num("id", 0), req.num("uid", 0)).get("id")));
            return map("status", true);
        });
        server.route("POST", "api/baby/send_verify_code.json", USER, req -> {
            guardian(req, req.num("baby_id", 0));
            String mobile = server.accounts.plain(req.need("mobile"));
            codes.put(mobile, Crypto.randomDigits(6));
            return map("status", 1);
        });
        server.route("POST", "api/baby/{id}/save_parent.json", USER, req -> {
            long babyId = asLong(guardian(req, req.num("id", 0)).get("baby_id"));
            String mobile = server.accounts.plain(req.need("login_name"));
            if (!req.need("verify_code").equals(codes.get(mobile))) {
                throw new LocalServer.ApiError(LocalServer.ERR_VERIFY_CODE, "验证码错误");
            }
            codes.remove(mobile);
            long uid = server.accounts.createUser(mobile, null, null);
            if (store.first("baby_parent", "baby_id", babyId, "uid", uid) != null) {
                throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "已是宝宝的监护人");
            }
            return map("parent", parent(store.insert("baby_parent", uid, map("baby_id", babyId, "relative_name", req.need("relative_name")))));
        });
        server.route("GET", "api/baby/classes/{id}.json", USER, req -> {
            guardian(req, req.num("id", 0));
            List<Object> classes = new ArrayList<>();
            for (Map<String, Object> student : store.list("student", "baby_id", req.num("id", 0))) {
                Map<String, Object> c = store.get("class", asLong(student.get("class_id")));
                int status = store.first("member", "class_id", c.get("id"), "uid", req.uid()) != null ? 1
                        : store.first("relative_apply", "class_id", c.get("id"), "uid", req.uid()) != null ? 2 : 0;
                classes.add(map("class_id", c.get("id"), "class_name", c.get("class_name"), "school_name", c.get("school_name"),
                        "student_name", student.get("student_name"), "status", status));
            }
            return map("classes", classes);
        });
        server.route("PUT", "api/baby/relative_apply/{id}/{classId}.json", USER, req -> {
            Map<String, Object> link = guardian(req, req.num("id", 0));
            Map<String, Object> student = store.first("student", "baby_id", link.get("baby_id"), "class_id", req.num("classId", 0));
            if (student == null) {
                throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "宝宝不在这个班级");
            }
            apply(req.uid(), student, link.get("relative_name"));
            return map("status", true);
        });
        server.route("GET", "api/footprints/situations/{id}.json", USER, req -> {
            guardian(req, req.num("id", 0));
            List<Object> situations = new ArrayList<>();
            List<Map<String, Object>> all = store.list("footprint");
            all.sort(Comparator.comparingLong((Map<String, Object> f) -> asLong(f.get("id"))).reversed());
            for (Map<String, Object> f : all) {
                if (Arrays.asList(String.valueOf(f.get("student_ids")).split(",")).contains(req.str("id"))) {
                    situations.add(server.circle.footprint(f, req.uid()));
                }
            }
            return map("situations", Home.page(situations, req.num("page", 1), req.num("count", 10)));
        });
        server.route("GET", "api/wap/temperature.shtml", OPEN, req -> HomeExtra.html("绑定体温计",
                "打开手机蓝牙，给体温计开机并贴在宝宝腋下，靠近手机后点击“绑定体温计”。"));
        server.route("POST", "api/temperature/save.json", USER, req -> map("temperature", store.insert("temperature", req.uid(),
                map("student_id", req.num("student_id", 0), "temperature", req.need("temperature"), "report_time", req.num("report_time", 0)))));
        server.route("GET", "api/student/healthrecord/{id}.json", USER, req -> {
            Map<String, Object> card = card(req);
            List<Object> logs = new ArrayList<>();
            for (Map<String, Object> log : store.list("healthlog", "baby_id", card.get("baby_id"))) {
                logs.add(0, map("dateline", log.get("dateline"), "detail", log.get("detail")));
            }
            card.put("health_logs", logs);
            return map("health_card", card);
        });
        server.route("PUT", "api/student/healthcard/{id}.json", USER, req -> {
            Map<String, Object> card = card(req);
            Map<String, Object> change = map("blood_type", req.str("blood_type"), "medical_condition", req.str("medical_condition"),
                    "allergy", req.str("allergy"), "drug_condition", req.str("drug_condition"), "telephone", req.str("telephone"));
            change.put("height", req.str("height_num") == null ? card.get("height") : req.str("height_num"));
            change.put("weight", req.num("weight_num", asLong(card.get("weight"))));
            return map("healthcard", store.update("healthcard", asLong(card.get("id")), change));
        });
        server.route("POST", "api/student/healthlog/save.json", USER, req -> {
            Map<String, Object> card = card(req, req.num("student_id", 0), req.num("class_id", 0));
            Map<String, Object> log = store.insert("healthlog", req.uid(), map("baby_id", card.get("baby_id"), "detail", req.need("detail")));
            return map("healthlog", map("dateline", log.get("dateline"), "detail", log.get("detail")));
        });

        // the app fills the slot with the current class id: the types of its school
        server.route("GET", "api/student/footprint/types/{classId}.json", USER, req -> {
            List<Object> types = new ArrayList<>();
            for (Map<String, Object> t : store.list("footprint_type", "app_id", server.home.member(req.num("classId", 0), req.uid()).get("app_id"))) {
                types.add(map("id", t.get("id"), "name", t.get("name")));
            }
            return map("types", types);
        });
        // the app fills the slots with (student, page, page size)
        server.route("GET", "api/student/footprints/{studentId}/{page}/{count}.json", USER, req -> {
            List<Object> out = new ArrayList<>();
            List<Map<String, Object>> all = store.list("student_footprint", "student_id", req.num("studentId", 0));
            all.sort(Comparator.comparingLong((Map<String, Object> f) -> asLong(f.get("id"))).reversed());
            for (Map<String, Object> f : all) {
                out.add(growth(f, req.uid()));
            }
            return map("student_footprints", Home.page(out, req.num("page", 1), req.num("count", 10)));
        });
        server.route("POST", "api/student/footprint/save.json", USER, req -> {
            Map<String, Object> student = found(store.get("student", req.num("student_id", 0)));
            Map<String, Object> type = store.get("footprint_type", req.num("type_id", 0));
            List<Object> attachs = photos(req);
            return map("student_footprint", growth(store.insert("student_footprint", req.uid(), map("student_id", student.get("id"),
                    "app_id", student.get("app_id"), "class_id", req.num("class_id", 0), "type_id", req.num("type_id", 0),
                    "type_name", type == null ? "" : type.get("name"), "title", req.str("title"), "detail", req.str("detail"),
                    "unique_tag", req.str("unique_tag"), "come_from", "android", "attachs", attachs)), req.uid()));
        });
        server.route("PUT", "api/student/footprint/{id}.json", USER, req -> {
            Map<String, Object> f = mine(req);
            List<Object> attachs = new ArrayList<>((List<?>) f.get("attachs"));
            attachs.addAll(photos(req));
            List<String> dropped = Req.blank(req.str("photo_ids")) ? List.of() : Arrays.asList(req.str("photo_ids").split(","));
            attachs.removeIf(a -> dropped.contains(String.valueOf(((Map<?, ?>) a).get("id"))));
            Map<String, Object> type = store.get("footprint_type", req.num("type_id", 0));
            return map("student_footprint", growth(store.update("student_footprint", asLong(f.get("id")), map("title", req.str("title"),
                    "detail", req.str("detail"), "type_id", req.num("type_id", 0), "type_name", type == null ? "" : type.get("name"),
                    "attachs", attachs)), req.uid()));
        });
        server.route("DELETE", "api/student/footprint/{id}.json", USER, req -> map("status", store.delete("student_footprint", asLong(mine(req).get("id"))) != null));    }

    // ---- babies ----------------------------------------------------------------------------

    private List<Object> babiesOf(long uid) {
        List<Object> babies = new ArrayList<>();
        for (Map<String, Object> link : store.list("baby_parent", "uid", uid)) {
            babies.add(baby(link));
        }
        return babies;
    }

    private Map<String, Object> baby(Map<String, Object> link) {
        Map<String, Object> b = found(store.get("baby", asLong(link.get("baby_id"))));
        String avatar = String.valueOf(b.getOrDefault("avatar", ""));
        return map("baby_id", b.get("id"), "baby_name", b.get("baby_name"), "gender", b.get("gender"),
                "relative_name", link.get("relative_name"), "birthdate", b.get("birthdate"), "avatar", map("small", avatar, "large", avatar));
    }

    /** The guardian's application to join the student's class, pushed to the class's teachers. */
    void apply(long uid, Map<String, Object> student, Object relativeName) {
        Map<String, Object> apply = store.insert("relative_apply", uid, map("class_id", student.get("class_id"), "student_id", student.get("id"),
                "baby_id", student.get("baby_id"), "relative_name", relativeName));
        server.chat.push(server.chat.members(student.get("class_id"), Home.TEACHER),
                server.accounts.contact(uid).get("real_name") + "申请关联" + student.get("student_name"),
                map("id", apply.get("id"), "type", "relative_apply", "to_classid", student.get("class_id")));
    }

    /** A new baby (babyId 0) with the caller as guardian, or the caller's baby changed; the picture becomes its avatar. */
    private Object save(Req req, Object babyId) {
        Map<String, Object> fields = map("baby_name", req.need("baby_name"), "gender", req.need("gender"), "birthdate", req.num("birthday", 0));
        Req.Part pic = req.files.get("pic");
        if (pic != null) {
            fields.put("avatar", server.uploads.fileUrl(String.valueOf(server.uploads.put(null, "image/jpeg", pic.data).get("key"))));
        }
        Map<String, Object> link;
        if (asLong(babyId) == 0) {
            long id = asLong(store.insert("baby", req.uid(), fields).get("id"));
            link = store.insert("baby_parent", req.uid(), map("baby_id", id, "relative_name", req.need("relative_name")));
        } else {
            store.update("baby", asLong(babyId), fields);
            link = guardian(req, asLong(babyId));
            link = store.update("baby_parent", asLong(link.get("id")), map("relative_name", req.need("relative_name")));
        }
        return map("baby", baby(link));
    }

    /** The caller's guardianship of the baby; an error when the caller is none of its guardians. */
    private Map<String, Object> guardian(Req req, long babyId) {
        Map<String, Object> link = store.first("baby_parent", "baby_id", babyId, "uid", req.uid());
        if (link == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "不是你的宝宝");
        }
        return link;
    }

    private Map<String, Object> link(long babyId, long uid) {
        return found(store.first("baby_parent", "baby_id", babyId, "uid", uid));
    }

    private Map<String, Object> parent(Map<String, Object> link) {
        Map<String, Object> contact = server.accounts.contact(asLong(link.get("uid")));
        return map("id", link.get("uid"), "avatar", contact.get("avatar"), "relative_name", link.get("relative_name"),
                "telephone", contact.get("telephone"));
    }

    /** A growth-file entry as the app's UsersPublicTimeLineResponse.Footprint. */
    private Map<String, Object> growth(Map<String, Object> f, long uid) {
        List<?> attachs = (List<?>) f.get("attachs");
        return map("id", f.get("id"), "uid", f.get("uid"), "student_id", f.get("student_id"), "app_id", f.get("app_id"),
                "title", f.get("title"), "detail", f.get("detail"), "type_name", f.get("type_name"), "dateline", f.get("dateline"),
                "come_from", f.get("come_from"), "unique_tag", f.get("unique_tag"), "current_user_id", uid,
                "is_attach", !attachs.isEmpty(), "attach_num", attachs.size(), "attachs", attachs);
    }

    /** The uploaded photos the request names, each with an id of its own (photo_ids of an edit name the ones to drop). */
    @SuppressWarnings("unchecked")
    private List<Object> photos(Req req) {
        List<Object> attachs = server.circle.attachments(req.str("attach_json"));
        for (Object a : attachs) {
            ((Map<String, Object>) a).put("id", store.insert("growth_photo", req.uid(), map("save_path", ((Map<?, ?>) a).get("save_path"))).get("id"));
        }
        return attachs;
    }

    /** A growth-file entry the caller wrote. */
    private Map<String, Object> mine(Req req) {
        Map<String, Object> f = found(store.get("student_footprint", req.num("id", 0)));
        if (asLong(f.get("uid")) != req.uid()) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "只能修改自己写的档案");
        }
        return f;
    }

    // ---- health ----------------------------------------------------------------------------

    private Map<String, Object> card(Req req) {
        return card(req, req.num("id", 0), req.num("class_id", 0));
    }

    /** The health card of a baby (a student of the class when a class is named), made on first use. */
    private Map<String, Object> card(Req req, long id, long classId) {
        long babyId = id;
        if (classId != 0) {
            babyId = asLong(found(store.get("student", id)).get("baby_id"));
        }
        Map<String, Object> baby = found(store.get("baby", babyId));
        Map<String, Object> card = store.first("healthcard", "baby_id", babyId);
        if (card == null) {
            card = store.insert("healthcard", req.uid(), map("baby_id", babyId, "name", baby.get("baby_name"), "birthday", baby.get("birthdate"),
                    "blood_type", "", "height", "", "weight", 0, "medical_condition", "", "allergy", "", "drug_condition", "", "telephone", ""));
        }
        return card;
    }

    private static Map<String, Object> found(Map<String, Object> record) {
        if (record == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "记录不存在");
        }
        return record;
    }

    // ---- seeding ---------------------------------------------------------------------------

    /** A class-circle post by the user in the class, tagged with the baby (as the circle's post from the Baby tab does). */
    public long seedSituation(long classId, long uid, String detail, long babyId) {
        long id = server.circle.seedFootprint(classId, uid, detail);
        store.update("footprint", id, map("student_ids", babyId + ","));
        return id;
    }

    /** A guardian of the baby who is in none of its classes, logging in with this phone and password; returns the uid. */
    public long seedGuardian(long babyId, String mobile, String password, String realName, String relativeName) {
        long uid = server.accounts.createUser(mobile, password, realName);
        store.insert("baby_parent", uid, map("baby_id", babyId, "relative_name", relativeName));
        return uid;
    }

    /** A category of the school's growth-file entries; returns its id. */
    public long seedFootprintType(long schoolId, String name) {
        return asLong(store.insert("footprint_type", 0, map("app_id", schoolId, "name", name)).get("id"));
    }

    /** The code last "sent" to this phone to add a guardian, or null. */
    public String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The baby a student stands for. */
    public long babyOf(long studentId) {
        return asLong(store.get("student", studentId).get("baby_id"));
    }
}
