package schoolserver;

import static schoolserver.LocalServer.Access.USER;
import static schoolserver.LocalServer.asLong;
import static schoolserver.LocalServer.map;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The class circle and the class albums: footprints (posts) with their photos, comments and
 * praises; albums, their photos, the photos' comments and praises; the user's cover picture.
 */
public final class Circle {
    private final LocalServer server;
    private final Store store;

    Circle(LocalServer server) {
        this.server = server;
        this.store = server.store;
        store.scopes("album", "class_id");
        // album 1 is the default album the app knows and uploads nothing into
        store.insert("album", 0, map("class_id", 0, "title", "默认相册", "description", ""));
    }

    void routes() {
        // footprints: the app fills the first slot with the class id
        server.route("GET", "api/footprints/public_timeline/{classId}/{page}/{count}.json", USER, req -> {
            server.home.member(req.num("classId", 0), req.uid());
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> f : newest(store.list("footprint", "class_id", req.str("classId")))) {
                out.add(footprint(f, req.uid()));
            }
            return map("footprints", Home.page(out, req.num("page", 1), req.num("count", 10)));
        });
        server.route("GET", "api/footprints/{id}.json", USER, req -> map("footprint", footprint(found("footprint", req.num("id", 0)), req.uid())));
        server.route("POST", "api/footprints/situations.json", USER, req -> {
            long classId = Long.parseLong(req.need("class_id"));
            server.home.member(classId, req.uid());
            Map<String, Object> old = Req.blank(req.str("unique_tag")) ? null : store.first("footprint", "unique_tag", req.str("unique_tag"));
            if (old != null) { // the same post sent again after a lost answer
                return map("situation", footprint(old, req.uid()));
            }
            List<Object> attachs = attachments(req.str("attach_json"));
            Map<String, Object> f = store.insert("footprint", req.uid(), map("class_id", classId, "unique_tag", req.str("unique_tag"),
                    "type", 1, "user", server.accounts.contact(req.uid()), "detail", String.valueOf(req.str("detail")),
                    "is_attach", attachs.isEmpty() ? 0 : 1, "attach_num", attachs.size(), "attachs", attachs,
                    "scope", req.num("scope", 0), "is_share", req.num("is_share", 0) == 1, "is_sync", req.num("is_sync", 0) == 1,
                    "student_ids", req.str("student_ids") == null ? "" : req.str("student_ids"), "come_from", req.str("come_from")));
            return map("situation", footprint(f, req.uid()));
        });
        server.route("DELETE", "api/footprints/footprint/{id}.json", USER, req -> {
            Map<String, Object> f = found("footprint", req.num("id", 0));
            own(f, req);
            store.delete("footprint", req.num("id", 0));
            return map("status", true);
        });
        server.route("POST", "api/praises/footprint.json", USER, req -> praise("footprint", req));
        server.route("DELETE", "api/praises/footprint.json", USER, req -> unpraise("footprint", req));
        server.route("POST", "api/comments/footprint/{id}.json", USER, req -> map("comment", comment("footprint", req)));
        server.route("DELETE", "api/comments/footprint/{id}.json", USER, req -> uncomment("footprint", req));
        server.route("POST", "api/users/background.json", USER, req -> {
            Req.Part pic = req.files.get("pic");
            if (pic == null) {
                throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "缺少图片");
            }
            String key = "background/" + req.uid() + "/" + Store.now() + ".jpg";
            server.uploads.put(key, "image/jpeg", pic.data);
            store.update("user", req.uid(), map("background", server.uploads.fileUrl(key)));
            return map("userattach", map("attach", server.uploads.fileUrl(key)));
        });

        // albums of a class and their photos
        server.route("GET", "api/albums/class/{classId}.json", USER, req -> {
            server.home.member(req.num("classId", 0), req.uid());
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : store.list("album", "class_id", req.str("classId"))) {
                out.add(album(a));
            }
            return map("albums", out);
        });
        server.route("POST", "api/albums/save.json", USER, req -> {
            long classId = Long.parseLong(req.need("class_id"));
            server.home.member(classId, req.uid());
            return map("album", album(store.insert("album", req.uid(), map("class_id", classId, "title", req.need("title"),
                    "description", String.valueOf(req.str("description"))))));
        });
        server.route("PUT", "api/albums/{id}.json", USER, req -> {
            own(found("album", req.num("id", 0)), req);
            return map("album", album(store.update("album", req.num("id", 0), map("title", req.need("title"),
                    "description", String.valueOf(req.str("description"))))));
        });
        server.route("DELETE", "api/albums/{id}.json", USER, req -> {
            own(found("album", req.num("id", 0)), req);
            store.delete("album", req.num("id", 0));
            for (Map<String, Object> p : store.list("photo", "album_id", req.num("id", 0))) {
                store.delete("photo", asLong(p.get("id")));
            }
            return map("status", true);
        });
        server.route("POST", "api/albums/publish.json", USER, req -> {
            Map<String, Object> a = found("album", Long.parseLong(req.need("album_id")));
            server.home.member(asLong(a.get("class_id")), req.uid());
            List<Object> attachs = attachments(req.str("attach_json"));
            for (Object attach : attachs) {
                @SuppressWarnings("unchecked") Map<String, Object> at = (Map<String, Object>) attach;
                at.put("id", store.insert("photo", req.uid(), map("class_id", a.get("class_id"), "album_id", a.get("id"),
                        "photo", at.get("photo"), "width", at.get("width"), "height", at.get("height"),
                        "display_order", at.get("display_order"), "detail", String.valueOf(req.str("detail")))).get("id"));
            }
            store.update("album", asLong(a.get("id")), map());
            return map("footprint_album", map("id", a.get("id"), "unique_tag", req.str("unique_tag"), "uid", req.uid(),
                    "class_id", a.get("class_id"), "album", album(store.get("album", asLong(a.get("id")))), "title", a.get("title"),
                    "detail", req.str("detail"), "is_share", req.num("is_share", 0) == 1, "attach_num", attachs.size(), "attachs", attachs));
        });
        // the app fills the slots with (album id, page, page size)
        server.route("GET", "api/albums/detail/{albumId}/{page}/{count}.json", USER, req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : newest(store.list("photo", "album_id", req.str("albumId")))) {
                out.add(map("id", p.get("id"), "album_id", p.get("album_id"), "uid", p.get("uid"), "width", p.get("width"),
                        "height", p.get("height"), "photo", p.get("photo"), "dateline", p.get("dateline"), "display_order", p.get("display_order")));
            }
            return map("album_detail", Home.page(out, req.num("page", 1), req.num("count", 20)));
        });
        server.route("DELETE", "api/albums/photos/{albumId}.json", USER, req -> {
            List<Long> failures = new ArrayList<>();
            for (String id : req.need("photo_ids").split(",")) {
                Map<String, Object> p = store.get("photo", asLong(id.trim()));
                if (p == null || asLong(p.get("album_id")) != req.num("albumId", 0) || !mayDelete(p, req)) {
                    failures.add(asLong(id.trim()));
                } else {
                    store.delete("photo", asLong(p.get("id")));
                }
            }
            return map("failures", failures);
        });
        server.route("GET", "api/albums/photo/{id}.json", USER, req -> {
            Map<String, Object> p = found("photo", req.num("id", 0));
            List<Object> praises = praises("photo", asLong(p.get("id")));
            return map("photo_detail", map("id", p.get("id"), "class_id", p.get("class_id"), "user", server.accounts.contact(asLong(p.get("uid"))),
                    "detail", p.get("detail"), "is_attach", 1, "attach_num", 1,
                    "photo", map("id", p.get("id"), "photo", p.get("photo"), "width", p.get("width"), "height", p.get("height")),
                    "is_praise", store.first("circle_praise", "relate_type", "photo", "relate_id", p.get("id"), "uid", req.uid()) != null,
                    "is_share", false, "praises", praises, "is_favorite", false, "dateline", p.get("dateline"), "footprint_type", 0,
                    "comment_count", store.list("circle_comment", "relate_type", "photo", "relate_id", p.get("id")).size()));
        });
        server.route("POST", "api/praises/photo.json", USER, req -> praise("photo", req));
        server.route("DELETE", "api/praises/photo.json", USER, req -> unpraise("photo", req));
        server.route("GET", "api/comments/photo/{id}/{page}/{count}.json", USER, req -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : store.list("circle_comment", "relate_type", "photo", "relate_id", req.str("id"))) {
                out.add(commentView(c));
            }
            return map("comments", Home.page(out, req.num("page", 1), req.num("count", 20)));
        });
        server.route("POST", "api/comments/photo/{id}.json", USER, req -> map("comment", comment("photo", req)));
        server.route("DELETE", "api/comments/photo/{id}.json", USER, req -> uncomment("photo", req));
    }

    /** A post by a member of the class with the given photos (image files, if any), as if sent from another phone; returns its id. */
    public long seedFootprint(long classId, long uid, String detail, byte[]... images) {
        List<Object> attachs = new ArrayList<>();
        for (byte[] image : images) {
            Map<String, Object> file = server.uploads.put(null, "image/jpeg", image);
            attachs.add(map("id", 0, "photo", server.uploads.fileUrl((String) file.get("key")), "save_path", file.get("key"),
                    "width", file.get("w"), "height", file.get("h"), "size", image.length, "display_order", attachs.size() + 1));
        }
        return asLong(store.insert("footprint", uid, map("class_id", classId, "unique_tag", Crypto.randomHex(16), "type", 1,
                "user", server.accounts.contact(uid), "detail", detail, "is_attach", attachs.isEmpty() ? 0 : 1, "attach_num", attachs.size(),
                "attachs", attachs, "scope", 0, "is_share", false, "is_sync", false, "student_ids", "")).get("id"));
    }

    /** A member's comment on a post, as if sent from another phone (the post's author is told); returns its id. */
    public long seedComment(long footprintId, long uid, String detail) {
        return asLong(comment("footprint", found("footprint", footprintId), uid, detail, 0).get("id"));
    }

    /** An album of the class made by a member; returns its id. */
    public long seedAlbum(long classId, long uid, String title) {
        return asLong(store.insert("album", uid, map("class_id", classId, "title", title, "description", "")).get("id"));
    }

    /** A photo (an image file) put into an album by a member; returns its id. */
    public long seedPhoto(long albumId, long uid, byte[] image) {
        Map<String, Object> a = found("album", albumId);
        Map<String, Object> file = server.uploads.put(null, "image/jpeg", image);
        return asLong(store.insert("photo", uid, map("class_id", a.get("class_id"), "album_id", albumId,
                "photo", server.uploads.fileUrl((String) file.get("key")), "width", file.get("w"), "height", file.get("h"),
                "display_order", 1, "detail", "")).get("id"));
    }

    /** A footprint as the app reads it, with its comments, praises and whether the caller praised it. */
    Map<String, Object> footprint(Map<String, Object> f, long uid) {
        List<Object> comments = new ArrayList<>();
        for (Map<String, Object> c : store.list("circle_comment", "relate_type", "footprint", "relate_id", f.get("id"))) {
            comments.add(commentView(c));
        }
        f.put("comments", comments);
        f.put("praises", praises("footprint", asLong(f.get("id"))));
        f.put("is_praise", store.first("circle_praise", "relate_type", "footprint", "relate_id", f.get("id"), "uid", uid) != null);
        f.put("short_url", server.baseUrl() + "api/footprints/" + f.get("id") + ".json");
        return f;
    }

    private Map<String, Object> album(Map<String, Object> a) {
        List<Map<String, Object>> photos = newest(store.list("photo", "album_id", a.get("id")));
        return map("id", a.get("id"), "uid", a.get("uid"), "class_id", a.get("class_id"), "title", a.get("title"),
                "description", a.get("description"), "photos", photos.size(), "cover", photos.isEmpty() ? "" : photos.get(0).get("photo"));
    }

    /** The uploaded files named in attach_json ({savepath, width, height, ...}), served at their URLs. */
    List<Object> attachments(String json) {
        List<Object> out = new ArrayList<>();
        if (Req.blank(json)) {
            return out;
        }
        for (Object o : LocalServer.GSON.fromJson(json, List.class)) {
            Map<?, ?> at = (Map<?, ?>) o;
            String key = String.valueOf(at.get("savepath"));
            if (store.first("file", "key", key) == null) {
                throw new LocalServer.ApiError(LocalServer.ERR_PARAM, "文件未上传: " + key);
            }
            out.add(map("id", 0, "photo", server.uploads.fileUrl(key), "save_path", key, "width", asLong(at.get("width")),
                    "height", asLong(at.get("height")), "size", asLong(at.get("size")), "display_order", asLong(at.get("order_num"))));
        }
        return out;
    }

    private Object praise(String type, Req req) {
        long id = Long.parseLong(req.need("relate_id"));
        found(type, id);
        Map<String, Object> p = store.first("circle_praise", "relate_type", type, "relate_id", id, "uid", req.uid());
        if (p == null) {
            p = store.insert("circle_praise", req.uid(), map("relate_type", type, "relate_id", id));
            tellAuthor("praise", p, store.get(type, id), "赞了你的动态");
        }
        return map("status", true, "praise", map("praise_id", p.get("id"), "relate_type", type, "relate_id", id, "id", p.get("id"),
                "user", server.accounts.contact(req.uid())));
    }

    private Object unpraise(String type, Req req) {
        Map<String, Object> p = store.first("circle_praise", "relate_type", type, "relate_id", req.need("relate_id"), "uid", req.uid());
        if (p != null) {
            store.delete("circle_praise", asLong(p.get("id")));
        }
        return map("status", true);
    }

    private List<Object> praises(String type, long id) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : store.list("circle_praise", "relate_type", type, "relate_id", id)) {
            out.add(map("id", p.get("id"), "user", server.accounts.contact(asLong(p.get("uid")))));
        }
        return out;
    }

    private Map<String, Object> comment(String type, Req req) {
        Map<String, Object> target = found(type, req.num("id", 0));
        Map<String, Object> replied = store.get("circle_comment", req.num("reply_id", 0));
        return commentView(comment(type, target, req.uid(), req.need("detail"), replied == null ? 0 : replied.get("uid")));
    }

    private Map<String, Object> comment(String type, Map<String, Object> target, long uid, String detail, Object replyUid) {
        Map<String, Object> c = store.insert("circle_comment", uid, map("relate_type", type, "relate_id", target.get("id"),
                "class_id", target.get("class_id"), "detail", detail, "reply_uid", replyUid));
        tellAuthor("comment", c, target, "评论了你的动态");
        return c;
    }

    /** Pushes a comment or praise (type) on a post to the post's author, unless it is the author's own. */
    private void tellAuthor(String type, Map<String, Object> thing, Map<String, Object> post, String text) {
        long uid = asLong(thing.get("uid"));
        if (!"footprint".equals(thing.get("relate_type")) || uid == asLong(post.get("uid"))) {
            return;
        }
        Map<String, Object> user = server.accounts.contact(uid);
        Map<String, Object> body = map("id", thing.get("id"), "type", type, "to_classid", post.get("class_id"), "to_footprintid", post.get("id"),
                "from_uid", uid, "from_uname", user.get("real_name"), "from_uavatar", user.get("avatar"), "detail", thing.getOrDefault("detail", ""),
                "dateline", thing.get("dateline"));
        List<?> attachs = (List<?>) post.get("attachs");
        if (!attachs.isEmpty()) {
            body.put("to_footprintattach", map("photo", ((Map<?, ?>) attachs.get(0)).get("photo")));
        }
        server.chat.push(List.of(asLong(post.get("uid"))), user.get("real_name") + text, body);
    }

    private Object uncomment(String type, Req req) {
        Map<String, Object> c = found("circle_comment", req.num("id", 0));
        if (!type.equals(c.get("relate_type"))) {
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "评论不存在");
        }
        Map<String, Object> target = store.get(type, asLong(c.get("relate_id")));
        if (asLong(c.get("uid")) != req.uid() && (target == null || asLong(target.get("uid")) != req.uid())) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "不能删除别人的评论");
        }
        store.delete("circle_comment", asLong(c.get("id")));
        return map("status", true);
    }

    private Map<String, Object> commentView(Map<String, Object> c) {
        long reply = asLong(c.get("reply_uid"));
        return map("id", c.get("id"), "class_id", c.get("class_id"), "user", server.accounts.contact(asLong(c.get("uid"))),
                "reply_user", reply == 0 ? null : server.accounts.contact(reply), "detail", c.get("detail"), "dateline", c.get("dateline"));
    }

    /** The owner, or a teacher in charge of the class, may delete. */
    private boolean mayDelete(Map<String, Object> rec, Req req) {
        Map<String, Object> member = store.first("member", "class_id", rec.get("class_id"), "uid", req.uid());
        return asLong(rec.get("uid")) == req.uid() || member != null && asLong(member.get("is_charge")) == 1;
    }

    private void own(Map<String, Object> rec, Req req) {
        if (!mayDelete(rec, req)) {
            throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "没有权限");
        }
    }

    private Map<String, Object> found(String kind, long id) {
        Map<String, Object> rec = store.get(kind, id);
        if (rec == null) {
            throw new LocalServer.ApiError(LocalServer.ERR_NOT_FOUND, "内容不存在");
        }
        return rec;
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> records) {
        records.sort(Comparator.comparingLong((Map<String, Object> r) -> asLong(r.get("dateline"))).thenComparingLong(r -> asLong(r.get("id"))).reversed());
        return records;
    }
}
