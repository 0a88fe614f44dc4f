/*
 * Checks a teacher setting and deleting homework. The teacher opens homework from the home grid
 * and starts a new item. A subject is picked, and picking it loads the class; then the subject is
 * switched and the class must be chosen exactly once. After a date is accepted and content typed,
 * submitting returns to the homework list and stores the second subject. The management screen
 * then deletes the item on both the server and the screen.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * A teacher sets homework in a subject for the class with a deadline; it shows in the class homework
 * list; the teacher deletes it when managing the homework set.
 */
@RunWith(RobolectricTestRunner.class)
public class SetHomeworkTest {
    @Test
    public void setHomework() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long klass = host.server.seedClass(school, "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.classwork.seedCurriculum(school, "语文");
        // Two subjects are seeded so that the subject can be switched after the first choice.
        host.server.classwork.seedCurriculum(school, "数学");
        host.logIn("13800000001", "123456");
        host.until(() -> host.texts().contains("家庭作业"), 10000);
        host.click("家庭作业");
        host.until(ShowHomeworkActivity.class, 5000);
        host.current().findViewById(R.id.tv_submit).performClick();
        host.until(CreateHomeworkActivity.class, 5000);
        host.current().findViewById(R.id.ll_curriculum).performClick();
        host.until(ChooseCurriculumActivity.class, 5000);
        host.until(() -> host.texts().contains("数学"), 10000);
        host.clickItem("数学");
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(CreateHomeworkActivity.class, 5000);
        // Choosing the first subject must load the teacher's class into the form.
        host.until(() -> host.texts().contains("一年级一班"), 10000);
        // another subject reloads its classes: the class chosen stays chosen once
        host.current().findViewById(R.id.ll_curriculum).performClick();
        host.until(ChooseCurriculumActivity.class, 5000);
        host.until(() -> host.texts().contains("语文"), 10000);
        host.clickItem("语文");
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(CreateHomeworkActivity.class, 5000);
        // the subject's classes load with the current class chosen
        host.until(() -> host.texts().contains("一年级一班"), 10000);
        // The pause lets any late class reload finish, so the exact-text assertion sees the
        // settled field, with the class neither missing nor repeated.
        host.run(2000);
        assertEquals("一年级一班", ((TextView) host.current().findViewById(R.id.tv_classes)).getText().toString());
        host.current().findViewById(R.id.ll_date).performClick();
        host.run(500);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        host.type(R.id.et_content, "背诵古诗静夜思三遍并默写一遍");
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(ShowHomeworkActivity.class, 10000);
        host.until(() -> host.texts().contains("背诵古诗静夜思三遍并默写一遍"), 5000);
        // The stored subject is the last one chosen, not the first.
        assertEquals("语文", host.server.records("homework", "class_id", klass).get(0).get("curriculum_name"));

        // the teacher manages the homework set: deletes it
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(HomeworkManagementActivity.class, 5000);
        host.until(() -> host.texts().contains("背诵古诗静夜思三遍并默写一遍"), 10000);
        // Delete asks for confirmation, which the next click gives.
        host.current().findViewById(R.id.delete).performClick();
        host.click("确定");
        // The record must be gone from the server, and afterwards the item must leave the list on
        // screen.
        host.until(() -> host.server.records("homework", "class_id", klass).isEmpty(), 10000);
        host.until(() -> !host.texts().contains("背诵古诗静夜思三遍并默写一遍"), 5000);
        host.stop();
    }
}
