/*
 * Checks a parent marking homework as checked. One homework item is seeded for the class. The
 * parent opens it from the home grid's homework entry and taps the read button. A check record
 * then appears on the server, and the button becomes disabled.
 */
package net.pellato.android.duxue.module.classes.homework;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A parent opens the class homework from the home grid, reads an item and marks it checked. */
@RunWith(RobolectricTestRunner.class)
public class CheckHomeworkTest {
    @Test
    public void checkHomework() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long student = host.server.seedStudent(klass, "小明");
        host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        // The homework id returned here is used to find the check record.
        long homework = host.server.classwork.seedHomework(klass, teacher, "完成练习册第十二页");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("家庭作业"), 10000);
        host.click("家庭作业");
        host.until(ShowHomeworkActivity.class, 5000);
        host.until(() -> host.texts().contains("完成练习册第十二页"), 10000);
        host.clickItem("完成练习册第十二页");
        host.until(HomeworkDetailActivity.class, 5000);
        // The detail must show its content line and a visible read button before the click, or the
        // click could hit an unloaded screen.
        host.until(() -> host.texts().contains("内容：完成练习册第十二页") && host.current().findViewById(R.id.tv_read).isShown(), 10000);
        host.current().findViewById(R.id.tv_read).performClick();
        host.until(() -> !host.server.records("homework_check", "homework_id", homework).isEmpty(), 10000);
        // The check is recorded against the student, not against the parent's account.
        assertEquals(student, host.server.records("homework_check", "homework_id", homework).get(0).get("student_id"));
        // Once checked, the button is disabled, so the same homework cannot be checked again from
        // this screen.
        host.until(() -> !host.current().findViewById(R.id.tv_read).isEnabled(), 5000);
        host.stop();
    }
}
