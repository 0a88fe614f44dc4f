/*
 * Checks a parent's scores screens. Two math exams with two students each are seeded, the final
 * having the later timestamp. The parent's list must show the child's latest result. The subject
 * opens its detail, and the detail's top-bar button opens the history, which lists both exams with
 * the child's scores.
 */
package net.pellato.android.duxue.module.classes.report;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Home grid → scores (parent): the child's latest result per subject, its detail, and the subject's history. */
@RunWith(RobolectricTestRunner.class)
public class ParentScoresTest {
    @Test
    public void parentScores() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long child = host.server.seedStudent(klass, "小明");
        long other = host.server.seedStudent(klass, "小红");
        host.server.seedParent(child, "13800000002", "123456", "李华", "爸爸");
        // The midterm's timestamp is earlier, so the final exam is the latest result.
        host.server.mine.seedExam(klass, 1, "数学", "期中考试", 1700000000L, 1, child, 78, other, 90);
        host.server.mine.seedExam(klass, 1, "数学", "期末考试", 1705000000L, 1, child, 92, other, 70);
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("成绩"), 10000);
        host.click("成绩");
        host.until(ParentScoresListActivity.class, 5000);
        host.until(() -> host.texts().contains("数学"), 10000);
        // The latest score, 92 from the final, appears both with a bracketed figure and alone. On
        // failure, describe supplies the message.
        assertTrue(host.describe(), host.texts().containsAll(Arrays.asList("92(50%)", "92")));
        host.clickItem("数学");
        host.until(ParentScoreDetailActivity.class, 5000).findViewById(R.id.tv_top_bar_right).performClick();
        host.until(ParentHistoryScoresActivity.class, 5000);
        // The history shows each exam's name next to the child's score from that exam: 78 and 92.
        assertTrue(host.describe(), host.texts().containsAll(Arrays.asList("期中考试", "78", "期末考试", "92")));
        host.stop();
    }
}
