package schoolserver;

import static schoolserver.LocalServer.Access.ANY;
import static schoolserver.LocalServer.Access.OPEN;
import static schoolserver.LocalServer.Access.USER;
import static schoolserver.LocalServer.asLong;
import static schoolserver.LocalServer.map;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Schools, classes, members (teachers and parents of a class), students and babies, and what the
 * app shows before and right after login: app commons, cities, schools, classes, the home page.
 */
final class Home {
    static final int TEACHER = 1;
    static final int PARENT = 2;
    /** Home modules a new school gets: type (as the home grid reads it) and name. */
    private static final String[][] MODULES = {
            {"14", "班级通知"}, {"homework", "家庭作业"}, {"leave", "请假"}, {"class_circle", "班级圈"},
            {"class_album", "班级相册"}, {"growth_file", "成长档案"}, {"health_record", "健康档案"},
            {"cookbook", "每周食谱"}, {"pickup", "接送"}, {"12", "校园新闻"},
            {"24", "宝贝安全"}, {"exercise", "运动排行"}, {"topic", "话题圈"}, {"flips", "微课"}, {"score", "成绩"}, {"school_intro", "学校简介"}};

    private final LocalServer server;
    private final Store store;

    Home(LocalServer server) {
        this.server = server;
        this.store = server.store;
        store.scopes("school", "id");
        store.scopes("class", "id", "app_id");
        store.scopes("member", "class_id", "uid");
        store.scopes("student", "class_id");
        store.scopes("module", "app_id");
        store.scopes("advert", "app_id");
        store.scopes("message", "class_id");
        store.scopes("footprint", "class_id");
        store.scopes("photo", "class_id");
    }

    void routes() {
        server.route("GET", "api/app/commons.json", ANY, req -> LocalServer.sync(req, store.version("settings"), () -> map(
                "version", version(), "key", Crypto.base64(server.accounts.key),
                "app_info", map("app_desc", server.settings.getOrDefault("app_desc", ""), "app_icon", "",
                        "boot_android", map("boot_640x960", "", "boot_720x1280", "")),
                "config_version", String.valueOf(server.settings.get("config_version")))));
        // cities, their schools and the schools' classes are public: the token is not looked at
        server.route("GET", "api/app/cities.json", OPEN, req -> {
            Map<Object, Object> cities = new LinkedHashMap<>();
            for (Map<String, Object> school : store.list("school")) {
                cities.putIfAbsent(school.get("area_number"), map("area_name", school.get("city_name"),
                        "area_number", school.get("area_number"), "screen_ping_ying", "", "type", 2));
            }
            return map("citys", new ArrayList<>(cities.values()));
        });
        // The app fills the slots with (area number, page, page size) and may send school_name.
        server.route("GET", "api/app/city_schools/{areaNumber}/{page}/{count}.json", OPEN, req -> {
            List<Object> schools = new ArrayList<>();
            String name = req.str("school_name");
            for (Map<String, Object> school : store.list("school")) {
                if ((req.num("areaNumber", 0) == 0 || req.num("areaNumber", 0) == asLong(school.get("area_number")))
                        && (Req.blank(name) || school.get("school_name").toString().contains(name))) {
                    // the app decrypts app_id with the key that api/app/commons.json handed out
                    schools.add(map("app_id", Crypto.encrypt(server.accounts.key, String.valueOf(school.get("id"))),
                            "is_auth", 1, "school_name", school.get("school_name")));
                }
            }
            return map("schools", page(schools, req.num("page", 1), req.num("count", 20)));
        });
        server.route("GET", "api/app/classes.json", OPEN, req -> {
            List<Object> classes = new ArrayList<>();
            for (Map<String, Object> c : store.list("class", "app_id", req.need("app_id"))) {
                classes.add(map("id", c.get("id"), "app_id", c.get("app_id"), "class_name", c.get("class_name"), "school_name", c.get("school_name")));
            }
            return map("school_classes", classes);
        });
        server.route("GET", "api/app/app_home.json", USER, req -> home(req, true));
        server.route("GET", "api/app/situation.json", USER, req -> home(req, false));
    }

    // ---- seeding and membership ------------------------------------------------------------

