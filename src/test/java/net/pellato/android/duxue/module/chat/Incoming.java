package net.pellato.android.duxue.module.chat;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.UUID;

/** A text message that another user's phone sends through the chat hub, in the body format the app's messages carry. */
final class Incoming {
    private Incoming() {
    }

    /** To the logged-in user, from the user with this id and uuid. */
    static void chat(long from, Object uuid, String nickname, long classId, String text) {
        send(from, null, nickname, classId, text, "\"uuid\":\"" + uuid + "\"");
    }

    /** To a group (its room uuid), mentioning the users in uids (",1,2," or null). */
    static void group(long from, String room, String nickname, long classId, String text, String uids) {
        send(from, room, nickname, classId, text, "\"room_uuid\":\"" + room + "\"" + (uids == null ? "" : ",\"uids\":\"" + uids + "\""));
    }

    private static void send(long from, String room, String nickname, long classId, String text, String extra) {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom(String.valueOf(from));
        if (room != null) {
            m.setChatType(EMMessage.ChatType.GroupChat);
            m.setReceipt(room);
        }
        m.addBody(new TextMessageBody(text));
        m.setAttribute("body", "{\"id\":\"" + UUID.randomUUID() + "\",\"app_id\":0,\"class_id\":" + classId + ",\"nickname\":\""
                + nickname + "\",\"profile\":\"\",\"type\":0,\"content\":\"" + text + "\"," + extra + "}");
        EMChatManager.getInstance().deliverMessage(m);
    }
}
