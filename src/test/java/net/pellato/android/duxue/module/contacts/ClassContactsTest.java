/*
 * Checks a teacher's class contact list with a parent who has not joined yet. The invitation makes
 * the pending parent appear by phone number next to the teacher and the child. The remind button
 * stores one remind record and shows a success toast. The pending row's avatar opens a parent
 * card, and its message button opens a chat.
 */
package net.pellato.android.duxue.module.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.chat.ChatActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A teacher's class contact list shows teachers, students and a parent who has not joined yet: the teacher reminds that parent, opens the parent's card and writes to them. */
@RunWith(RobolectricTestRunner.class)
public class ClassContactsTest {
    @Test
    public void remindAndWriteToNewParent() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        // The invitation is what makes the pending parent appear, listed by phone number.
        host.server.contacts.seedInvitation(teacher, klass, "小红", "13800000003");
        host.logIn("13800000001", "123456");
        MainActivity.selectTab(2);
        host.until(() -> host.texts().contains("实验小学"), 10000);
        host.click("一年级一班");
        host.until(ClassContactsActivity.class, 5000);
        host.until(() -> host.texts().containsAll(java.util.List.of("王老师", "小明", "13800000003")), 10000);

        host.click("关注");
        host.until(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // One remind record is stored for the teacher who pressed the button.
        assertEquals(1, host.server.records("remind", "uid", teacher).size());

        ((View) host.viewWithText("13800000003").getParent()).findViewById(R.id.iv_header).performClick();
        host.until(ParentInfoActivity.class, 5000);
        // The card shows the class, the invited child's name and the notice that the parent has
        // not completed the student information.
        assertTrue(host.texts().containsAll(java.util.List.of("一年级一班", "小红", "家长还未完善学生信息")));
        host.click("发消息");
        host.until(ChatActivity.class, 5000);
        host.stop();
    }
}
