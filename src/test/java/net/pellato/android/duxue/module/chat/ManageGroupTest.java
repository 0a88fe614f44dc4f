/*
 * Seeds a room holding the teacher and two parents, with a third parent outside it, then logs the
 * teacher in. One incoming message makes the group show on the chat tab. Through the info screen
 * the test renames the room, removes 赵敏, adds 孙丽, removes two members in a row and dissolves the
 * group. Every step waits on the room or room_member rows, looked up by the numeric room id.
 */
package net.pellato.android.duxue.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.easemob.chat.EMChatManager;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ChatInfosActivity;
import com.renvenia.ui.activity.ClassMembersListActivity;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher who owns a group renames it, removes a member, adds another and then dissolves the group. */
@RunWith(RobolectricTestRunner.class)
public class ManageGroupTest {
    @Test
    public void renameRemoveAddDissolve() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long li = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        long zhao = host.server.seedParent(host.server.seedStudent(klass, "小红"), "13800000003", "123456", "赵敏", "妈妈");
        long sun = host.server.seedParent(host.server.seedStudent(klass, "小刚"), "13800000004", "123456", "孙丽", "妈妈");
        String uuid = host.server.chat.seedRoom(klass, "家长群", teacher, li, zhao);
        // The numeric id is read from the only room row, because the server lookups need it while
        // the chat side uses the uuid.
        long room = (Long) host.server.records("room").get(0).get("id");
        MainActivity main = host.logIn("13800000001", "123456");
        host.until(() -> EMChatManager.getInstance().isConnected(), 10000);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The chat list is waited on after this message, which gives the group an entry to click.
        Incoming.group(li, uuid, "李华", klass, "大家好", null);
        host.until(() -> host.texts().contains("家长群"), 10000);
        host.clickItem("家长群");

        host.until(GroupChatActivity.class, 5000).findViewById(R.id.iv_top_bar_info).performClick();
        host.until(() -> host.current() instanceof ChatInfosActivity && host.texts().contains("赵敏"), 5000);
        host.type(R.id.roomName, "一年级家长群");
        host.current().findViewById(R.id.tv_top_bar_save).performClick();
        host.until(() -> "一年级家长群".equals(host.server.record("room", room).get("room_name")), 5000);

        // Saving returns to the group chat, so the info screen is opened again.
        host.until(GroupChatActivity.class, 5000).findViewById(R.id.iv_top_bar_info).performClick();
        host.until(() -> host.current() instanceof ChatInfosActivity && host.texts().contains("赵敏"), 5000);
        GridView grid = host.current().findViewById(R.id.grid);
        grid.performItemClick(null, grid.getCount() - 1, 0); // "-": delete mode
        grid.performItemClick(null, 2, 0);                   // 赵敏
        // The server row must go first, and then the name must leave the screen.
        host.until(() -> host.server.records("room_member", "room_id", room, "uid", zhao).isEmpty(), 5000);
        host.until(() -> !host.texts().contains("赵敏"), 5000);

        // Positions are taken from getCount each time, since the removal shrank the grid by one;
        // "+" sits just before "-".
        grid.performItemClick(null, grid.getCount() - 2, 0); // "+"
        host.until(() -> host.current() instanceof ClassMembersListActivity && host.texts().contains("孙丽"), 5000);
        host.clickItem("孙丽");
        host.current().findViewById(R.id.wancheng).performClick();
        host.until(() -> host.server.records("room_member", "room_id", room, "uid", sun).size() == 1, 5000);
        // Three members remain, the teacher, 李华 and 孙丽: the seeded three, less 赵敏, plus 孙丽.
        assertEquals(3, host.server.records("room_member", "room_id", room).size());

        // two members removed one right after the other both leave the grid, and the title counts the rest
        host.until(() -> host.current() instanceof ChatInfosActivity && host.texts().contains("孙丽"), 5000);
        grid.performItemClick(null, grid.getCount() - 1, 0); // "-": delete mode
        // The second removal is clicked right after the first, without waiting for the server.
        host.clickItem("李华");
        host.clickItem("孙丽");
        host.until(() -> host.server.records("room_member", "room_id", room).size() == 1, 5000);
        host.until(() -> !host.texts().contains("李华") && !host.texts().contains("孙丽"), 5000);
        // The title reads chat_message followed by "(1", the people string and ")"; the texts list
        // serves as the failure message.
        assertTrue(host.texts().toString(), host.texts().contains(main.getString(R.string.chat_message) + "(1" + main.getString(R.string.people) + ")"));

        // The teacher owns the room, so exiting dissolves it: the room row is deleted and the app
        // returns to MainActivity.
        host.until(ChatInfosActivity.class, 5000).findViewById(R.id.exitChat).performClick();
        host.click(main.getString(R.string.ok));
        host.until(() -> host.server.record("room", room) == null && host.current() instanceof MainActivity, 5000);
        host.stop();
    }
}
