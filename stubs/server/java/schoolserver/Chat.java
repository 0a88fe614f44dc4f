package schoolserver;

import static schoolserver.LocalServer.Access.USER;
import static schoolserver.LocalServer.asLong;
import static schoolserver.LocalServer.map;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Chat: people as chat contacts (users/{id}, users/relate), chat rooms (a class room or a school
 * room, its members; the room's uuid is its group id on the chat hub), the menu of a service
 * account, and the pushes the server sends through the chat hub (the hub's stand-in, in this
 * process). A room of type 1 belongs to a class, any other to a school.
 */
public final class Chat {
    /** The Contact type of a chat room. */
    static final int ROOM = 3;
    /** The Contact type of a service account. */
    static final int SERVICE = 1000;
    /** Error code for a room that is gone. */
    static final int ERR_ROOM_GONE = 10035;

    private final LocalServer server;
    private final Store store;

    Chat(LocalServer server) {
        this.server = server;
        this.store = server.store;
        store.scopes("room_member", "room_id");
        store.scopes("menu", "owner");
    }

    void routes() {
        server.route("GET", "api/users/{id}.json", USER, req -> map("user", person(req.uid(), user(req.str("id")))));
        server.route("GET", "api/users/relate/{code}.json", USER, this::relate);
        server.route("GET", "users/show_menu_list.honggu", USER, req -> {
            long owner = req.num("uid", 0);
            return LocalServer.sync(req, store.version("menu", "owner", owner), () -> {
                List<Object> categories = new ArrayList<>();
                for (Map<String, Object> top : store.list("menu", "owner", owner, "parent", 0)) {
                    List<Object> children = new ArrayList<>();
                    for (Map<String, Object> child : store.list("menu", "owner", owner, "parent", top.get("id"))) {
                        children.add(map("category_name", child.get("category_name"), "url", child.get("url")));
                    }
                    categories.add(map("category_name", top.get("category_name"), "url", top.get("url"), "child_menu_list", children));
                }
                return map("category_list", categories);
            });
        });
        server.route("GET", "api/classes/members/{classId}.json", USER, req -> {
            server.home.member(req.num("classId", 0), req.uid());
            List<Object> teachers = new ArrayList<>(), parents = new ArrayList<>();
            for (Map<String, Object> m : store.list("member", "class_id", req.num("classId", 0))) {
                (asLong(m.get("user_type")) == Home.TEACHER ? teachers : parents).add(server.home.classContact(m));
            }
            return map("members", map("teachers", teachers, "parents", parents));
        });
        server.route("POST", "api/chat/save.json", USER, this::createRoom);
        server.route("GET", "api/chat/rooms.json", USER, req -> {
            List<Object> classRooms = new ArrayList<>(), schoolRooms = new ArrayList<>();
            for (Map<String, Object> m : store.list("room_member", "uid", req.uid())) {
                Map<String, Object> room = store.get("room", asLong(m.get("room_id")));
                if (room != null) {
                    (asLong(room.get("room_type")) == 1 ? classRooms : schoolRooms).add(roomContact(room, req.uid()));
                }
            }
            return map("room_chat", map("class_rooms", classRooms, "school_rooms", schoolRooms));
        });
        server.route("GET", "api/chat/{uuid}.json", USER, req -> map("contact", roomContact(room(req, "uuid"), req.uid())));
        server.route("GET", "api/chat/members/{roomId}.json", USER, req -> {
            Map<String, Object> room = room(req, "roomId");
            return LocalServer.sync(req, store.version("room_member", "room_id", room.get("id")), () -> {
                List<Object> members = new ArrayList<>();
                for (Map<String, Object> m : store.list("room_member", "room_id", room.get("id"))) {
                    members.add(person(req.uid(), asLong(m.get("uid"))));
                }
                return map("members", members);
            });
        });
        server.route("POST", "api/chat/member/{roomId}.json", USER, req -> {
            Map<String, Object> room = room(req, "roomId");
            addMembers(room, req.need("uids"));
            return map("status", true);
        });
        server.route("PUT", "api/chat/{roomId}.json", USER, req -> {
            Map<String, Object> room = room(req, "roomId");
            Map<String, Object> change = map("intro", req.str("room_intro") == null ? "" : req.str("room_intro"));
            if (!Req.blank(req.str("room_name"))) {
                change.put("room_name", req.str("room_name"));
            }
            return map("room", roomContact(store.update("room", asLong(room.get("id")), change), req.uid()));
        });
        // the owner deletes the room; anyone else quits it
        server.route("DELETE", "api/chat/{roomId}.json", USER, req -> {
            Map<String, Object> room = room(req, "roomId");
            if (asLong(room.get("uid")) == req.uid()) {
                store.delete("room", asLong(room.get("id")));
                for (Map<String, Object> m : store.list("room_member", "room_id", room.get("id"))) {
                    store.delete("room_member", asLong(m.get("id")));
                }
            } else {
                removeMember(room, req.uid());
            }
            return map("status", true);
        });
        server.route("DELETE", "api/chat/{roomId}/{userId}.json", USER, req -> {
            Map<String, Object> room = room(req, "roomId");
            if (asLong(room.get("uid")) != req.uid()) {
                throw new LocalServer.ApiError(LocalServer.ERR_FORBIDDEN, "只有群主可以移除成员");
            }
            removeMember(room, req.num("userId", 0));
            return map("status", true);
        });
    }

    /** A class chat room owned by the first of the users, with all of them as members; returns the room's uuid. */
    public String seedRoom(long classId, String name, long... uids) {
        Map<String, Object> c = store.get("class", classId);
        Map<String, Object> room = store.insert("room", uids[0], map("room_type", 1, "class_id", classId, "app_id", c.get("app_id"),
                "class_name", c.get("class_name"), "room_name", name, "intro", "", "room_uuid", Crypto.randomHex(16)));
        for (long uid : uids) {
            addMembers(room, String.valueOf(uid));
        }
        return (String) room.get("room_uuid");
    }

    /** A service account (Contact type 1000) whose chat shows a menu; returns its uid. */
    public long seedServiceAccount(String name) {
        long uid = server.accounts.createUser("service-" + name, null, name);
        store.update("user", uid, map("service", 1));
        return uid;
    }

    /** A menu item of a service account's chat; parent 0 for a top item. Returns the item id. */
    public long seedMenu(long owner, long parent, String name, String url) {
        return asLong(store.insert("menu", 0, map("owner", owner, "parent", parent, "category_name", name, "url", url)).get("id"));
    }

    /**
     * The push the app turns into a notice: a CMD message from the system user "1", the text as its
     * action and the body as JSON in its "body" attribute, to each user's chat account (the uid).
     */
    void push(Collection<Long> uids, String text, Map<String, Object> body) {
        body.putIfAbsent("dateline", Store.now());
        for (long uid : new LinkedHashSet<>(uids)) {
            EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
            m.setFrom("1");
            m.setReceipt(String.valueOf(uid));
            m.addBody(new CmdMessageBody(text));
            m.setAttribute("body", LocalServer.GSON.toJson(body));
            EMChatManager.getInstance().deliverMessage(m);
        }
    }

    /** The users of a class of one type (Home.TEACHER, Home.PARENT). */
    List<Long> members(Object classId, int userType) {
        List<Long> uids = new ArrayList<>();
        for (Map<String, Object> m : store.list("member", "class_id", classId, "user_type", userType)) {
            uids.add(asLong(m.get("uid")));
        }
        return uids;
    }

    /** A user by id or uuid. */
    private long user(String idOrUuid) {
        Map<String, Object> user = store.first("user", "uuid", idOrUuid);
        return user != null ? asLong(user.get("id")) : asLong(server.accounts.user(idOrUuid.matches("\\d+") ? Long.parseLong(idOrUuid) : 0).get("id"));
    }

    /** The user as a contact of the caller: the class they share (as the user's member record gives it), and whether a chat is offered. */
    private Map<String, Object> person(long caller, long uid) {
        Map<String, Object> shared = null;
        for (Map<String, Object> member : store.list("member", "uid", uid)) {
            if (shared == null || store.first("member", "class_id", member.get("class_id"), "uid", caller) != null) {
                shared = member;
            }
        }
        Map<String, Object> contact = shared == null ? server.accounts.contact(uid) : server.home.classContact(shared);
        boolean service = asLong(store.get("user", uid).get("service")) == 1;
        if (service) {
            contact.put("type", SERVICE);
        }
        contact.put("show_chat", uid != caller && (service || shared != null && store.first("member", "class_id", shared.get("class_id"), "uid", caller) != null));
        return contact;
    }

    /** The caller and the user (code: the user's uuid) as the profile shows them: the friend, and the babies of both in the classes they share. */
    private Object relate(Req req) {
        long uid = user(req.need("code"));
        Set<Object> shared = new LinkedHashSet<>();
        for (Map<String, Object> member : store.list("member", "uid", uid)) {
            if (store.first("member", "class_id", member.get("class_id"), "uid", req.uid()) != null) {
                shared.add(member.get("class_id"));
            }
        }
        return map("relate", map("uid", req.uid(), "friend", shared.isEmpty() ? null : person(req.uid(), uid),
                "myClassBabies", babies(req.uid(), shared), "friendClassBabies", babies(uid, shared)));
    }

    private List<Object> babies(long uid, Set<Object> classes) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> member : store.list("member", "uid", uid)) {
            if (classes.contains(member.get("class_id")) && asLong(member.get("student_id")) > 0) {
                out.add(server.home.classContact(member));
            }
        }
        return out;
    }

    private Object createRoom(Req req) {
        long type = req.num("room_type", 1);
        long classId = req.num("class_id", 0);
        long app;
        if (type == 1) {
            app = asLong(server.home.member(classId, req.uid()).get("app_id"));
        } else {
            app = req.num("app_id", 0);
        }
        Map<String, Object> c = store.get("class", classId);
        Map<String, Object> room = store.insert("room", req.uid(), map("room_type", type, "class_id", classId, "app_id", app,
                "class_name", c == null ? "" : c.get("class_name"), "room_name", "", "intro", "", "room_uuid", Crypto.randomHex(16)));
        addMembers(room, req.uid() + "," + req.need("uids"));
        Map<String, Object> out = roomContact(room, req.uid());
        out.put("rome_uuid", room.get("room_uuid"));
        out.put("im_platform_id", room.get("room_uuid"));
        out.put("owner_uid", String.valueOf(req.uid()));
        return map("room", out);
    }

    private void addMembers(Map<String, Object> room, String uids) {
        for (String uid : uids.split("[,|]")) {
            if (!uid.trim().isEmpty() && store.first("room_member", "room_id", room.get("id"), "uid", uid.trim()) == null) {
                store.insert("room_member", Long.parseLong(uid.trim()), map("room_id", room.get("id")));
            }
        }
    }

    private void removeMember(Map<String, Object> room, long uid) {
        Map<String, Object> m = store.first("room_member", "room_id", room.get("id"), "uid", uid);
        if (m != null) {
            store.delete("room_member", asLong(m.get("id")));
        }
    }

    /** The room of the slot (its id or its uuid) that the caller is in; the "room gone" error otherwise. */
    private Map<String, Object> room(Req req, String slot) {
        Map<String, Object> room = store.first("room", "room_uuid", req.str(slot));
        if (room == null && req.num(slot, 0) > 0) {
            room = store.get("room", req.num(slot, 0));
        }
        if (room == null || store.first("room_member", "room_id", room.get("id"), "uid", req.uid()) == null) {
            throw new LocalServer.ApiError(ERR_ROOM_GONE, "该群已不存在");
        }
        return room;
    }

    private Map<String, Object> roomContact(Map<String, Object> room, long caller) {
        return map("id", room.get("id"), "type", ROOM, "room_uuid", room.get("room_uuid"), "easemob_id", room.get("room_uuid"),
                "room_name", room.get("room_name"), "room_type", room.get("room_type"), "intro", room.get("intro"),
                "class_id", room.get("class_id"), "class_name", room.get("class_name"), "app_id", room.get("app_id"),
                "is_owner", asLong(room.get("uid")) == caller);
    }
}
