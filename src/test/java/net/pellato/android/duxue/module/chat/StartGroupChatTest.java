/*
 * Checks how a teacher creates a class group chat. From the chat tab the teacher goes through the
 * new-group screen and the class list to the class's members, picks two of three parents and
 * confirms. The group chat opens, and the server's room records are then checked for the new room
 * and its members.
 */
package net.pellato.android.duxue.module.chat;

import static org.junit.Assert.assertEquals;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.ClassMembersListActivity;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher starts a class group chat from the chat tab with two parents picked from the class. */
@RunWith(RobolectricTestRunner.class)
public class StartGroupChatTest {
    @Test
    public void pickMembersAndStart() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long li = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        long zhao = host.server.seedParent(host.server.seedStudent(klass, "小红"), "13800000003", "123456", "赵敏", "妈妈");
        // A third parent is seeded but never picked, so the member count must leave it out.
        host.server.seedParent(host.server.seedStudent(klass, "小刚"), "13800000004", "123456", "孙丽", "妈妈");
        MainActivity main = host.logIn("13800000001", "123456");
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // No chat-connection wait is made here; the pause only lets the tab load.
        host.run(500);
        main.findViewById(R.id.iv_top_bar_new_group).performClick();
        host.until(StartGroupChatActivity.class, 5000).findViewById(R.id.lin_create_class_group_chat).performClick();
        host.until(SelectClassListForChatActivity.class, 5000);
        host.clickItem("一年级一班");
        host.until(() -> host.current() instanceof ClassMembersListActivity && host.texts().contains("赵敏"), 5000);
        host.clickItem("李华");
        host.clickItem("赵敏");
        host.current().findViewById(R.id.wancheng).performClick();
        host.until(GroupChatActivity.class, 5000);
        // The test seeds no room, so the first room record is the one just created.
        long room = (Long) host.server.records("room").get(0).get("id");
        // Three members are expected: the creating teacher plus the two picked parents.
        assertEquals(3, host.server.records("room_member", "room_id", room).size());
        assertEquals(1, host.server.records("room_member", "room_id", room, "uid", li).size());
        assertEquals(1, host.server.records("room_member", "room_id", room, "uid", zhao).size());
        host.stop();
    }
}
