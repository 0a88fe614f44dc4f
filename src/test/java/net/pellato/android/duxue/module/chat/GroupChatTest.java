/*
 * Logs the parent in, waits for the chat connection and opens the chat tab, then delivers a group
 * message from the teacher that mentions the parent. The tab's entry must start with the app's
 * mention text. The parent then types @ to pick the teacher, adds a reply and sends it, and the
 * sent body must carry the teacher's uid and the text.
 */
package net.pellato.android.duxue.module.chat;

import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher @mentions the parent in the class group; the chat tab says so; the parent answers with an @mention of the teacher. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
    @Test
    public void mentionAndAnswer() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long parent = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        String room = host.server.chat.seedRoom(klass, "一年级家长群", teacher, parent);
        MainActivity main = host.logIn("13800000002", "123456");
        host.until(() -> EMChatManager.getInstance().isConnected(), 10000);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);

        // The uids argument wraps the parent id in commas, e.g. ",7,", the format the body's uids
        // field uses.
        Incoming.group(teacher, room, "王老师", klass, "@李华 请回复", "," + parent + ",");
        String atMe = main.getString(R.string.chat_someone_aite_me);
        // The preview starts with the chat_someone_aite_me string, so it is matched by prefix
        // rather than in full.
        host.until(() -> host.texts().contains("一年级家长群") && host.texts().stream().anyMatch(t -> t.startsWith(atMe)), 10000);

        host.clickItem("一年级家长群");
        host.until(() -> host.current() instanceof GroupChatActivity && host.texts().contains("@李华 请回复"), 5000);
        EditText input = host.current().findViewById(R.id.msg_input);
        // Typing @ into the input opens the contact chooser, and picking 王老师 returns to the chat
        // with the mention in the field.
        input.append("@");
        host.until(() -> host.current() instanceof ChoiceContactActivity && host.texts().contains("王老师"), 5000);
        host.clickItem("王老师");
        host.until(GroupChatActivity.class, 5000);
        input.append("收到");
        host.current().findViewById(R.id.msg_send).performClick();
        host.until(() -> {
            EMMessage sent = EMChatManager.getInstance().getConversation(room).getLastMessage();
            // The body attribute is JSON text, so the uids field is matched as a substring, e.g.
            // "uids":",1," for teacher id 1.
            return sent != null && sent.getStringAttribute("body", "").contains("\"uids\":\"," + teacher + ",\"")
                    && sent.getStringAttribute("body", "").contains("@王老师 收到");
        }, 10000);
        host.stop();
    }
}
