/*
 * Walks from a one-to-one chat to the teacher's profile and back. A teacher message opens the
 * chat, and the top-bar info button opens the profile, which must name the class's child. The
 * album button there lists the teacher's seeded post. After going back, send-message must land in
 * the chat while no profile activity remains open.
 */
package net.pellato.android.duxue.module.chat;

import com.easemob.chat.EMChatManager;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.album.AlbumListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From a chat the parent opens the teacher's profile: the class's child, the teacher's posts, and back to a chat. */
@RunWith(RobolectricTestRunner.class)
public class PersonProfileTest {
    @Test
    public void profilePostsAndChat() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        MainActivity main = host.logIn("13800000002", "123456");
        // The post is seeded after login; it only has to exist on the server before the album
        // loads.
        host.server.circle.seedFootprint(klass, teacher, "今天的手工课");
        host.until(() -> EMChatManager.getInstance().isConnected(), 10000);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        Incoming.chat(teacher, host.server.record("user", teacher).get("uuid"), "王老师", klass, "你好");
        host.until(() -> host.texts().contains("王老师"), 10000);
        host.clickItem("王老师");

        // The class form of until hands back the activity, so its button can be clicked directly.
        host.until(ChatActivity.class, 5000).findViewById(R.id.iv_top_bar_info).performClick();
        host.until(() -> host.current() instanceof ChatPersonDetailInfoActivity && host.texts().contains("小明"), 5000);
        host.current().findViewById(R.id.xiangce).performClick();
        host.until(() -> host.current() instanceof AlbumListActivity && host.texts().contains("今天的手工课"), 5000);
        // Back from the album must return to the profile, which the next wait requires before
        // send-message is pressed.
        host.current().onBackPressed();
        host.until(ChatPersonDetailInfoActivity.class, 5000).findViewById(R.id.tv_send_msg).performClick();
        // The zero count of profile activities requires send-message to close the profile, not
        // stack a chat above it.
        host.until(() -> host.current() instanceof ChatActivity && host.count(ChatPersonDetailInfoActivity.class) == 0
                && host.texts().contains("你好"), 5000);
        host.stop();
    }
}
