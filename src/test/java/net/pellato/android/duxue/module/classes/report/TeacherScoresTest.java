package net.pellato.android.duxue.module.classes.report;

import android.support.v4.view.ViewPager;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Home grid → scores (teacher): the class's subjects, then a subject's exams with band, average and per-student tabs. */
@RunWith(RobolectricTestRunner.class)
public class TeacherScoresTest {
    @Test
    public void teacherScores() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long ming = host.server.seedStudent(klass, "小明");
        long hong = host.server.seedStudent(klass, "小红");
        long midterm = host.server.mine.seedExam(klass, 1, "数学", "期中考试", 1700000000L, 1, ming, 78, hong, 90);
        host.server.mine.seedExam(klass, 1, "数学", "期末考试", 1705000000L, 1, ming, 92, hong, 70);
        host.logIn("13800000001", "123456");
        host.until(() -> host.texts().contains("成绩"), 10000);
        host.click("成绩");
        host.until(TeacherScoresListActivity.class, 5000);
        host.until(() -> host.texts().contains("数学"), 10000);
        host.clickItem("数学");
        host.until(TeacherScoreDetailActivity.class, 5000);
        host.until(() -> host.texts().contains("90-100"), 10000);
        // back to the midterm, whose bands come late, and at once forward to the final again: the final's bands stay
        host.run(1000);
        host.server.mine.slowPhases(midterm);
        host.current().findViewById(R.id.tv_last).performClick();
        host.current().findViewById(R.id.tv_next).performClick();
        host.run(4000);
        assertEquals("1", host.texts().get(host.texts().indexOf("60-74") + 1));  // 70 in the final, none in the midterm
        ((ViewPager) host.current().findViewById(R.id.vp_score_detail)).setCurrentItem(2);
        host.until(() -> host.texts().contains("小明") && host.texts().contains("92") && host.texts().toString().contains("期末考试"), 10000);
        host.current().findViewById(R.id.tv_last).performClick();
        host.until(() -> host.texts().contains("78") && host.texts().toString().contains("期中考试"), 10000);
        host.stop();
    }
}