    long createSchool(String name, String cityName, int areaNumber) {
        long id = asLong(store.insert("school", 0, map("school_name", name, "city_name", cityName, "area_number", areaNumber,
                "tip", "", "intro_photo", "", "intro_url", "")).get("id"));
        for (int i = 0; i < MODULES.length; i++) {
            store.insert("module", 0, map("app_id", id, "type", MODULES[i][0], "name", MODULES[i][1], "icon", "",
                    "link", MODULES[i][0].equals("school_intro") ? server.baseUrl() + "api/app/visitor_home/" + id + ".json" : "",
                    "user_type", 0, "display_order", i));
        }
        return id;
    }

    long createClass(long schoolId, String className) {
        Map<String, Object> school = found(store.get("school", schoolId), "学校");
        return asLong(store.insert("class", 0, map("app_id", schoolId, "class_name", className, "school_name", school.get("school_name"))).get("id"));
    }

    long createStudent(long classId, String studentName) {
        Map<String, Object> c = found(store.get("class", classId), "班级");
        long babyId = asLong(store.insert("baby", 0, map("baby_name", studentName, "gender", "", "birthdate", 0)).get("id"));
        // the app takes a child's baby id for its student id (rank rows, shoes, "my baby" screens)
        return asLong(store.insert("student", babyId, 0, map("class_id", classId, "app_id", c.get("app_id"), "student_name", studentName,
                "baby_id", babyId)).get("id"));
    }

    void addParent(long studentId, long uid, String relativeName) {
        Map<String, Object> student = found(store.get("student", studentId), "学生");
        store.insert("baby_parent", uid, map("baby_id", student.get("baby_id"), "relative_name", relativeName));
        join(asLong(student.get("class_id")), uid, PARENT, studentId);
    }

    void join(long classId, long uid, int userType, long studentId) {
        Map<String, Object> c = found(store.get("class", classId), "班级");
        store.insert("member", uid, map("class_id", classId, "app_id", c.get("app_id"), "user_type", userType,
                "student_id", studentId, "is_charge", userType == TEACHER ? 1 : 0));
    }

