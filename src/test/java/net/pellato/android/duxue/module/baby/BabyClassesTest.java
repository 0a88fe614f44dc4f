/*
 * Seeds a class whose only parent is the father, adds the grandmother as a guardian of the same
 * baby, logs in as her and walks from the baby tab through my babies to the class manager. The
 * test passes when exactly one apply row ties her uid to the class id.
 */
package net.pellato.android.duxue.module.baby;

import android.widget.ListView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.baby.BabyClassesManagerActivity;
import net.pellato.android.duxue.module.mine.baby.MyBabiesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My babies → classes: a guardian outside the baby's class sees it and applies to join it. */
@RunWith(RobolectricTestRunner.class)
public class BabyClassesTest {
    @Test
    public void applyToJoin() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long student = host.server.seedStudent(klass, "小明");
        host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        // Her uid is kept because the apply row is looked up by it; she is linked through the
        // baby, not through seedParent.
        long grandma = host.server.babies.seedGuardian(host.server.babies.babyOf(student), "13800000003", "123456", "王芳", "奶奶");
        host.logIn("13800000003", "123456");
        MainActivity.tabHost.setCurrentTab(3);
        // The view is checked for null before isShown, since the tab's views may not exist yet
        // when the wait starts.
        host.until(() -> host.current().findViewById(R.id.tv_top_bar_right) != null && host.current().findViewById(R.id.tv_top_bar_right).isShown(), 10000);
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(() -> host.current() instanceof MyBabiesActivity && host.texts().contains("小明"), 10000);
        ((ListView) host.current().findViewById(R.id.lv)).getChildAt(0).findViewById(R.id.ll_class).performClick();
        host.until(() -> host.current() instanceof BabyClassesManagerActivity && host.texts().contains("一年级一班"), 10000);
        assertTrue(host.texts().contains("申请管理"));

        host.click("申请管理");
        host.until(() -> host.texts().contains("立即申请管理"), 5000);
        // Both uid and class_id must match, so a second apply for the same class would make this
        // 2.
        assertEquals(1, host.server.records("relative_apply", "uid", grandma, "class_id", klass).size());
        host.stop();
    }
}
