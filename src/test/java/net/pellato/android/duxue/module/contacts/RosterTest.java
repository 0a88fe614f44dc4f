/*
 * Seeds a class with two students, gives one of them two parents and the other one parent, signs
 * in as the teacher and reaches class management through the top-bar button of the class contacts.
 * Adding a student by hand with a name and a phone must return to management, list the new name
 * and leave exactly one invitation for the class. Deleting the other student through its row's
 * delete control and confirming must remove the student record, drop the name from the list and
 * show the success toast.
 */
package net.pellato.android.duxue.module.contacts;

import static org.junit.Assert.assertEquals;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.classmanager.ClassManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A teacher manages the class from its contact list: adds a student by hand (inviting the parent's phone) and removes another. */
@RunWith(RobolectricTestRunner.class)
public class RosterTest {
    @Test
    public void addAndRemoveStudents() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long gang = host.server.seedStudent(klass, "小刚");
        long ming = host.server.seedStudent(klass, "小明");
        host.server.seedParent(ming, "13800000002", "123456", "李华", "爸爸");
        host.server.seedParent(ming, "13800000004", "123456", "韩梅", "妈妈");
        host.server.seedParent(gang, "13800000005", "123456", "张伟", "爸爸");
        host.logIn("13800000001", "123456");
        MainActivity.selectTab(2);
        host.until(() -> host.texts().contains("实验小学"), 10000);
        host.click("一年级一班");
        host.until(ClassContactsActivity.class, 5000);
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(ClassManagementActivity.class, 5000);
        host.until(() -> host.texts().containsAll(java.util.List.of("小明", "小刚")), 10000);

        host.click("添加家长");
        host.until(AddContactByHandsActivity.class, 5000);
        host.type(R.id.et_name, "小红");
        host.type(R.id.et_phone_num, "13800000003");
        host.click("保存");
        host.until(ClassManagementActivity.class, 10000);
        host.until(() -> host.texts().contains("小红"), 10000);
        // The phone typed here belongs to no seeded user, and the class must end up with exactly
        // one invitation record.
        assertEquals(1, host.server.records("invitation", "class_id", klass).size());

        // The delete control lies somewhere above the name's text view at a depth the test does
        // not fix, so it climbs through the parents until a view contains R.id.delete and treats
        // that ancestor as the row.
        android.view.View row = host.viewWithText("小刚");
        while (row.findViewById(R.id.delete) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(R.id.delete).performClick();
        host.click("确定");
        // The server lookup of the student by id returns null once the record is gone, which ends
        // the wait.
        host.until(() -> host.server.record("student", gang) == null, 10000);
        host.until(() -> host.texts().contains("小明") && !host.texts().contains("小刚"), 10000);
        // ShadowToast keeps only the latest toast's text, so this checks the message shown after
        // the delete.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        host.stop();
    }
}
