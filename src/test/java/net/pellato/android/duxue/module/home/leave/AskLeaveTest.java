/*
 * Asks leave as a parent twice against seeded leave types: first a personal leave from the grid's
 * leave cell, then an injury leave under illness. The first attempt uses an end time equal to the
 * start time and must be refused on the screen without reaching the server. The end time is then
 * corrected and the request sent. Both requests are checked through the records the server keeps.
 * pickTime drives the date-time dialog and is shared with the teacher's leave test.
 */
package net.pellato.android.duxue.module.home.leave;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.ShowMyLeavesActivity;
import com.renvenia.ui.view.date.TimePicker;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.home.leave.LeaveForType.AskForLeaveTotalTypeActivity;
import net.pellato.android.duxue.module.home.leave.LeaveForType.AskForLeaveTypeHurtActivity;
import net.pellato.android.duxue.module.home.leave.LeaveForType.ChooseSymptomActivity;
import net.pellato.android.duxue.module.home.leave.LeaveForType.CreateStudentLeaveActivity;
import net.pellato.android.duxue.module.home.leave.LeaveForType.DiseaseTypeActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A parent asks leave for the child from the leave grid cell (an end equal to the start is refused first), then an injury leave under illness; the request shows in the child's leave list. */
@RunWith(RobolectricTestRunner.class)
public class AskLeaveTest {
    @Test
    public void askLeave() throws Exception {
        Host host = Host.start();
        // The second argument serves as the parent: 事假 and 疾病 at the top with 0, 受伤 under 126, and
        // 擦伤 under 2. Only the scrape's id is kept, because it comes back in the stored type_ids.
        host.server.classwork.seedLeaveType(1, 0, "事假", false);
        host.server.classwork.seedLeaveType(126, 0, "疾病", false);
        host.server.classwork.seedLeaveType(2, 126, "受伤", false);
        long scrape = host.server.classwork.seedLeaveType(21, 2, "擦伤", false);
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long student = host.server.seedStudent(klass, "小明");
        host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("请假"), 10000);
        host.click("请假");
        host.until(ShowMyLeavesActivity.class, 5000);
        host.current().findViewById(R.id.iv_top_bar_leave_now).performClick();
        host.until(AskForLeaveTotalTypeActivity.class, 5000);
        host.until(() -> host.texts().contains("事假"), 10000);
        host.clickItem("事假");
        host.until(CreateStudentLeaveActivity.class, 5000);
        // Both fields get 9 o'clock today, giving a leave of zero length.
        pickTime(host, R.id.tv_start_time, 9);
        pickTime(host, R.id.tv_end_time, 9);
        host.type(R.id.et_reasonContent, "家里有事");
        // a leave that ends at the very time it starts is refused on the screen and not sent
        host.current().findViewById(R.id.iv_top_bar_leave_submit).performClick();
        // A fixed wait is used because nothing should change; the toast, the screen and the empty
        // server list all show the refusal.
        host.run(2000);
        assertEquals("请假开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof CreateStudentLeaveActivity);
        assertTrue(host.server.records("leave", "student_id", student).isEmpty());
        pickTime(host, R.id.tv_end_time, 17);
        host.current().findViewById(R.id.iv_top_bar_leave_submit).performClick();
        host.until(ShowMyLeavesActivity.class, 10000);
        host.until(() -> host.texts().contains("家里有事"), 5000);
        Map<String, Object> leave = host.server.records("leave", "student_id", student).get(0);
        assertEquals("家里有事", leave.get("reason"));
        // Times are stored in seconds: from 9 to 17 is 28800 s, which is 8 hours. Rounding absorbs
        // any small difference in the minutes the picker keeps.
        assertEquals(8, Math.round(((Long) leave.get("end_time") - (Long) leave.get("start_time")) / 3600.0));

        host.current().findViewById(R.id.iv_top_bar_leave_now).performClick();
        host.until(AskForLeaveTotalTypeActivity.class, 5000);
        host.until(() -> host.texts().contains("疾病"), 10000);
        host.clickItem("疾病");
        host.until(DiseaseTypeActivity.class, 5000);
        host.clickItem("受伤");
        host.until(AskForLeaveTypeHurtActivity.class, 5000);
        // The injury form needs a symptom, picked on its own screen and confirmed with the right
        // top-bar button.
        host.current().findViewById(R.id.tv_is_hurt_type).performClick();
        host.until(ChooseSymptomActivity.class, 5000);
        host.clickItem("擦伤");
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(AskForLeaveTypeHurtActivity.class, 5000);
        host.type(R.id.et_place, "膝盖");
        pickTime(host, R.id.tv_start_time, 9);
        pickTime(host, R.id.tv_end_time, 17);
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(ShowMyLeavesActivity.class, 10000);
        host.until(() -> host.server.records("leave", "student_id", student).size() == 2, 5000);
        // The second record is the injury leave: first_type_id is 受伤's id 2, and type_ids holds
        // the scrape's id as text.
        Map<String, Object> injury = host.server.records("leave", "student_id", student).get(1);
        assertEquals(2L, injury.get("first_type_id"));
        assertEquals(String.valueOf(scrape), injury.get("type_ids"));
        assertEquals("膝盖", injury.get("place"));
        // Backing out of the leave list must return to the main screen.
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        host.until(MainActivity.class, 5000);
        host.stop();
    }

    /** Opens the date-time picker of the field and confirms today at the given hour. */
    static void pickTime(Host host, int field, int hour) {
        host.current().findViewById(field).performClick();
        host.run(300);
        ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker)).getHourPicker().setValue(hour);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
    }
}
