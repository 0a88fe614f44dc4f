/*
 * Serves contact routes on the local server: each handler reads and writes records in the shared
 * Store by kind and field, resolves users through accounts and class membership through home, and
 * answers with maps. An invitation ties a student that a teacher creates to an invited user until
 * that user agrees, which binds one of their babies and joins the class as parent, or ignores it;
 * relative applications are accepted or refused by a class teacher the same way. failStudentList
 * makes the class student list throw an error until it is reset.
 */
package schoolserver;

import static schoolserver.LocalServer.Access.USER;
import static schoolserver.LocalServer.asLong;
import static schoolserver.LocalServer.map;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contacts: the user's address book (schools and classes), a class's address book, school teachers,
 * family members, class invitations (a teacher adds a student with a parent's phone: the parent is
 * invited until they join with one of their babies), relatives' applications to join a class
 * (relative_apply, made by Babies), and the teacher's class roster: students and teachers added,
 * renamed and removed.
 */
public final class Contacts {
    private final LocalServer server;
    private final Store store;
    private volatile boolean studentListFails;

    Contacts(LocalServer server) {
        this.server = server;
        this.store = server.store;
    }

    void routes() {
        server.route("GET", "api/users/address_book.json", USER, req -> map("address_book", addressBook(req.uid())));
        server.route("GET", "api/users/family_book.json", USER, req -> {
            Map<Object, Object> family = new LinkedHashMap<>();
            for (Map<String, Object> mine : store.list("baby_parent", "uid", req.uid())) {
                for (Map<String, Object> link : store.list("baby_parent", "baby_id", mine.get("baby_id"))) {
                    if (asLong(link.get("uid")) != req.uid()) {
                        Map<String, Object> contact = server.accounts.contact(asLong(link.get("uid")));
                        contact.put("relative_name", link.get("relative_name"));
                        family.putIfAbsent(link.get("uid"), contact);
                    }
                }
            }
            return map("family_book", new ArrayList<>(family.values()));
        });
        server.route("GET", "api/app/teachers.json", USER, req -> {
            Map<Object, Object> teachers = new LinkedHashMap<>();
            for (Map<String, Object> m : store.list("member", "app_id", req.need("app_id"), "user_type", Home.TEACHER)) {
                teachers.putIfAbsent(m.get("uid"), server.accounts.contact(asLong(m.get("uid"))));
            }
            return map("teachers", new ArrayList<>(teachers.values()));
        });
        server.route("GET", "api/classes/address_book/{classId}.json", USER, this::classBook);
        server.route("GET", "api/classes/invitation/{classId}.json", USER, req -> {
            Map<String, Object> invitation = store.first("invitation", "class_id", req.num("classId", 0), "invitee", req.uid());
            return map("invitation", invitation == null ? null : invitation(invitation, myBabies(req.uid())));
        });
        server.route("PUT", "api/classes/agree_invite/{id}.json", USER, req -> {
            Map<String, Object> invitation = myInvitation(req);
            long babyId = req.num("baby_id", 0);
            if (store.first("baby_parent", "baby_id", babyId, "uid", req.uid()) == null) {
                throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "不是你的宝宝");
            }
            store.update("student", asLong(invitation.get("student_id")), map("baby_id", babyId));
            server.home.join(asLong(invitation.get("class_id")), req.uid(), Home.PARENT, asLong(invitation.get("student_id")));
            store.delete("invitation", asLong(invitation.get("id")));
            return map("status", true);
        });
        server.route("PUT", "api/classes/ignore_invite/{id}.json", USER, req -> {
            store.delete("invitation", asLong(myInvitation(req).get("id")));
            return map("status", true);
        });
        // a teacher reminds a parent invited to one of the teacher's classes who has not joined yet
        server.route("PUT", "api/teachers/remind/{uid}.json", USER, req -> {
            for (Map<String, Object> invitation : store.list("invitation", "invitee", req.num("uid", 0))) {
                if (isTeacher(asLong(invitation.get("class_id")), req.uid())) {
                    store.insert("remind", req.uid(), map("invitation_id", invitation.get("id"), "class_id", invitation.get("class_id"),
                            "to_uid", invitation.get("invitee")));
                    return map("status", true);
                }
            }
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "没有待加入的邀请");
        });
        server.route("GET", "api/classes/relative_apply/{classId}.json", USER, req -> {
            long classId = teacher(req, req.num("classId", 0));
            List<Object> applies = new ArrayList<>();
            for (Map<String, Object> apply : store.list("relative_apply", "class_id", classId)) {
                Map<String, Object> user = server.accounts.contact(asLong(apply.get("uid")));
                applies.add(map("id", apply.get("id"), "class_id", classId, "student_id", apply.get("student_id"), "avatar", user.get("avatar"),
                        "real_name", user.get("real_name"), "relative_name", apply.get("relative_name"),
                        "student_name", student(asLong(apply.get("student_id"))).get("student_name")));
            }
            return map("class_applies", applies);
        });
        // status 1 accepts (the relative joins the class as a parent of the student), 2 refuses
        server.route("PUT", "api/classes/relative_apply/{id}.json", USER, req -> {
            Map<String, Object> apply = found(store.get("relative_apply", req.num("id", 0)));
            long classId = teacher(req, asLong(apply.get("class_id")));
            if (req.num("status", 0) == 1) {
                server.home.join(classId, asLong(apply.get("uid")), Home.PARENT, asLong(apply.get("student_id")));
            }
            store.delete("relative_apply", asLong(apply.get("id")));
            return map("status", true);
        });
        server.route("GET", "api/classes/student/{classId}/{studentId}.json", USER, req -> {
            server.home.member(req.num("classId", 0), req.uid());
            Map<String, Object> student = student(req.num("studentId", 0));
            Map<String, Object> baby = store.get("baby", asLong(student.get("baby_id")));
            Map<String, Object> out = map("student_name", student.get("student_name"), "avatar", avatar(baby),
                    "gender", baby == null ? "" : baby.get("gender"), "birthdate", baby == null ? 0 : baby.get("birthdate"), "parents", parents(student));
            return map("student", out);
        });
        server.route("PUT", "api/classes/student/{studentId}/{classId}.json", USER, req -> {
            store.update("student", asLong(classStudent(req).get("id")), map("student_name", req.need("student_name")));
            return map("status", true);
        });
        server.route("DELETE", "api/classes/student/{studentId}/{classId}.json", USER, req -> {
            Map<String, Object> student = classStudent(req);
            for (String kind : new String[]{"member", "invitation", "relative_apply"}) {
                for (Map<String, Object> r : store.list(kind, "student_id", student.get("id"))) {
                    store.delete(kind, asLong(r.get("id")));
                }
            }
            store.delete("student", asLong(student.get("id")));
            return map("status", true);
        });
        server.route("DELETE", "api/classes/parent/{studentId}/{classId}/{parentId}.json", USER, req -> {
            Map<String, Object> student = classStudent(req);
            Map<String, Object> m = found(store.first("member", "class_id", student.get("class_id"), "uid", req.num("parentId", 0),
                    "student_id", student.get("id")));
            store.delete("member", asLong(m.get("id")));
            return map("status", true);
        });
        server.route("GET", "api/classes/students/{classId}.json", USER, req -> {
            if (studentListFails) {
                throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "服务器错误");
            }
            long classId = asLong(server.home.member(req.num("classId", 0), req.uid()).get("class_id"));
            List<Object> students = new ArrayList<>();
            for (Map<String, Object> s : store.list("student", "class_id", classId)) {
                students.add(studentContact(s));
            }
            return map("students", students);
        });
        server.route("GET", "api/classes/teachers/{classId}.json", USER, req -> {
            long classId = asLong(server.home.member(req.num("classId", 0), req.uid()).get("class_id"));
            return map("teachers", teachers(classId));
        });
        server.route("POST", "api/classes/student/save.json", USER, req -> {
            long studentId = seedInvitation(req.uid(), teacher(req, req.num("class_id", 0)), req.need("student_name"),
                    server.accounts.plain(req.need("login_name")));
            return map("student", studentContact(store.get("student", studentId)));
        });
        server.route("POST", "api/classes/teacher/save.json", USER, req -> {
            long classId = teacher(req, req.num("class_id", 0));
            long uid = server.accounts.createUser(server.accounts.plain(req.need("login_name")), null, null);
            if (store.first("member", "class_id", classId, "uid", uid) != null) {
                throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "已在班级中");
            }
            if (String.valueOf(store.get("user", uid).get("real_name")).isEmpty()) {
                store.update("user", uid, map("real_name", req.need("teacher_name")));
            }
            server.home.join(classId, uid, Home.TEACHER, 0);
            return map("teacher", server.home.classContact(store.first("member", "class_id", classId, "uid", uid)));
        });
    }

    /** From now on a class's student list answers with a server error (or, given false, normally again). */
    public void failStudentList(boolean fails) {
        studentListFails = fails;
    }

    /** A student the teacher adds to the class, whose parent (by phone) is invited to join; returns the student id. */
    public long seedInvitation(long teacherUid, long classId, String studentName, String mobile) {
        long studentId = server.home.createStudent(classId, studentName);
        long invitee = server.accounts.createUser(mobile, null, null);
        Map<String, Object> invitation = store.insert("invitation", teacherUid, map("class_id", classId, "student_id", studentId, "invitee", invitee));
        server.chat.push(List.of(invitee), server.accounts.contact(teacherUid).get("real_name") + "邀请你加入" + store.get("class", classId).get("class_name"),
                map("id", invitation.get("id"), "type", "class_invitation", "to_classid", classId));
        return studentId;
    }

    /** A guardian of the student's baby (a new user) who applied to join the class, as Babies' baby/relative_apply stores it; returns the uid. */
    public long seedRelativeApply(long studentId, String mobile, String realName, String relativeName) {
        Map<String, Object> student = student(studentId);
        long uid = server.accounts.createUser(mobile, null, realName);
        store.insert("baby_parent", uid, map("baby_id", student.get("baby_id"), "relative_name", relativeName));
        server.babies.apply(uid, student, relativeName);
        return uid;
    }

    /** The user's schools and classes; a class the user is only invited to has user type 0. */
    private Map<String, Object> addressBook(long uid) {
        Map<Object, Object> schools = new LinkedHashMap<>(), classes = new LinkedHashMap<>();
        for (Map<String, Object> m : store.list("member", "uid", uid)) {
            Map<String, Object> c = store.get("class", asLong(m.get("class_id")));
            schools.putIfAbsent(c.get("app_id"), map("id", c.get("app_id"), "name", c.get("school_name")));
            classes.putIfAbsent(c.get("id"), map("class_id", c.get("id"), "class_name", c.get("class_name"), "user_type", m.get("user_type")));
        }
        for (Map<String, Object> invitation : store.list("invitation", "invitee", uid)) {
            Map<String, Object> c = store.get("class", asLong(invitation.get("class_id")));
            classes.putIfAbsent(c.get("id"), map("class_id", c.get("id"), "class_name", c.get("class_name"), "user_type", 0));
        }
        return map("schools", new ArrayList<>(schools.values()), "classes", new ArrayList<>(classes.values()));
    }

    /** A class's address book as a teacher (user_type 1) or a parent sees it. */
    private Object classBook(Req req) {
        long classId = req.num("classId", 0);
        Map<String, Object> me = server.home.member(classId, req.uid());
        boolean teacher = req.num("user_type", asLong(me.get("user_type"))) == Home.TEACHER && isTeacher(classId, req.uid());
        List<Object> babies = new ArrayList<>(), students = new ArrayList<>(), newParents = new ArrayList<>();
        List<Object> mine = new ArrayList<>();
        for (Map<String, Object> m : store.list("member", "class_id", classId, "uid", req.uid())) {
            if (!teacher && asLong(m.get("student_id")) > 0) {
                mine.add(m.get("student_id"));
                babies.add(classBaby(student(asLong(m.get("student_id")))));
            }
        }
        for (Map<String, Object> s : store.list("student", "class_id", classId)) {
            if (!mine.contains(s.get("id"))) {
                Map<String, Object> contact = studentContact(s);
                List<Object> parents = parents(s);
                // a student row stands for its family: its id is the first parent's (the app drops the viewer's own row)
                contact.put("id", parents.isEmpty() ? 0 : ((Map<?, ?>) parents.get(0)).get("id"));
                contact.put("parents", parents);
                students.add(contact);
            }
        }
        if (teacher) {
            for (Map<String, Object> invitation : store.list("invitation", "class_id", classId)) {
                long invitee = asLong(invitation.get("invitee"));
                Map<String, Object> contact = server.accounts.contact(invitee);
                Map<String, Object> s = student(asLong(invitation.get("student_id")));
                if (String.valueOf(contact.get("screen_name")).isEmpty()) {
                    contact.put("screen_name", contact.get("telephone"));
                }
                contact.putAll(map("class_id", classId, "class_name", store.get("class", classId).get("class_name"), "student_id", s.get("id"),
                        "student_name", s.get("student_name"), "invitations", List.of(invitation(invitation, List.of(classBaby(s))))));
                List<Object> joined = new ArrayList<>();
                for (Map<String, Object> m : store.list("member", "class_id", classId, "uid", invitee)) {
                    if (asLong(m.get("student_id")) > 0) {
                        joined.add(studentContact(student(asLong(m.get("student_id")))));
                    }
                }
                contact.put("students", joined);
                newParents.add(contact);
            }
        }
        Map<String, Object> mineInvited = store.first("invitation", "class_id", classId, "invitee", req.uid());
        return map("class_addr_book", map("babies", babies, "is_charge", asLong(me.get("is_charge")) == 1, "teachers", teachers(classId),
                "students", students, "new_parents", newParents, "user_type", teacher ? Home.TEACHER : Home.PARENT,
                "invitation", mineInvited == null ? null : invitation(mineInvited, myBabies(req.uid()))));
    }

    private List<Object> teachers(long classId) {
        List<Object> teachers = new ArrayList<>();
        for (Map<String, Object> m : store.list("member", "class_id", classId, "user_type", Home.TEACHER)) {
            teachers.add(server.home.classContact(m));
        }
        return teachers;
    }

    /** The parents who joined the class for the student, as contacts named after the student and their relation. */
    private List<Object> parents(Map<String, Object> student) {
        List<Object> parents = new ArrayList<>();
        for (Map<String, Object> m : store.list("member", "class_id", student.get("class_id"), "student_id", student.get("id"))) {
            Map<String, Object> contact = server.home.classContact(m);
            contact.put("screen_name", String.valueOf(student.get("student_name")) + contact.get("relative_name"));
            parents.add(contact);
        }
        return parents;
    }

    private Map<String, Object> invitation(Map<String, Object> invitation, List<Object> babies) {
        Map<String, Object> c = store.get("class", asLong(invitation.get("class_id")));
        return map("id", invitation.get("id"), "class_id", c.get("id"), "teacher_name", store.get("user", asLong(invitation.get("uid"))).get("real_name"),
                "student_name", student(asLong(invitation.get("student_id"))).get("student_name"),
                "class_full_name", String.valueOf(c.get("school_name")) + c.get("class_name"), "babies", babies);
    }

    /** The caller's babies, as the invitation offers them to join with. */
    private List<Object> myBabies(long uid) {
        List<Object> babies = new ArrayList<>();
        for (Map<String, Object> link : store.list("baby_parent", "uid", uid)) {
            Map<String, Object> baby = store.get("baby", asLong(link.get("baby_id")));
            if (baby != null) {
                babies.add(map("baby_id", baby.get("id"), "baby_name", baby.get("baby_name"), "gender", baby.get("gender"),
                        "birthdate", baby.get("birthdate"), "relative_name", link.get("relative_name"), "avatar", avatar(baby)));
            }
        }
        return babies;
    }

    /** A student of a class as the class's baby (the app takes its baby_id for the student id). */
    private Map<String, Object> classBaby(Map<String, Object> student) {
        Map<String, Object> baby = store.get("baby", asLong(student.get("baby_id")));
        return map("baby_id", student.get("id"), "baby_name", student.get("student_name"), "gender", baby == null ? "" : baby.get("gender"),
                "avatar", avatar(baby));
    }

    private Map<String, Object> studentContact(Map<String, Object> s) {
        return map("id", s.get("id"), "type", Home.PARENT, "class_id", s.get("class_id"), "student_id", s.get("id"), "student_name", s.get("student_name"),
                "screen_name", s.get("student_name"), "avatar", avatar(store.get("baby", asLong(s.get("baby_id")))));
    }

    private static Map<String, Object> avatar(Map<String, Object> baby) {
        String url = baby == null ? "" : String.valueOf(baby.getOrDefault("avatar", ""));
        return map("small", url, "large", url);
    }

    private Map<String, Object> myInvitation(Req req) {
        Map<String, Object> invitation = found(store.get("invitation", req.num("id", 0)));
        if (asLong(invitation.get("invitee")) != req.uid()) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "不是给你的邀请");
        }
        return invitation;
    }

    /** The student of the path's class, which the caller teaches. */
    private Map<String, Object> classStudent(Req req) {
        Map<String, Object> student = student(req.num("studentId", 0));
        if (asLong(student.get("class_id")) != teacher(req, req.num("classId", 0))) {
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "学生不在这个班级");
        }
        return student;
    }

    private boolean isTeacher(long classId, long uid) {
        return store.first("member", "class_id", classId, "uid", uid, "user_type", Home.TEACHER) != null;
    }

    /** The class id when the caller teaches it; an error otherwise. */
    private long teacher(Req req, long classId) {
        if (!isTeacher(classId, req.uid())) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "只有班级老师可以操作");
        }
        return classId;
    }

    private Map<String, Object> student(long id) {
        return found(store.get("student", id));
    }

    private static Map<String, Object> found(Map<String, Object> record) {
        if (record == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "记录不存在");
        }
        return record;
    }
}
