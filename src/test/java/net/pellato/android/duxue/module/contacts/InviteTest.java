/*
 * Checks a parent handling two class invitations. The parent, whose child is already in one class,
 * is invited to a second class and again to the first. Ignoring the second class's invitation
 * deletes it and drops that class from the tab. Joining through the first class's invite entry
 * adds a member record for the invited student. It also gives that student the same baby as the
 * existing child.
 */
package net.pellato.android.duxue.module.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent invited to two classes ignores one invitation and joins the other with a baby: the class then opens its contact list. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    @Test
    public void ignoreThenAccept() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long klass = host.server.seedClass(school, "一年级一班"), other = host.server.seedClass(school, "二年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long ming = host.server.seedStudent(klass, "小明");
        long parent = host.server.seedParent(ming, "13800000002", "123456", "李华", "爸爸");
        host.server.contacts.seedInvitation(teacher, other, "小红", "13800000002");
        // The returned id is the invited student's, used below to find the member record.
        long student = host.server.contacts.seedInvitation(teacher, klass, "小刚", "13800000002");
        host.logIn("13800000002", "123456");
        MainActivity.selectTab(2);
        host.until(() -> host.texts().contains("二年级一班"), 10000);

        host.click("二年级一班");
        host.until(NewInviteActivity.class, 5000);
        // The invitation screen lists the parent's existing child before any choice is made.
        host.until(() -> host.texts().contains("小明"), 10000);
        host.click("忽略邀请");
        host.click("确定");
        host.until(MainActivity.class, 10000);
        // Ignoring deletes the invitation on the server, not just on screen.
        assertTrue(host.server.records("invitation", "class_id", other).isEmpty());
        host.until(() -> host.texts().contains("一年级一班") && !host.texts().contains("二年级一班"), 10000);

        host.click("一年级一班");
        host.until(ClassContactsActivity.class, 5000);
        host.until(() -> host.texts().contains("王老师"), 10000);
        host.current().findViewById(com.renvenia.russula.R.id.ll_new_invite).performClick();
        host.until(NewInviteActivity.class, 5000);
        host.click("加入");
        host.until(ClassContactsActivity.class, 10000);
        // Joining creates exactly one member record linking the parent to the invited student.
        host.until(() -> host.server.records("member", "uid", parent, "student_id", student).size() == 1, 5000);
        // babyOf returns equal values for the existing child and the newly joined student.
        assertEquals(host.server.babies.babyOf(ming), host.server.babies.babyOf(student));
        host.stop();
    }
}
