package net.pellato.android.duxue.module.home.leave;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.ShowMyLeavesActivity;
import com.renvenia.ui.view.date.TimePicker;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.home.leave.LeaveForType.AskForLeaveTotalTypeActivity;
import net.pellato.android.duxue.module.home.leave.LeaveForType.CreateStudentLeaveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** A parent asks leave for the child from the leave grid cell; the request shows in the child's leave list. */
@RunWith(RobolectricTestRunner.class)
public class AskLeaveTest {
    @Test
    public void askLeave() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long student = host.server.seedStudent(klass, "小明");
        host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        host.server.classwork.seedLeaveType(0, "事假", false);
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("请假"), 10000);
        host.click("请假");
        host.until(ShowMyLeavesActivity.class, 5000);
        host.current().findViewById(R.id.iv_top_bar_leave_now).performClick();
        host.until(AskForLeaveTotalTypeActivity.class, 5000);
        host.until(() -> host.texts().contains("事假"), 10000);
        host.clickItem("事假");
        host.until(CreateStudentLeaveActivity.class, 5000);
        pickTime(host, R.id.tv_start_time, 9);
        pickTime(host, R.id.tv_end_time, 17);
        host.type(R.id.et_reasonContent, "家里有事");
        host.current().findViewById(R.id.iv_top_bar_leave_submit).performClick();
        host.until(ShowMyLeavesActivity.class, 10000);
        host.until(() -> host.texts().contains("家里有事"), 5000);
        Map<String, Object> leave = host.server.records("leave", "student_id", student).get(0);
        assertEquals("家里有事", leave.get("reason"));
        assertEquals(8, Math.round(((Long) leave.get("end_time") - (Long) leave.get("start_time")) / 3600.0));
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
