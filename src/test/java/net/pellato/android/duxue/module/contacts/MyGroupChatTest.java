/*
 * Seeds a school, a class, a teacher and one parent, signs in as the parent and creates the class
 * group through the same save request the chat screens send. It waits until the server holds a
 * room record for the class, then walks from the contacts tab to the my-group-chats screen and on
 * to the class entry. Opening the chat must leave no MyGroupChatActivity behind, so the list
 * screen is expected to finish as it hands off to the chat.
 */
package net.pellato.android.duxue.module.contacts;

import static org.junit.Assert.assertTrue;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ApiChatSaveRequest;
import net.pellato.android.duxue.module.chat.GroupChatActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent in a class group chat finds it under "my group chats" in the contacts tab and opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyGroupChatTest {
    @Test
    public void listsAndOpensGroupChat() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        // the group is made as the chat screens make it (api/chat/save), with the teacher in it
        VolleyUtil.addRequest(new ApiChatSaveRequest(String.valueOf(teacher), (int) klass, 0, 1, new ResponseAdapter<net.pellato.android.duxue.entity.response.RoomCreateRoomResponse>() { }));
        // Volley sends the save request asynchronously, so the test polls the server's room
        // records for this class before it opens the tab that should list the group.
        host.until(() -> !host.server.records("room", "class_id", klass).isEmpty(), 10000);
        MainActivity.selectTab(2);
        host.until(() -> host.texts().contains("实验小学"), 10000);

        host.current().findViewById(R.id.lv_my_group_chat).performClick();
        host.until(MyGroupChatActivity.class, 5000);
        host.until(() -> host.texts().containsAll(java.util.List.of("班级群聊", "一年级一班")), 10000);
        host.clickItem("一年级一班");
        host.until(GroupChatActivity.class, 5000);
        // The list screen must be replaced rather than stacked under the chat: no live
        // MyGroupChatActivity may remain.
        assertTrue(host.count(MyGroupChatActivity.class) == 0);
        host.stop();
    }
}
