/*
 * Seeds a class with one student, one parent and two pending relative applications for that
 * student, signs in as the teacher and goes from contacts to the class, to class management and
 * then to the new-students list. Refusing one applicant must delete that application and create no
 * membership. Approving the other must delete that application and add exactly one member row that
 * ties the user, the class and the student together. With both handled, the list shows its empty
 * text.
 */
package net.pellato.android.duxue.module.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.classmanager.ClassManagementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher opens the new applications of the class: refuses one relative and approves the other, who becomes a parent in the class. */
@RunWith(RobolectricTestRunner.class)
public class NewStudentTest {
    @Test
    public void refuseAndApprove() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long ming = host.server.seedStudent(klass, "小明");
        host.server.seedParent(ming, "13800000002", "123456", "李华", "爸爸");
        // seedRelativeApply returns the applicant's uid, and the test later queries both the
        // relative_apply and member tables by that uid.
        long mother = host.server.contacts.seedRelativeApply(ming, "13800000004", "韩梅", "妈妈");
        long stranger = host.server.contacts.seedRelativeApply(ming, "13800000005", "张伟", "叔叔");
        host.logIn("13800000001", "123456");
        MainActivity.selectTab(2);
        host.until(() -> host.texts().contains("实验小学"), 10000);
        host.click("一年级一班");
        host.until(ClassContactsActivity.class, 5000);
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(ClassManagementActivity.class, 5000);
        host.until(() -> host.texts().contains("新同学"), 10000);
        host.click("新同学");
        host.until(NewStudentActivity.class, 5000);
        host.until(() -> host.texts().containsAll(java.util.List.of("韩梅", "他是小明的妈妈", "张伟")), 10000);

        ((View) host.viewWithText("张伟").getParent().getParent()).findViewById(R.id.tv_cancel).performClick();
        // The refused row must leave the list while the other applicant's row stays.
        host.until(() -> host.texts().contains("韩梅") && !host.texts().contains("张伟"), 10000);
        assertTrue(host.server.records("relative_apply", "uid", stranger).isEmpty());
        ((View) host.viewWithText("韩梅").getParent().getParent()).findViewById(R.id.tv_ok).performClick();
        host.until(() -> host.server.records("relative_apply", "uid", mother).isEmpty(), 10000);
        // Exactly one member row may match class, uid and student together, so approval must not
        // insert a duplicate.
        assertEquals(1, host.server.records("member", "class_id", klass, "uid", mother, "student_id", ming).size());
        assertTrue(host.server.records("member", "uid", stranger).isEmpty());
        host.until(() -> host.texts().contains("暂无申请"), 5000);
        host.stop();
    }
}
