package schoolserver;

import static schoolserver.LocalServer.Access.ANY;
import static schoolserver.LocalServer.Access.OPEN;
import static schoolserver.LocalServer.Access.USER;
import static schoolserver.LocalServer.asLong;
import static schoolserver.LocalServer.map;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * What the Home tab reaches beyond the home page itself: the school's adverts, tip and
 * introduction page, the help page, nearby schools and the school's pages for visitors, adding a
 * school or a class, and signing in on a school machine by its QR code.
 */
public final class HomeExtra {
    private final LocalServer server;
    private final Store store;

    HomeExtra(LocalServer server) {
        this.server = server;
        this.store = server.store;
    }

    void routes() {
        server.route("GET", "api/help/jiabanji.shtml", OPEN, req -> html("如何加入班级", "请向班主任索取班级邀请码，或在首页选择学校和班级后申请加入。"));
        server.route("GET", "wap/school_intro/{id}.html", OPEN, req -> {
            Map<String, Object> school = store.get("school", req.num("id", 0));
            return html(String.valueOf(school.get("school_name")), String.valueOf(school.get("intro_text")));
        });
        // schools around a point (those whose place is known), nearest first; or the schools of a city
        server.route("GET", "api/app/near_school.json", ANY, req -> {
            List<Map<String, Object>> located = new ArrayList<>();
            for (Map<String, Object> school : store.list("school")) {
                if (school.get("latitude") != null) {
                    school.put("distance", distance(school, Double.parseDouble(req.need("latitude")), Double.parseDouble(req.need("longitude"))));
                    located.add(school);
                }
            }
            located.sort(Comparator.comparingDouble(school -> (Double) school.get("distance")));
            return companies(located, req);
        });
        server.route("POST", "api/app/location_schools.json", ANY, req -> {
            List<Map<String, Object>> schools = new ArrayList<>();
            for (Map<String, Object> school : store.list("school", "area_number", req.need("area_number"))) {
                if (Req.blank(req.str("school_name")) || school.get("school_name").toString().contains(req.str("school_name"))) {
                    schools.add(school);
                }
            }
            return companies(schools, req);
        });
        // the school's pages for visitors: top channels, a channel's sub-channels, its articles, one article
        server.route("GET", "api/app/visitor_home/{appId}.json", ANY, req -> map("categories", channels(req.num("appId", 0), 0)));
        server.route("GET", "api/app/channels/{id}.json", ANY, req -> map("categories", channels(0, req.num("id", 0))));
        server.route("GET", "api/app/articles/{id}.json", ANY, req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : Home.page(store.list("article", "channel_id", req.str("id")), req.num("page", 1), req.num("count", 20))) {
                out.add(article(a));
            }
            return map("articles", out);
        });
        server.route("GET", "api/app/article/{id}.json", ANY, req -> map("article", article(store.get("article", req.num("id", 0)))));
        // a teacher registering adds a school that is not listed yet; like the lists it is chosen from, open
        server.route("POST", "users/create_minisun.honggu", OPEN, req -> {
            Map<String, Object> neighbour = store.first("school", "area_number", req.need("city_location"));
            long id = server.home.createSchool(req.need("school_name"), neighbour == null ? "" : (String) neighbour.get("city_name"),
                    Integer.parseInt(req.need("city_location")));
            store.update("school", id, map("email", req.str("email"), "contact_phone", req.need("contact_phone"), "address", req.str("address")));
            return map("school", map("app_id", id));
        });
        // a teacher creates a class of a grade in the school the teacher teaches at and is put in charge of it
        server.route("GET", "app/show_school_grade.honggu", ANY, req -> {
            List<Object> grades = new ArrayList<>();
            for (Map<String, Object> g : store.list("grade", "school_level", req.need("school_level"))) {
                grades.add(map("grade_id", g.get("id"), "grade_name", g.get("grade_name")));
            }
            return map("school_grades", grades);
        });
        server.route("POST", "users/create_school_class.honggu", USER, req -> {
            Map<String, Object> teaching = store.first("member", "uid", req.uid(), "user_type", Home.TEACHER);
            if (teaching == null || store.get("grade", req.num("grade_id", 0)) == null) {
                throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "无法创建班级");
            }
            long classId = server.home.createClass(asLong(teaching.get("app_id")), req.need("class_name"));
            store.update("class", classId, map("grade_id", req.num("grade_id", 0), "start_date", req.num("start_date", 0)));
            server.home.join(classId, req.uid(), Home.TEACHER, 0);
            return map("user_class", map("id", classId, "class_name", req.str("class_name")));
        });
        // a machine shows the QR of its session; scanning it asks the user to confirm, the confirm link signs the user in there
        server.route("GET", "wap/signin_qrcode/{code}", USER, req -> {
            Map<String, Object> session = session(req);
            return map("status", true, "link", server.baseUrl() + "wap/signin_qrcode/" + session.get("code") + "/confirm");
        });
        server.route("GET", "wap/signin_qrcode/{code}/confirm", USER, req -> {
            store.update("machine_session", asLong(session(req).get("id")), map("signed_uid", req.uid()));
            return map("status", true);
        });
    }

    private Map<String, Object> session(Req req) {
        Map<String, Object> session = store.first("machine_session", "code", req.need("code"));
        Map<String, Object> member = session == null ? null : store.first("member", "uid", req.uid(), "app_id", session.get("app_id"));
        if (member == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "二维码无效");
        }
        return session;
    }

    /** Channels of a school (top ones) or of a parent channel; each links to what its template shows. */
    private List<Object> channels(long appId, long parentId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : parentId == 0 ? store.list("channel", "app_id", appId, "parent_id", 0) : store.list("channel", "parent_id", parentId)) {
            String template = (String) c.get("template");
            String path = template.equals("3001") ? "articles/" : template.equals("4001") ? "article/" : "channels/";
            long target = template.equals("4001") ? asLong(store.first("article", "channel_id", c.get("id")).get("id")) : asLong(c.get("id"));
            out.add(map("cover", map("photo", ""), "link", server.baseUrl() + "api/app/" + path + target + ".json", "name", c.get("name"),
                    "template", template, "type", "0"));
        }
        return out;
    }

    private Map<String, Object> article(Map<String, Object> a) {
        return map("title", a.get("title"), "subtitle", a.get("subtitle"), "cover", map("photo", ""), "detail", a.get("detail"),
                "link", server.baseUrl() + "api/app/article/" + a.get("id") + ".json", "article_url", "", "dateline", a.get("dateline"),
                "display_time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(asLong(a.get("dateline")) * 1000)));
    }

    /** One page of schools as the nearby list reads them; a school's website is its introduction page. */
    private static Map<String, Object> companies(List<Map<String, Object>> schools, Req req) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : Home.page(schools, req.num("page", 1), req.num("count", 20))) {
            out.add(map("company_name", s.get("school_name"), "detail", s.getOrDefault("intro_text", ""), "distance", s.getOrDefault("distance", 0.0),
                    "photo", s.get("intro_photo"), "tags", "", "website", s.get("intro_url")));
        }
        return map("company_infos", out);
    }

    /** Kilometres between a school and a point (haversine). */
    private static double distance(Map<String, Object> school, double lat, double lon) {
        double la = Math.toRadians((Double) school.get("latitude")), lb = Math.toRadians(lat);
        double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(Math.toRadians(lon - (Double) school.get("longitude")) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static LocalServer.Raw html(String title, String body) {
        return new LocalServer.Raw("text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + body + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- seeding (what the school sets up, not the app) -------------------------------------

    /** An advert of the school on the home banner, opening the given link. */
    public void seedAdvert(long schoolId, String photo, String url) {
        store.insert("advert", 0, map("app_id", schoolId, "photo", photo, "url", url, "url_type", "school_intro"));
    }

    /** The tip the home page shows, and the school's introduction page (served here). */
    public void seedSchoolPage(long schoolId, String tip, String introText) {
        store.update("school", schoolId, map("tip", tip, "intro_text", introText, "intro_photo", "",
                "intro_url", server.baseUrl() + "wap/school_intro/" + schoolId + ".html"));
    }

    /** Where the school stands, for the nearby list. */
    public void seedSchoolPlace(long schoolId, double latitude, double longitude) {
        store.update("school", schoolId, map("latitude", latitude, "longitude", longitude));
    }

    /**
     * A channel of the school's pages (parent 0: a top one), with its template: "3001" a list of
     * articles, "4001" one article, else a list of sub-channels; returns its id.
     */
    public long seedChannel(long schoolId, long parentId, String name, String template) {
        return asLong(store.insert("channel", 0, map("app_id", schoolId, "parent_id", parentId, "name", name, "template", template)).get("id"));
    }

    public void seedArticle(long channelId, String title, String detail) {
        store.insert("article", 0, map("channel_id", channelId, "title", title, "subtitle", "", "detail", detail));
    }

    /** A grade classes are created in, for schools of the level (1: kindergarten). */
    public void seedGrade(int schoolLevel, String name) {
        store.insert("grade", 0, map("school_level", schoolLevel, "grade_name", name));
    }

    /** A photo in an album of the class, as a teacher's app uploads it. */
    public void seedAlbumPhoto(long classId, long uid, String photo) {
        store.insert("photo", uid, map("class_id", classId, "album_id", 0, "photo", photo, "width", 100, "height", 100,
                "display_order", 0, "detail", ""));
    }

    /** A school machine waiting for a sign-in; returns the text of the QR code it shows. */
    public String seedMachine(long schoolId) {
        String code = Crypto.randomHex(16);
        store.insert("machine_session", 0, map("app_id", schoolId, "code", code, "signed_uid", 0));
        return server.baseUrl() + "wap/signin_qrcode/" + code;
    }
}
