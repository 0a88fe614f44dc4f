/*
 * Seeds a kindergarten class with one teacher and two grades, signs in as that teacher and, from
 * the class popup under the home title, walks to the create-class form. It picks a grade, names
 * the class, accepts the time picker with whatever it preselects, and submits. The server must
 * then hold a class with the same app_id as the seeded class and one member row for the teacher in
 * it, and the app's cached class list must include the new class.
 */
package net.pellato.android.duxue.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.module.launch.register.teacher.ChooseGradeActivity;
import net.pellato.android.duxue.module.launch.register.teacher.CreateClassesActivity;
import net.pellato.android.duxue.module.launch.register.teacher.TeacherChooseClassesActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** A teacher creates a class of a grade from the class popup's "+": the school gets it, with the teacher in charge. */
@RunWith(RobolectricTestRunner.class)
public class CreateClassTest {
    @Test
    public void createClass() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验幼儿园", "北京", 110000), "小一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        // Both grades are seeded with the same first argument. The picker must list the second
        // one, and that is the grade chosen.
        host.server.homeExtra.seedGrade(1, "小班");
        host.server.homeExtra.seedGrade(1, "大班");
        host.logIn("13800000001", "123456");
        host.until(() -> host.texts().contains("小一班"), 10000);
        host.current().findViewById(R.id.tv_top_bar_title).performClick();
        // The popup is given 300 of run time after the title tap before its add button is clicked.
        host.run(300);
        host.clickId(R.id.iv_add);
        // until returns the activity it waited for, so the top-bar button is clicked on that exact
        // instance.
        host.until(TeacherChooseClassesActivity.class, 5000).findViewById(R.id.iv_top_bar_right).performClick();
        host.until(CreateClassesActivity.class, 5000).findViewById(R.id.ll_choose_group).performClick();
        host.until(ChooseGradeActivity.class, 5000);
        host.until(() -> host.texts().contains("大班"), 10000);
        host.click("大班");
        host.until(CreateClassesActivity.class, 5000);
        host.type(R.id.et_class_name, "大二班");
        host.current().findViewById(R.id.ll_choose_time).performClick();
        host.run(300);
        // The time picker opens in a dialog, and its confirm button accepts the preset value
        // without any change.
        host.click("确定");
        host.current().findViewById(R.id.tv_submit).performClick();
        host.until(MainActivity.class, 10000);
        Map<String, Object> created = host.server.records("class", "class_name", "大二班").get(0);
        // The form never asks for app_id, yet the new class must carry the same value as the class
        // the teacher already belongs to.
        assertEquals(host.server.records("class", "class_name", "小一班").get(0).get("app_id"), created.get("app_id"));
        // The id of the created record is used to check that the teacher is the class's member,
        // with exactly one row.
        assertEquals(1, host.server.records("member", "class_id", created.get("id"), "uid", teacher).size());
        boolean listed = false;
        // The app's class list lives in the Common singleton. The loop ORs a match over every
        // cached class, so any entry named with the new class name makes the check pass.
        for (SchoolClass c : Common.getInstance().getAllClasses().getAll()) {
            listed |= "大二班".equals(c.getClassName());
        }
        assertTrue(listed);
        host.stop();
    }
}