    /** The caller's membership of the class; an error when the caller is not in it. */
    Map<String, Object> member(long classId, long uid) {
        Map<String, Object> member = store.first("member", "class_id", classId, "uid", uid);
        if (member == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "你不在这个班级");
        }
        return member;
    }

    /** The user's classes as the app's SchoolAllClasses: all, managed (as teacher), the babies', the schools. */
    Map<String, Object> classesOf(long uid) {
        List<Object> all = new ArrayList<>(), manager = new ArrayList<>(), babies = new ArrayList<>();
        Map<Object, Object> schools = new LinkedHashMap<>();
        for (Map<String, Object> member : store.list("member", "uid", uid)) {
            Map<String, Object> c = store.get("class", asLong(member.get("class_id")));
            if (c == null) {
                continue;
            }
            Map<String, Object> student = store.get("student", asLong(member.get("student_id")));
            // a parent's entry stands for the child: its uid is the student's id (pick-up, shoes and exercise read it so)
            Map<String, Object> view = map("id", c.get("id"), "app_id", c.get("app_id"), "class_name", c.get("class_name"),
                    "school_name", c.get("school_name"), "screen_name", student == null ? c.get("class_name") : student.get("student_name"),
                    "student_id", member.get("student_id"), "uid", student == null ? uid : student.get("id"), "user_type", member.get("user_type"),
                    "is_charge", member.get("is_charge"), "is_use_sign_in", 0);
            all.add(view);
            (asLong(member.get("user_type")) == TEACHER ? manager : babies).add(view);
            schools.putIfAbsent(c.get("app_id"), map("id", c.get("app_id"), "app_id", c.get("app_id"), "school_name", c.get("school_name")));
        }
        return map("all", all, "manager", manager, "babies", babies, "school_list", new ArrayList<>(schools.values()));
    }

    /** A member of a class as the app's Contact, with the class and (for a parent) the student. */
    Map<String, Object> classContact(Map<String, Object> member) {
        Map<String, Object> contact = server.accounts.contact(asLong(member.get("uid")));
        Map<String, Object> c = store.get("class", asLong(member.get("class_id")));
        Map<String, Object> student = store.get("student", asLong(member.get("student_id")));
        contact.put("type", member.get("user_type"));
        contact.put("class_id", c.get("id"));
        contact.put("class_name", c.get("class_name"));
        contact.put("app_id", c.get("app_id"));
        if (student != null) {
            contact.put("student_id", student.get("id"));
            contact.put("student_name", student.get("student_name"));
            Map<String, Object> link = store.first("baby_parent", "baby_id", student.get("baby_id"), "uid", member.get("uid"));
            contact.put("relative_name", link == null ? "" : link.get("relative_name"));
        }
        return contact;
    }

    // ---- home page -------------------------------------------------------------------------

    Map<String, Object> version() {
        Map<String, Object> s = server.settings;
        return map("android_update", s.get("android_update"), "android_version_code", s.get("android_version_code"),
                "android_version", s.get("android_version"), "android_changelog", s.get("android_changelog"),
                "android_download_url", s.get("android_download_url"));
    }

    /** The home page of the class: modules, adverts, tip, introduction (full) and the class's latest content. */
    private Object home(Req req, boolean full) {
        long classId = req.num("class_id", 0);
        Map<String, Object> c = store.get("class", classId);
        if (c != null) {
            member(classId, req.uid());
        }
        long app = c == null ? 0 : asLong(c.get("app_id"));
        long version = store.version("settings");
        for (String kind : new String[]{"message", "footprint", "photo"}) {
            version = Math.max(version, store.version(kind, "class_id", classId));
        }
        if (full) {
            version = Math.max(version, Math.max(store.version("module", "app_id", app),
                    Math.max(store.version("advert", "app_id", app), store.version("school", "id", app))));
        }
        long userType = req.num("user_type", 0);
        return LocalServer.sync(req, version, () -> {
            List<Object> photos = new ArrayList<>();
            for (Map<String, Object> photo : latest("photo", 5, classId)) {
                photos.add(map("id", photo.get("id"), "photo", photo.get("photo")));
            }
            Map<String, Object> out = map("class_messages", latest("message", 3, classId), "footprints", latest("footprint", 3, classId),
                    "album_photos", photos);
            if (full) {
                Map<String, Object> school = app == 0 ? map() : store.get("school", app);
                List<Object> categories = new ArrayList<>();
                List<Map<String, Object>> modules = store.list("module", "app_id", app);
                modules.sort(Comparator.comparingLong(m -> asLong(m.get("display_order"))));
                for (Map<String, Object> m : modules) {
                    if (asLong(m.get("user_type")) == 0 || asLong(m.get("user_type")) == userType) {
                        categories.add(map("id", m.get("id"), "type", m.get("type"), "name", m.get("name"), "icon", m.get("icon"), "link", m.get("link")));
                    }
                }
                List<Object> adverts = new ArrayList<>();
                for (Map<String, Object> a : store.list("advert", "app_id", app)) {
                    adverts.add(map("photo", a.get("photo"), "url", a.get("url"), "url_type", a.get("url_type")));
                }
                String tip = String.valueOf(school.getOrDefault("tip", ""));
                String introUrl = String.valueOf(school.getOrDefault("intro_url", ""));
                out.put("categories", categories);
                out.put("adverts", adverts);
                out.put("tips", map("content", tip, "is_show", !tip.isEmpty()));
                out.put("introduction", map("photo", school.getOrDefault("intro_photo", ""), "url", introUrl, "is_browser", introUrl.isEmpty() ? 0 : 1));
                out.put("version", version());
            }
            return out;
        });
    }

    /** The newest records of a kind in a class. */
    private List<Map<String, Object>> latest(String kind, int count, long classId) {
        List<Map<String, Object>> records = store.list(kind, "class_id", classId);
        records.sort(Comparator.comparingLong((Map<String, Object> r) -> asLong(r.get("dateline"))).thenComparingLong(r -> asLong(r.get("id"))).reversed());
        return records.subList(0, Math.min(count, records.size()));
    }

    /** One page (1-based) of a list. */
    static <T> List<T> page(List<T> list, long page, long count) {
        int from = (int) Math.min(list.size(), Math.max(0, (page - 1) * count));
        return new ArrayList<>(list.subList(from, (int) Math.min(list.size(), from + count)));
    }

    private static Map<String, Object> found(Map<String, Object> record, String what) {
        if (record == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, what + "不存在");
        }
        return record;
    }
}
