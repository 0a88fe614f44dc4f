package net.pellato.android.duxue.module.home.leave;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.ShowMyLeavesActivity;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.home.leave.LeaveForType.AskForLeaveTotalTypeActivity;
import net.pellato.android.duxue.module.home.leave.LeaveForType.CreateStudentLeaveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static net.pellato.android.duxue.module.home.leave.AskLeaveTest.pickTime;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A parent asks leave for the child with the same start and end time. */
@RunWith(RobolectricTestRunner.class)
public class AskLeaveSameTimeTest {
    /** A leave that ends at the very time it starts is refused on the screen and not sent. */
    @Test
    public void sameStartAndEnd() throws Exception {
        Host host = Host.start();
        host.server.classwork.seedLeaveType(1, 0, "事假", false);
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
        pickTime(host, R.id.tv_start_time, 9);
        pickTime(host, R.id.tv_end_time, 9);
        host.type(R.id.et_reasonContent, "家里有事");
        host.current().findViewById(R.id.iv_top_bar_leave_submit).performClick();
        host.run(2000);
        assertEquals("请假开始时间不能晚于结束时间", ShadowToast.getTextOfLatestToast());
        assertTrue(host.current() instanceof CreateStudentLeaveActivity);
        assertTrue(host.server.records("leave", "student_id", student).isEmpty());
        host.stop();
    }
}
