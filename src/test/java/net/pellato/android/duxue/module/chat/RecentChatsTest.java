/*
 * Checks the recent-chats list, unread counts and deletion. Two teacher messages arrive while the
 * chat tab is open. The row must show the later text and an unread count of 2, and the main badge
 * shows 2 as well. Opening the chat hides the badge. Back on the main screen, a long press on the
 * row followed by the delete choice removes the conversation.
 */
package net.pellato.android.duxue.module.chat;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.easemob.chat.EMChatManager;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A teacher writes twice: the chat tab lists the conversation with its last message and two unread, its badge shows 2 until the chat is read; a long press deletes it. */
@RunWith(RobolectricTestRunner.class)
public class RecentChatsTest {
    @Test
    public void listsAndDeletesConversation() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        MainActivity main = host.logIn("13800000002", "123456");
        host.until(() -> EMChatManager.getInstance().isConnected(), 10000);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The chat tab gets time to load before any message is injected.
        host.run(500);

        Object uuid = host.server.record("user", teacher).get("uuid");
        for (String text : new String[]{"明天带水彩笔", "记得签字"}) {
            Incoming.chat(teacher, uuid, "王老师", klass, text);
            // The pause between messages keeps their order, so the second text is the one expected
            // as the row's last message.
            host.run(300);
        }
        // The "2" here is the row's unread count, and it must appear together with the later
        // message.
        host.until(() -> host.texts().contains("2") && host.texts().contains("记得签字"), 10000);
        assertEquals(View.VISIBLE, main.chatPoint.getVisibility());
        // The badge text matches the two unread messages.
        assertEquals("2", main.chatPoint.getText().toString());
        host.clickItem("王老师");
        host.until(() -> host.current() instanceof ChatActivity && host.texts().contains("记得签字"), 5000);
        // Reading the conversation must clear the badge to GONE, not just change its number.
        host.until(() -> main.chatPoint.getVisibility() == View.GONE, 5000);
        host.current().onBackPressed();
        host.until(MainActivity.class, 5000);

        android.widget.ListView list = (android.widget.ListView) main.findViewById(com.renvenia.russula.R.id.lv_chat_list);
        // The listener is called directly on row 0, which is the only conversation in the list.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // The long press offers a choice, and the delete entry must be clicked to remove the row.
        host.click("删除");
        host.until(() -> !host.texts().contains("王老师"), 5000);
        host.stop();
    }
}
