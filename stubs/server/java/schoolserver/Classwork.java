package schoolserver;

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
 * Class work: class notices and activities (sent to several classes at once: one record a class,
 * joined by "group"), their comments and readers, school notices (an activity's sign-up page),
 * homework and its checks, student leaves, leave types and statistics, and the teacher's classes and
 * curriculums. A new notice, homework or leave is pushed to those of the class it concerns.
 */
public final class Classwork {
    private final LocalServer server;
    private final Store store;

    Classwork(LocalServer server) {
        this.server = server;
        this.store = server.store;
    }

    void routes() {
        // ---- class notices and activities -------------------------------------------------
        server.route("POST", "api/messages/class/save.json", USER, req -> map("message", view(createMessage(req, 0), req.uid())));
        server.route("POST", "api/messages/activity/save.json", USER, req -> map("activity", view(createMessage(req, 1), req.uid())));
        server.route("PUT", "api/messages/{kind}/{id}.json", USER, req -> {
            Map<String, Object> m = own("message", req.num("id", 0), req);
            Map<String, Object> change = map("title", req.need("title"), "detail", String.valueOf(req.str("detail")));
            for (String f : new String[]{"start_time", "end_time", "expires_time"}) {
                if (req.str(f) != null) {
                    change.put(f, req.num(f, 0));
                }
            }
            if (req.str("location") != null) {
                change.put("location", req.str("location"));
            }
            // a notice's edit drops the attachments listed in photo_ids and adds those in attach_json
            List<Object> attachs = new ArrayList<>((List<?>) m.get("attachs"));
            List<String> dropped = List.of(String.valueOf(req.str("photo_ids")).split(","));
            attachs.removeIf(a -> dropped.contains(String.valueOf(((Map<?, ?>) a).get("id"))));
            long next = attachs.stream().mapToLong(a -> asLong(((Map<?, ?>) a).get("id"))).max().orElse(0);
            for (Object a : attachments(req.str("attach_json"))) {
                ((Map<String, Object>) a).put("id", ++next);
                attachs.add(a);
            }
            change.put("attachs", attachs);
            for (Map<String, Object> one : store.list("message", "group", m.get("group"))) {
                store.update("message", asLong(one.get("id")), change);
            }
            return map(asLong(m.get("is_activity")) == 1 ? "activity" : "message", view(store.get("message", asLong(m.get("id"))), req.uid()));
        });
        // the app fills the slots with (class id, 1, page, size)
        server.route("GET", "api/messages/class/{classId}/{one}/{page}/{count}.json", USER, req -> {
            server.home.member(req.num("classId", 0), req.uid());
            return map("messages", views(newest(store.list("message", "class_id", req.str("classId"))), req));
        });
        // a teacher's own notices of the class
        server.route("GET", "api/messages/teacher/{classId}/{page}/{count}.json", USER, req ->
                map("messages", views(newest(store.list("message", "class_id", req.str("classId"), "uid", req.uid())), req)));
        // (class id, message id, 1 = from all its classes / 0 = from this class)
        server.route("DELETE", "api/messages/{classId}/{id}/{all}.json", USER, req -> {
            Map<String, Object> m = own("message", req.num("id", 0), req);
            for (Map<String, Object> one : req.num("all", 0) == 1 ? store.list("message", "group", m.get("group")) : List.of(m)) {
                store.delete("message", asLong(one.get("id")));
            }
            return map("status", true);
        });
        server.route("GET", "api/messages/detail/{id}.json", USER, req -> {
            Map<String, Object> m = found("message", req.num("id", 0));
            server.home.member(asLong(m.get("class_id")), req.uid());
            return map("comments", store.list("message_comment", "message_id", m.get("id")).size(), "message", view(m, req.uid()));
        });
        // (class id, message id)
        server.route("PUT", "api/messages/class/read/{classId}/{id}.json", USER, req -> {
            Map<String, Object> m = found("message", req.num("id", 0));
            server.home.member(asLong(m.get("class_id")), req.uid());
            if (store.first("message_read", "message_id", m.get("id"), "uid", req.uid()) == null) {
                store.insert("message_read", req.uid(), map("message_id", m.get("id"), "class_id", m.get("class_id")));
            }
            return map("status", true);
        });
        // who of the class's parents read the notice: (message id, class id)
        server.route("GET", "api/messages/class/users/{id}/{classId}.json", USER, req -> {
            Map<String, Object> m = found("message", req.num("id", 0));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> member : store.list("member", "class_id", m.get("class_id"), "user_type", Home.PARENT)) {
                Map<String, Object> c = server.home.classContact(member);
                boolean read = store.first("message_read", "message_id", m.get("id"), "uid", member.get("uid")) != null;
                out.add(map("avatar", ((Map<?, ?>) c.get("avatar")).get("small"), "uname", c.get("student_name") + "" + c.get("relative_name"),
                        "read_type", read ? 1 : 0));
            }
            return map("class_message_user", out);
        });
        // signing up for an activity; the list of those signed up: (activity id, caller's uid)
        server.route("POST", "api/messages/activity/register.json", USER, req -> {
            Map<String, Object> m = found("message", req.num("activity_id", 0));
            server.home.member(asLong(m.get("class_id")), req.uid());
            if (asLong(m.get("expires_time")) > 0 && asLong(m.get("expires_time")) < Store.now()) {
                throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "报名已截止");
            }
            Map<String, Object> old = store.first("activity_register", "message_id", m.get("id"), "uid", req.uid());
            Map<String, Object> fields = map("message_id", m.get("id"), "name", req.need("name"), "telephone", req.need("telephone"),
                    "register_num", Math.max(1, req.num("register_num", 1)), "remark", String.valueOf(req.str("remark")));
            if (old == null) {
                store.insert("activity_register", req.uid(), fields);
            } else {
                store.update("activity_register", asLong(old.get("id")), fields);
            }
            return map("status", true);
        });
        server.route("GET", "api/messages/activity/{id}/{uid}.json", USER, req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> r : store.list("activity_register", "message_id", req.str("id"))) {
                out.add(map("avatar", "", "uid", r.get("uid"), "uname", r.get("name"), "read_type", 1, "telephone", r.get("telephone"),
                        "register_num", r.get("register_num"), "remark", r.get("remark"), "register_date", r.get("dateline")));
            }
            return map("message_users", out);
        });
        // comments: (class id, message id, page, size); a new one replies to comment reply_id (0: none)
        server.route("GET", "api/comments/message/{classId}/{id}/{page}/{count}.json", USER, req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : newest(store.list("message_comment", "message_id", req.str("id")))) {
                out.add(comment(c));
            }
            return map("message_comments", Home.page(out, req.num("page", 1), req.num("count", 20)));
        });
        server.route("POST", "api/comments/message/{classId}/{id}.json", USER, req -> {
            Map<String, Object> m = found("message", req.num("id", 0));
            server.home.member(asLong(m.get("class_id")), req.uid());
            Map<String, Object> to = store.get("message_comment", req.num("reply_id", 0));
            return map("message_comment", comment(store.insert("message_comment", req.uid(), map("message_id", m.get("id"),
                    "class_id", m.get("class_id"), "reply_uid", to == null ? 0 : to.get("uid"), "detail", req.need("detail")))));
        });
        server.route("DELETE", "api/comments/message/{id}.json", USER, req -> {
            own("message_comment", req.num("id", 0), req);
            store.delete("message_comment", req.num("id", 0));
            return map("status", true);
        });
        // ---- school notices ---------------------------------------------------------------
        server.route("GET", "api/messages/school/{schoolId}/{page}/{count}.json", USER, req ->
                map("messages", Home.page(newest(store.list("school_message", "app_id", req.str("schoolId"))), req.num("page", 1), req.num("count", 20))));
        server.route("GET", "api/messages/school/{id}.json", USER, req -> map("comments", 0, "message", found("school_message", req.num("id", 0))));
        // a school activity's sign-up page, as the app opens it (uid, class_id, activity_id), and its form (name, telephone, register_num)
        server.route("GET", "wap/school_activity.honggu", OPEN, this::activityPage);
        server.route("POST", "wap/school_activity.honggu", OPEN, req -> {
            Map<String, Object> m = found("school_message", req.num("activity_id", 0));
            if (store.first("activity_register", "message_id", m.get("id"), "uid", req.num("uid", 0)) == null) {
                store.insert("activity_register", req.num("uid", 0), map("message_id", m.get("id"), "name", req.need("name"),
                        "telephone", req.need("telephone"), "register_num", Math.max(1, req.num("register_num", 1)), "remark", ""));
            }
            return activityPage(req);
        });
        // ---- the teacher's classes and curriculums ----------------------------------------
        server.route("GET", "api/teachers/classes.json", USER, req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> member : store.list("member", "uid", req.uid(), "user_type", Home.TEACHER)) {
                Map<String, Object> c = store.get("class", asLong(member.get("class_id")));
                out.add(map("id", c.get("id"), "class_id", c.get("id"), "class_name", c.get("class_name")));
            }
            return map("classes", out);
        });
        server.route("GET", "api/teachers/curriculums.json", USER, req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> member : store.list("member", "uid", req.uid(), "user_type", Home.TEACHER)) {
                for (Map<String, Object> c : store.list("curriculum", "app_id", member.get("app_id"))) {
                    Map<String, Object> one = map("curriculum_id", c.get("id"), "curriculum_name", c.get("name"));
                    if (!out.contains(one)) {
                        out.add(one);
                    }
                }
            }
            return map("curriculums", out);
        });
        // ---- homework ---------------------------------------------------------------------
        server.route("POST", "api/homework/save.json", USER, req -> map("homework", homework(createHomework(req), 0)));
        server.route("GET", "api/classes/class_homeworks.json", USER, req -> {
            Map<String, Object> member = server.home.member(Long.parseLong(req.need("class_id")), req.uid());
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : newest(store.list("homework", "class_id", req.str("class_id")))) {
                out.add(homework(h, asLong(member.get("student_id"))));
            }
            return map("homeworks", Home.page(out, req.num("page", 1), req.num("count", 10)));
        });
        server.route("GET", "api/classes/class_homeworkdetail.json", USER, req -> {
            Map<String, Object> h = found("homework", req.num("homework_id", 0));
            server.home.member(asLong(h.get("class_id")), req.uid());
            long studentId = req.num("student_id", 0);
            List<Object> done = new ArrayList<>();
            for (Map<String, Object> check : store.list("homework_check", "homework_id", h.get("id"))) {
                Map<String, Object> student = store.get("student", asLong(check.get("student_id")));
                done.add(map("dateline", check.get("dateline"), "user_name", student == null ? "" : student.get("student_name")));
            }
            return map("homeworkdetails", List.of(map("uid", h.get("uid"), "check_flag", checked(h, studentId),
                    "homeworks", List.of(homework(h, studentId)), "student_homeworks", done)));
        });
        // (homework id, student id)
        server.route("PUT", "api/homework/check/{id}/{studentId}.json", USER, req -> {
            Map<String, Object> h = found("homework", req.num("id", 0));
            Map<String, Object> member = server.home.member(asLong(h.get("class_id")), req.uid());
            if (asLong(member.get("student_id")) != req.num("studentId", -1)) {
                throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "不是你的孩子");
            }
            Map<String, Object> check = store.first("homework_check", "homework_id", h.get("id"), "student_id", req.str("studentId"));
            if (check == null) {
                check = store.insert("homework_check", req.uid(), map("homework_id", h.get("id"), "student_id", req.num("studentId", 0)));
            }
            return map("homework_user", map("dateline", check.get("dateline"), "homework_id", h.get("id"), "uid", req.uid()));
        });
        server.route("DELETE", "api/homework/{id}.json", USER, req -> {
            Map<String, Object> h = own("homework", req.num("id", 0), req);
            for (Map<String, Object> one : req.num("is_remove_all", 0) == 1 ? store.list("homework", "group", h.get("group")) : List.of(h)) {
                store.delete("homework", asLong(one.get("id")));
            }
            return map("status", true);
        });
        server.route("GET", "teachers/show_teacher_homework_list.honggu", USER, req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : newest(store.list("homework", "class_id", req.str("class_id"), "uid", req.uid()))) {
                out.add(homework(h, 0));
            }
            return map("homeworks", Home.page(out, req.num("page", 1), req.num("count", 10)));
        });
        // ---- leaves -----------------------------------------------------------------------
        server.route("GET", "api/leaves/leave_types.json", USER, req -> map("leave_types", store.list("leave_type")));
        // a parent asks for the child in the class of the path
        server.route("POST", "api/leaves/student_leave/{classId}.json", USER, req ->
                map("studentleave", createLeave(req, asLong(server.home.member(req.num("classId", 0), req.uid()).get("student_id")))));
        // a teacher asks for a student of the class
        server.route("POST", "api/leaves/proxy_student_leave.json", USER, req -> {
            teacher(Long.parseLong(req.need("class_id")), req.uid());
            return map("studentleave", createLeave(req, Long.parseLong(req.need("student_id"))));
        });
        server.route("GET", "api/leaves/my_leaves/{studentId}.json", USER, req -> {
            if (store.first("member", "uid", req.uid(), "student_id", req.str("studentId")) == null) {
                throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "不是你的孩子");
            }
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : newest(store.list("leave", "student_id", req.str("studentId")))) {
                out.add(map("dateline", l.get("dateline"), "reason", l.get("reason"), "status", l.get("status"), "type_data", l.get("type_data")));
            }
            return map("leaves", out);
        });
        server.route("GET", "api/leaves/class_leaves/{classId}.json", USER, req -> {
            Map<String, Object> member = teacher(req.num("classId", 0), req.uid());
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : newest(store.list("leave", "class_id", req.str("classId"), "status", req.num("status", 0)))) {
                Map<String, Object> student = store.get("student", asLong(l.get("student_id")));
                Map<String, Object> type = store.get("leave_type", asLong(l.get("first_type_id")));
                out.add(map("leave_id", l.get("id"), "avatar", map("small", "", "large", ""), "student_name", student.get("student_name"),
                        "type_name", type == null ? "" : type.get("name"), "reason", l.get("reason"), "start_time", l.get("start_time"),
                        "end_time", l.get("end_time"), "status", l.get("status")));
            }
            return map("leaves", Home.page(out, req.num("page", 1), req.num("count", 10)), "is_charge", asLong(member.get("is_charge")) == 1);
        });
        server.route("PUT", "api/leaves/leave/{id}.json", USER, req -> {
            Map<String, Object> l = found("leave", req.num("id", 0));
            teacher(asLong(l.get("class_id")), req.uid());
            store.update("leave", asLong(l.get("id")), map("status", req.num("status", 0), "audit_uid", req.uid()));
            return map("status", true);
        });
        // leaves of the class that overlap [start_time, end_time]; leavenum counts them (person-times)
        server.route("GET", "api/leaves/leave_statistics/{classId}.json", USER, req -> {
            teacher(req.num("classId", 0), req.uid());
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : store.list("leave", "class_id", req.str("classId"))) {
                if (asLong(l.get("start_time")) <= req.num("end_time", Long.MAX_VALUE) && asLong(l.get("end_time")) >= req.num("start_time", 0)) {
                    out.add(map("start_time", l.get("start_time"), "end_time", l.get("end_time")));
                }
            }
            return map("statistics", map("leavenum", out.size(), "leaves", out));
        });
    }

    // ---- seeding (what the app never creates) ----------------------------------------------

    /**
     * A class notice (or an activity tomorrow, sign-up open until then) from a teacher of the class, as
     * the teacher's app would send it (for the readers' side).
     */
    public long seedNotice(long classId, long teacherUid, String title, String detail, boolean activity) {
        long day = activity ? Store.now() + 86400 : 0;
        Map<String, Object> m = store.insert("message", teacherUid, map("class_id", classId, "title", title, "detail", detail,
                "is_activity", activity ? 1 : 0, "attachs", List.of(), "from_user", server.accounts.contact(teacherUid).get("real_name"),
                "start_time", day, "end_time", activity ? day + 7200 : 0, "expires_time", day, "location", activity ? "学校操场" : ""));
        store.update("message", asLong(m.get("id")), map("group", m.get("id")));
        tell(m, "class_message", "发布了班级通知：" + title, Home.PARENT);
        return asLong(m.get("id"));
    }

    /** Homework from a teacher of the class, due in a day, as the teacher's app would set it (for the parents' side). */
    public long seedHomework(long classId, long teacherUid, String detail) {
        Map<String, Object> h = store.insert("homework", teacherUid, map("class_id", classId, "curriculum_id", 0, "curriculum_name", "",
                "title", "", "detail", detail, "finish_time", Store.now() + 86400, "start_time", Store.now(),
                "publish_user", server.accounts.contact(teacherUid).get("real_name"), "attachs", List.of()));
        store.update("homework", asLong(h.get("id")), map("group", h.get("id")));
        tell(h, "homework", "布置了作业", Home.PARENT);
        return asLong(h.get("id"));
    }

    /** A notice (or an activity to sign up for) of the school (its id is the app_id), shown in the school notices. */
    public long seedSchoolNotice(long schoolId, String title, String detail, boolean activity) {
        Map<String, Object> m = store.insert("school_message", 0, map("app_id", schoolId, "title", title, "detail", detail,
                "from_user", store.get("school", schoolId).get("school_name"), "is_activity", activity ? 1 : 0));
        List<Long> uids = new ArrayList<>();
        for (Map<String, Object> member : store.list("member", "app_id", schoolId)) {
            uids.add(asLong(member.get("uid")));
        }
        server.chat.push(uids, m.get("from_user") + "发布了校园新闻：" + title, map("id", m.get("id"), "type", "school_news", "app_id", schoolId));
        return asLong(m.get("id"));
    }

    /** A curriculum (subject) of the school that its teachers set homework in. */
    public long seedCurriculum(long schoolId, String name) {
        return asLong(store.insert("curriculum", 0, map("app_id", schoolId, "name", name)).get("id"));
    }

    /** A leave type under the id the app names; parentId 0 for a first-level type; flag marks the types that ask for symptoms. */
    public long seedLeaveType(long id, long parentId, String name, boolean flag) {
        return asLong(store.insert("leave_type", id, 0, map("parent_id", parentId, "name", name,
                "display_order", store.list("leave_type").size(), "flag", flag)).get("id"));
    }

    // ---- notices ---------------------------------------------------------------------------

    /** A school activity with how many signed up, and the sign-up form unless the user (uid) has signed up. */
    private LocalServer.Raw activityPage(Req req) {
        Map<String, Object> m = found("school_message", req.num("activity_id", 0));
        long registered = 0;
        for (Map<String, Object> r : store.list("activity_register", "message_id", m.get("id"))) {
            registered += asLong(r.get("register_num"));
        }
        StringBuilder html = new StringBuilder().append(m.get("detail")).append("<br>已报名 ").append(registered).append(" 人<br>");
        if (store.first("activity_register", "message_id", m.get("id"), "uid", req.num("uid", 0)) != null) {
            html.append("你已报名");
        } else {
            html.append("<form method=\"post\" action=\"school_activity.honggu\">");
            for (String field : new String[]{"uid", "class_id", "activity_id"}) {
                html.append("<input type=\"hidden\" name=\"").append(field).append("\" value=\"").append(req.num(field, 0)).append("\">");
            }
            html.append("姓名 <input name=\"name\"> 电话 <input name=\"telephone\"> 人数 <input name=\"register_num\" value=\"1\"> <button>报名</button></form>");
        }
        return HomeExtra.html(String.valueOf(m.get("title")), html.toString());
    }

    /** One record for each class of classids; the same unique_tag sent again gives the stored one. */
    private Map<String, Object> createMessage(Req req, int activity) {
        String tag = req.str("unique_tag");
        Map<String, Object> old = Req.blank(tag) ? null : store.first("message", "unique_tag", tag, "uid", req.uid());
        if (old != null) {
            return old;
        }
        List<Object> attachs = attachments(req.str("attach_json"));
        Map<String, Object> first = null;
        for (long classId : classIds(req)) {
            Map<String, Object> m = store.insert("message", req.uid(), map("class_id", classId, "title", req.need("title"),
                    "detail", String.valueOf(req.str("detail")), "is_activity", activity, "attachs", attachs,
                    "from_user", server.accounts.contact(req.uid()).get("real_name"), "unique_tag", tag,
                    "start_time", req.num("start_time", 0), "end_time", req.num("end_time", 0),
                    "expires_time", req.num("expires_time", 0), "location", req.str("location") == null ? "" : req.str("location")));
            first = first == null ? m : first;
            store.update("message", asLong(m.get("id")), map("group", first.get("id")));
            tell(m, "class_message", "发布了班级通知：" + m.get("title"), Home.PARENT);
        }
        return store.get("message", asLong(first.get("id")));
    }

    private Map<String, Object> view(Map<String, Object> m, long uid) {
        Map<String, Object> v = new LinkedHashMap<>(m);
        int parents = store.list("member", "class_id", m.get("class_id"), "user_type", Home.PARENT).size();
        int read = store.list("message_read", "message_id", m.get("id")).size();
        List<Object> classes = new ArrayList<>();
        for (Map<String, Object> one : store.list("message", "group", m.get("group"))) {
            Map<String, Object> c = store.get("class", asLong(one.get("class_id")));
            classes.add(map("id", one.get("id"), "class_id", c.get("id"), "class_name", c.get("class_name")));
        }
        long expires = asLong(m.get("expires_time"));
        v.put("is_read", store.first("message_read", "message_id", m.get("id"), "uid", uid) != null);
        v.put("is_attach", !((List<?>) m.get("attachs")).isEmpty());
        v.put("read_num", read);
        v.put("unread_num", Math.max(0, parents - read));
        v.put("classes", classes);
        v.put("is_overdue", expires > 0 && expires < Store.now());
        long registered = 0;
        for (Map<String, Object> r : store.list("activity_register", "message_id", m.get("id"))) {
            registered += asLong(r.get("register_num"));
        }
        v.put("register_num", String.valueOf(registered));
        v.put("is_enter", store.first("activity_register", "message_id", m.get("id"), "uid", uid) == null ? 0 : 1);
        return v;
    }

    private List<Object> views(List<Map<String, Object>> messages, Req req) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            out.add(view(m, req.uid()));
        }
        return Home.page(out, req.num("page", 1), req.num("count", 20));
    }

    private Map<String, Object> comment(Map<String, Object> c) {
        long replyUid = asLong(c.get("reply_uid"));
        return map("id", c.get("id"), "class_id", c.get("class_id"), "user", server.accounts.contact(asLong(c.get("uid"))),
                "reply_user", replyUid == 0 ? null : server.accounts.contact(replyUid), "detail", c.get("detail"), "dateline", c.get("dateline"));
    }

    // ---- homework --------------------------------------------------------------------------

    private Map<String, Object> createHomework(Req req) {
        String tag = req.str("unique_tag");
        Map<String, Object> old = Req.blank(tag) ? null : store.first("homework", "unique_tag", tag, "uid", req.uid());
        if (old != null) {
            return old;
        }
        Map<String, Object> curriculum = store.get("curriculum", req.num("curriculum_id", 0));
        List<Object> attachs = attachments(req.str("attach_json"));
        Map<String, Object> first = null;
        for (long classId : classIds(req)) {
            Map<String, Object> h = store.insert("homework", req.uid(), map("class_id", classId, "unique_tag", tag,
                    "curriculum_id", curriculum == null ? 0 : curriculum.get("id"), "curriculum_name", curriculum == null ? "" : curriculum.get("name"),
                    "title", req.str("title"), "detail", req.need("detail"), "finish_time", req.num("finish_time", 0), "start_time", Store.now(),
                    "publish_user", server.accounts.contact(req.uid()).get("real_name"), "attachs", attachs));
            first = first == null ? h : first;
            store.update("homework", asLong(h.get("id")), map("group", first.get("id")));
            tell(h, "homework", "布置了作业", Home.PARENT);
        }
        return store.get("homework", asLong(first.get("id")));
    }

    private Map<String, Object> homework(Map<String, Object> h, long studentId) {
        List<Object> classes = new ArrayList<>();
        for (Map<String, Object> one : store.list("homework", "group", h.get("group"))) {
            Map<String, Object> c = store.get("class", asLong(one.get("class_id")));
            classes.add(map("id", one.get("id"), "class_id", c.get("id"), "class_name", c.get("class_name")));
        }
        String detail = String.valueOf(h.get("detail"));
        return map("id", h.get("id"), "class_id", h.get("class_id"), "classes", classes, "curriculum_id", h.get("curriculum_id"),
                "curriculum_name", h.get("curriculum_name"), "detail", detail, "sub_detail", detail.length() > 40 ? detail.substring(0, 40) : detail,
                "start_time", h.get("start_time"), "finish_time", h.get("finish_time"), "publish_user", h.get("publish_user"),
                "is_attach", !((List<?>) h.get("attachs")).isEmpty(), "is_read", checked(h, studentId), "attachs", h.get("attachs"));
    }

    private boolean checked(Map<String, Object> h, long studentId) {
        return store.first("homework_check", "homework_id", h.get("id"), "student_id", studentId) != null;
    }

    // ---- leaves ----------------------------------------------------------------------------

    private Map<String, Object> createLeave(Req req, long studentId) {
        Map<String, Object> student = found("student", studentId);
        Map<String, Object> fields = new LinkedHashMap<>(req.params);
        fields.remove("access_token");
        fields.put("class_id", student.get("class_id"));
        fields.put("student_id", studentId);
        fields.put("first_type_id", req.num("first_type_id", 0));
        fields.put("start_time", req.num("start_time", Store.now()));
        fields.put("end_time", req.num("end_time", req.num("start_time", Store.now())));
        fields.put("reason", req.str("reason") == null ? "" : req.str("reason"));
        fields.put("status", 0);
        Map<String, Object> l = store.insert("leave", req.uid(), fields);
        List<Long> teachers = server.chat.members(l.get("class_id"), Home.TEACHER);
        teachers.remove(req.uid());
        server.chat.push(teachers, student.get("student_name") + "请假了", map("id", l.get("id"), "type", "student_leave_message", "to_classid", l.get("class_id")));
        return map("dateline", l.get("dateline"), "reason", l.get("reason"), "status", l.get("status"));
    }

    // ---- shared ----------------------------------------------------------------------------

    /** Pushes a notice or homework (type) of a class to the class's users of one type, the sender named first. */
    private void tell(Map<String, Object> m, String type, String text, int userType) {
        server.chat.push(server.chat.members(m.get("class_id"), userType), server.accounts.contact(asLong(m.get("uid"))).get("real_name") + text,
                map("id", m.get("id"), "type", type, "to_classid", m.get("class_id")));
    }

    /** classids (comma-separated), each a class the caller teaches. */
    private List<Long> classIds(Req req) {
        List<Long> ids = new ArrayList<>();
        for (String id : req.need("classids").split(",")) {
            if (!id.trim().isEmpty()) {
                teacher(Long.parseLong(id.trim()), req.uid());
                ids.add(Long.parseLong(id.trim()));
            }
        }
        if (ids.isEmpty()) {
            throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "请选择班级");
        }
        return ids;
    }

    private Map<String, Object> teacher(long classId, long uid) {
        Map<String, Object> member = server.home.member(classId, uid);
        if (asLong(member.get("user_type")) != Home.TEACHER) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "只有老师可以这样做");
        }
        return member;
    }

    /** Uploaded files named in attach_json, as the app's Attach. */
    private List<Object> attachments(String json) {
        List<Object> out = new ArrayList<>();
        if (Req.blank(json)) {
            return out;
        }
        for (Object o : LocalServer.GSON.fromJson(json, List.class)) {
            String key = String.valueOf(((Map<?, ?>) o).get("savepath"));
            if (store.first("file", "key", key) == null) {
                throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "文件未上传: " + key);
            }
            out.add(map("id", out.size() + 1, "save_name", key.substring(key.lastIndexOf('/') + 1), "save_path", server.uploads.fileUrl(key),
                    "size", asLong(((Map<?, ?>) o).get("size"))));
        }
        return out;
    }

    private Map<String, Object> found(String kind, long id) {
        Map<String, Object> record = store.get(kind, id);
        if (record == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "内容不存在或已删除");
        }
        return record;
    }

    private Map<String, Object> own(String kind, long id, Req req) {
        Map<String, Object> record = found(kind, id);
        if (asLong(record.get("uid")) != req.uid()) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "只能操作自己发布的内容");
        }
        return record;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> records) {
        records.sort(Comparator.comparingLong((Map<String, Object> r) -> asLong(r.get("dateline"))).thenComparingLong(r -> asLong(r.get("id"))).reversed());
        return records;
    }
}
