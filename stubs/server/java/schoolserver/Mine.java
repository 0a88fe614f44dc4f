package schoolserver;

import static schoolserver.LocalServer.Access.USER;
import static schoolserver.LocalServer.asLong;
import static schoolserver.LocalServer.map;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What "Me" reaches and a few school pages: the profile (users/me POST), feedback, favourites,
 * the weekly cookbook, exam scores (seeded: the app never creates exams) and the "square" page.
 */
public final class Mine {
    /** Score bands of a school: name, lowest score, level type; an exam is scored in points (level_type 1 on a result) or in these bands (2). */
    private static final Object[][] LEVELS = {{"优秀", 90, 1}, {"良好", 75, 2}, {"及格", 60, 3}, {"不及格", 0, 4}};

    private final LocalServer server;
    private final Store store;
    private final java.util.Set<Long> slowPhases = java.util.concurrent.ConcurrentHashMap.newKeySet();

    Mine(LocalServer server) {
        this.server = server;
        this.store = server.store;
        store.scopes("cookbook", "app_id");
        store.scopes("exam", "class_id");
    }

    void routes() {
        server.route("POST", "api/users/me.json", USER, req -> {
            Map<String, Object> change = map("sign", req.str("sign"), "email", req.str("email"), "real_name", req.need("realname"));
            Req.Part pic = req.files.get("pic");
            if (pic != null) {
                String key = "avatar/" + req.uid() + "/" + Store.now() + ".jpg";
                server.uploads.put(key, "image/jpeg", pic.data);
                change.put("avatar", server.uploads.fileUrl(key));
            }
            store.update("user", req.uid(), change);
            return map("user", server.accounts.contact(req.uid()));
        });
        server.route("POST", "api/users/create_idea.json", USER, req -> map("idea", store.insert("idea", req.uid(), map("detail", req.need("detail")))));
        server.route("GET", "api/favorites/me.json", USER, req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> f : store.list("favorite", "uid", req.uid())) {
                Map<String, Object> thing = store.get(String.valueOf(f.get("target")), asLong(f.get("relate_id")));
                Object title = thing == null ? "" : thing.getOrDefault("title", thing.getOrDefault("detail", ""));
                // the link answers with the thing itself (api/footprints/{id}.json, api/flips/{id}.json)
                out.add(map("id", f.get("id"), "type", "flip".equals(f.get("target")) ? "class_flip" : f.get("target"), "subtitle", title,
                        "dateline", f.get("dateline"), "link", server.baseUrl() + "api/" + f.get("target") + "s/" + f.get("relate_id") + ".json", "cover", map("photo", ""),
                        "user", thing == null ? null : server.accounts.contact(asLong(thing.get("uid")))));
            }
            return map("favorite", out);
        });
        // favorite_sid: one id, or several comma-joined ("clear all")
        server.route("DELETE", "api/favorites/remove.json", USER, req -> {
            boolean removed = false;
            for (String id : req.need("favorite_sid").split(",")) {
                Map<String, Object> own = store.first("favorite", "id", id.trim(), "uid", req.uid());
                if (own != null) {
                    store.delete("favorite", asLong(own.get("id")));
                    removed = true;
                }
            }
            return map("status", removed);
        });
        server.route("GET", "api/cookbook/cookbooks.json", USER, req -> {
            Object app = server.home.member(req.num("class_id", 0), req.uid()).get("app_id");
            return LocalServer.sync(req, store.version("cookbook", "app_id", app), () -> map("cookbooks", store.list("cookbook", "app_id", app)));
        });
        server.route("GET", "api/square/index.shtml", USER, req -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>发现</title></head><body><ul>");
            for (Map<String, Object> link : store.list("square_link")) {
                html.append("<li><a href=\"").append(link.get("url")).append("\">").append(link.get("title")).append("</a></li>");
            }
            return new LocalServer.Raw("text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
        // my album: the caller's own posts; someone's album: the posts of that user in the class given
        server.route("GET", "api/footprints/home_timeline/{page}/{count}.json", USER, req ->
                timeline(req, store.list("footprint", "uid", req.uid()), req.num("count", 10)));
        server.route("GET", "api/footprints/user_timeline/{uid}/{classId}/{page}/{count}.json", USER, req -> {
            server.home.member(req.num("classId", 0), req.uid());
            return timeline(req, store.list("footprint", "uid", req.num("uid", 0), "class_id", req.num("classId", 0)), req.num("count", 10));
        });
        examRoutes();
    }

    private Map<String, Object> timeline(Req req, List<Map<String, Object>> footprints, long count) {
        footprints.sort(Comparator.comparingLong((Map<String, Object> f) -> asLong(f.get("id"))).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : Home.page(footprints, req.num("page", 1), count)) {
            out.add(server.circle.footprint(f, req.uid()));
        }
        return map("footprints", out);
    }

    // ---- seeding ---------------------------------------------------------------------------

    /** A dish of the school's weekly menu: week day 1 (Monday) to 7, meal (type), summary. */
    public void seedCookbook(long schoolId, int weekDay, String type, String summary) {
        store.insert("cookbook", 0, map("app_id", schoolId, "week_day", weekDay, "type", type, "summary", summary, "cover", ""));
    }

    /** A link the square page lists. */
    public void seedSquareLink(String title, String url) {
        store.insert("square_link", 0, map("title", title, "url", url));
    }

    /** The user's favourite of a stored thing (kind and id), as the favourite toggles store it. */
    public void seedFavorite(long uid, String kind, long id) {
        store.insert("favorite", uid, map("target", kind, "relate_id", id));
    }

    /**
     * An exam of a class in a subject, scored in points (level type 1) or in bands (2), with the students'
     * scores (student id, score pairs); returns the exam id.
     */
    public long seedExam(long classId, long curriculumId, String curriculumName, String examName, long examDate, int levelType, Object... scores) {
        long exam = asLong(store.insert("exam", 0, map("class_id", classId, "curriculum_id", curriculumId,
                "curriculum_name", curriculumName, "exam_name", examName, "exam_date", examDate, "level_type", levelType)).get("id"));
        for (int i = 0; i + 1 < scores.length; i += 2) {
            store.insert("exam_score", 0, map("exam_id", exam, "student_id", scores[i], "exam_score", ((Number) scores[i + 1]).doubleValue()));
        }
        return exam;
    }

    /** From now on the band counts of the exam are answered 2 s late, as over a slow network. */
    public void slowPhases(long examId) {
        slowPhases.add(examId);
    }

    // ---- exams -----------------------------------------------------------------------------

    private void examRoutes() {
        server.route("GET", "api/exams/exam_statistics.json", USER, req -> {
            Map<String, Object> student = student(req);
            return sync(req, student.get("class_id"), () -> {
                Map<Object, Map<String, Object>> latest = new LinkedHashMap<>();
                for (Map<String, Object> exam : exams(student.get("class_id"), null)) {
                    Double score = score(exam, student.get("id"));
                    if (score != null) {
                        latest.putIfAbsent(exam.get("curriculum_id"), studentExam(exam, score));
                    }
                }
                return map("schoolStudentExams", new ArrayList<>(latest.values()));
            });
        });
        server.route("GET", "api/exams/exam_history.json", USER, req -> {
            Map<String, Object> student = student(req);
            return sync(req, student.get("class_id"), () -> {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> exam : exams(student.get("class_id"), req.need("curriculum_id"))) {
                    Double score = score(exam, student.get("id"));
                    if (score != null) {
                        out.add(studentExam(exam, score));
                    }
                }
                return map("schoolExamLevels", levels(), "schoolStudentExams", out);
            });
        });
        server.route("GET", "api/exams/class_exam_statics.json", USER, req -> sync(req, classOf(req), () -> {
            Map<Object, Map<String, Object>> latest = new LinkedHashMap<>();
            for (Map<String, Object> exam : exams(req.need("class_id"), null)) {
                latest.putIfAbsent(exam.get("curriculum_id"), map("exam_date", exam.get("exam_date"), "exam_name", exam.get("exam_name"),
                        "curriculum_id", exam.get("curriculum_id"), "curriculum_name", exam.get("curriculum_name"), "list", phases(exam)));
            }
            return map("schoolStudentExams", new ArrayList<>(latest.values()));
        }));
        server.route("GET", "api/exams/class_exam_list.json", USER, req -> sync(req, classOf(req), () -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> exam : exams(req.need("class_id"), req.need("curriculum_id"))) {
                out.add(map("exam_id", exam.get("id"), "exam_name", exam.get("exam_name"), "exam_date", exam.get("exam_date")));
            }
            return map("schoolStudentExams", out);
        }));
        // history: every exam of the subject, oldest first, as the screen pages through them
        server.route("GET", "api/exams/class_exam_avg.json", USER, req -> sync(req, classOf(req), () -> {
            Map<String, Object> exam = exam(req);
            List<Map<String, Object>> history = exams(exam.get("class_id"), exam.get("curriculum_id"));
            List<Object> avgs = new ArrayList<>();
            for (int i = history.size() - 1; i >= 0; i--) {
                avgs.add(avg(history.get(i)));
            }
            return map("avgScore", avg(exam), "historyAvgScores", avgs, "schoolExamLevels", levels());
        }));
        server.route("GET", "api/exams/class_exam_phase.json", USER, req -> {
            if (slowPhases.contains(asLong(req.need("exam_id")))) {
                Thread.sleep(2000);
            }
            return sync(req, classOf(req), () -> map("schoolStudentExams", phases(exam(req))));
        });
        server.route("GET", "api/exams/class_exam_detail.json", USER, req -> sync(req, classOf(req), () -> {
            Map<String, Object> exam = exam(req);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> s : store.list("exam_score", "exam_id", exam.get("id"))) {
                double score = ((Number) s.get("exam_score")).doubleValue();
                Map<String, Object> student = store.get("student", asLong(s.get("student_id")));
                Object[] level = level(score);
                out.add(map("student_id", s.get("student_id"), "student_name", student == null ? "" : student.get("student_name"),
                        "student_number", s.get("student_id"), "exam_id", exam.get("id"), "exam_info", "", "score_phase", phase(level),
                        "exam_score", score, "level_score", level[1], "level_type", exam.get("level_type")));
            }
            return map("schoolStudentExams", out);
        }));
    }

    private Map<String, Object> sync(Req req, Object classId, java.util.function.Supplier<Map<String, Object>> body) {
        return LocalServer.sync(req, store.version("exam", "class_id", classId), body);
    }

    private Object classOf(Req req) {
        return server.home.member(asLong(req.need("class_id")), req.uid()).get("class_id");
    }

    /** The student asked for, whose parent (or teacher) the caller is. */
    private Map<String, Object> student(Req req) {
        Map<String, Object> student = store.get("student", asLong(req.need("student_id")));
        if (student == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "学生不存在");
        }
        server.home.member(asLong(student.get("class_id")), req.uid());
        return student;
    }

    private Map<String, Object> exam(Req req) {
        Map<String, Object> exam = store.get("exam", asLong(req.need("exam_id")));
        if (exam == null || !String.valueOf(exam.get("class_id")).equals(req.str("class_id"))) {
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "考试不存在");
        }
        return exam;
    }

    /** Exams of a class (of one subject if given), newest first. */
    private List<Map<String, Object>> exams(Object classId, Object curriculumId) {
        List<Map<String, Object>> exams = curriculumId == null ? store.list("exam", "class_id", classId)
                : store.list("exam", "class_id", classId, "curriculum_id", curriculumId);
        exams.sort(Comparator.comparingLong((Map<String, Object> e) -> asLong(e.get("exam_date"))).thenComparingLong(e -> asLong(e.get("id"))).reversed());
        return exams;
    }

    private Double score(Map<String, Object> exam, Object studentId) {
        Map<String, Object> s = store.first("exam_score", "exam_id", exam.get("id"), "student_id", studentId);
        return s == null ? null : ((Number) s.get("exam_score")).doubleValue();
    }

    private List<Double> scores(Map<String, Object> exam) {
        List<Double> out = new ArrayList<>();
        for (Map<String, Object> s : store.list("exam_score", "exam_id", exam.get("id"))) {
            out.add(((Number) s.get("exam_score")).doubleValue());
        }
        return out;
    }

    /** A student's result in an exam, with the class average and the share of the class scoring below. */
    private Map<String, Object> studentExam(Map<String, Object> exam, double score) {
        List<Double> all = scores(exam);
        double avg = all.stream().mapToDouble(Double::doubleValue).average().orElse(0);
        long below = all.stream().filter(s -> s < score).count();
        Object[] level = level(score);
        return map("exam_id", exam.get("id"), "exam_info", "", "exam_score", score, "curriculum_id", exam.get("curriculum_id"),
                "curriculum_name", exam.get("curriculum_name"), "exam_name", exam.get("exam_name"), "exam_date", exam.get("exam_date"),
                "exam_percentage", Math.round(100.0 * below / all.size()) + "%", "level_type", exam.get("level_type"), "level_score", level[1],
                "score_phase", phase(level), "avg_score", avg, "avg_phase", phase(level(avg)));
    }

    private Map<String, Object> avg(Map<String, Object> exam) {
        double avg = scores(exam).stream().mapToDouble(Double::doubleValue).average().orElse(0);
        Object[] level = level(avg);
        return map("exam_id", exam.get("id"), "avg_score", avg, "exam_name", exam.get("exam_name"), "exam_date", exam.get("exam_date"),
                "avg_percentage", "", "avg_phase", phase(level), "exam_score", avg, "level_score", level[1], "level_type", exam.get("level_type"));
    }

    /** How many students scored in each band. */
    private List<Object> phases(Map<String, Object> exam) {
        List<Object> out = new ArrayList<>();
        for (Object[] level : LEVELS) {
            long n = scores(exam).stream().filter(s -> level(s) == level).count();
            out.add(map("level_score", level[1], "score_number", n, "score_phase", phase(level)));
        }
        return out;
    }

    private static List<Object> levels() {
        List<Object> out = new ArrayList<>();
        for (Object[] level : LEVELS) {
            out.add(map("level_name", level[0], "level_type", level[2], "level_score", level[1]));
        }
        return out;
    }

    private static Object[] level(double score) {
        for (Object[] level : LEVELS) {
            if (score >= (Integer) level[1]) {
                return level;
            }
        }
        return LEVELS[LEVELS.length - 1];
    }

    private static String phase(Object[] level) {
        int i = java.util.Arrays.asList(LEVELS).indexOf(level);
        return level[1] + "-" + (i == 0 ? 100 : (Integer) LEVELS[i - 1][1] - 1);
    }
}
