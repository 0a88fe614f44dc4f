/*
 * Runs the teacher's side of leave handling as a single session against a seeded class and leave
 * type. The teacher starts a leave for a chosen pupil from today's leaves, using the parent test's
 * time picking. The test then reloads the pending page, approves the leave, and reopens the leave
 * screens so the statistics are fetched again. The submit and the approval are checked as server
 * records, and the count is checked as shown text.
 */
package net.pellato.android.duxue.module.home.leave;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.home.leave.LeaveForType.AskForLeaveTotalTypeActivity;
import net.pellato.android.duxue.module.home.leave.LeaveForType.CreateStudentLeaveActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * A teacher asks leave for a student from today's leaves, finds it pending, approves it and sees it
 * counted in the leave statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherLeavesTest {
    @Test
    public void proxyApproveCount() throws Exception {
        Host host = Host.start();
        host.server.classwork.seedLeaveType(1, 0, "事假", false);
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long student = host.server.seedStudent(klass, "小明");
        host.logIn("13800000001", "123456");
        host.until(() -> host.texts().contains("请假"), 10000);
        host.click("请假");
        host.until(TodayLeavesActivity.class, 5000);
        // The right top-bar button of today's leaves starts a leave on a pupil's behalf, beginning
        // with picking the pupil.
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(ChooseStudentActivity.class, 5000);
        host.until(() -> host.texts().contains("小明"), 10000);
        host.clickItem("小明");
        host.until(AskForLeaveTotalTypeActivity.class, 5000);
        host.until(() -> host.texts().contains("事假"), 10000);
        host.clickItem("事假");
        host.until(CreateStudentLeaveActivity.class, 5000);
        AskLeaveTest.pickTime(host, R.id.tv_start_time, 9);
        AskLeaveTest.pickTime(host, R.id.tv_end_time, 17);
        host.type(R.id.et_reasonContent, "看牙医");
        host.current().findViewById(R.id.iv_top_bar_leave_submit).performClick();
        host.until(TodayLeavesActivity.class, 10000);
        // The reason is checked on the server as soon as the form closes, before any list shows
        // it.
        assertEquals("看牙医", host.server.records("leave", "student_id", student).get(0).get("reason"));

        // the user pulls the pending list (the second page) down to reload it
        ViewPager pager = (ViewPager) host.current().findViewById(R.id.vp_today_leaves);
        ((LeavesListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1)).onRefresh();
        // The approve button is only reachable once the reload has brought the leave into the
        // pending page.
        host.until(() -> host.texts().contains("看牙医"), 10000);
        host.click("同意");
        // Approval is read back from the server as status 1, compared as a Long because that is
        // how the record holds it.
        host.until(() -> Long.valueOf(1).equals(host.server.records("leave", "student_id", student).get(0).get("status")), 10000);
        // opened again, today's statistics count it
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        // Going back to main and opening leaves again makes the statistics load after the
        // approval.
        host.until(MainActivity.class, 5000);
        host.click("请假");
        host.until(TodayLeavesActivity.class, 5000);
        host.click("请假统计");
        host.until(() -> host.texts().contains("共请假1人次"), 10000);
        host.stop();
    }
}
