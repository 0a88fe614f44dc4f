/*
 * Drives the app as a logged-in parent against a seeded test server, going from the exercise
 * ranking to a like, then to the own child's summary before and after steps exist, and finally to
 * sharing it. Each step starts from the screen the previous one left, so the order matters. The
 * checks read both the texts on screen and the records the server keeps. The row helper maps a
 * shown name to the list row that holds that pupil's buttons.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A parent sees the class's exercise ranking, likes a classmate, opens the own child's summary (empty before any steps) and shares it. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    @Test
    public void rankingLikeSummaryShare() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long ming = host.server.seedStudent(klass, "小明");
        long hong = host.server.seedStudent(klass, "小红");
        host.server.seedParent(ming, "13800000002", "123456", "李华", "爸爸");
        host.server.extras.seedSteps(hong, 5000, 200, 3000, "运动量充足");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("运动排行"), 10000);
        host.click("运动排行");
        host.until(() -> host.current() instanceof ExerciseRankActivity && host.texts().contains("小明"), 5000);
        // Only the classmate has steps, so her name must come before the own child's in the
        // collected texts.
        assertTrue(host.texts().indexOf("小红") < host.texts().indexOf("小明"));

        row(host, "小红").findViewById(R.id.iv_like).performClick();
        // The like is confirmed on the server as exactly one praise record on the classmate's
        // exercise entry.
        host.until(() -> host.server.records("praise", "target", "exercise", "relate_id", hong).size() == 1, 5000);
        host.until(() -> host.texts().contains("1"), 5000);  // 小红's likes

        // 小明's shoe has counted nothing yet: his summary opens empty and stays up
        row(host, "小明").findViewById(R.id.ll_detail).performClick();
        host.until(ExerciseActivity.class, 5000);
        // A fixed wait lets the empty response arrive; the summary must still be open and not
        // finishing after it.
        host.run(2000);
        assertTrue(host.current() instanceof ExerciseActivity && !host.current().isFinishing());
        host.current().onBackPressed();
        host.until(ExerciseRankActivity.class, 5000);

        // Steps are seeded only now, so reopening the summary shows their verdict text.
        host.server.extras.seedSteps(ming, 3000, 120.5, 1800, "运动量适中");
        row(host, "小明").findViewById(R.id.ll_detail).performClick();
        host.until(() -> host.current() instanceof ExerciseActivity && host.texts().contains("运动量适中"), 5000);
        host.current().findViewById(R.id.iv_top_bar_right).performClick();
        host.run(300);
        // The share button launches a chooser, whose EXTRA_INTENT carries the send intent with the
        // link text.
        Intent shared = host.outside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("wap/show_health/"));
        host.stop();
    }

    /**
     * Climbs parent by parent from the view showing the name until its parent is the ListView, so
     * buttons are looked up inside the right pupil's row; a name outside any list throws once the
     * climb reaches the top of the view tree.
     */
    private static View row(Host host, String name) {
        View row = host.viewWithText(name);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
