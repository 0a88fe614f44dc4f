/*
 * Logs the father in and opens the relatives list of his only baby from my babies. It renames row
 * 0 through the dialog's free-text field and deletes row 1, checking each change first on the
 * server and then on screen. The later checks against dad's and grandma's uids show that row 0 is
 * the father and row 1 the grandmother.
 */
package net.pellato.android.duxue.module.baby;

import android.widget.EditText;
import android.widget.ListView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.baby.MyBabiesActivity;
import net.pellato.android.duxue.module.mine.baby.MyBabyRelationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My babies → relatives: the baby's guardians with their phones; one renamed, the other removed. */
@RunWith(RobolectricTestRunner.class)
public class GuardiansTest {
    @Test
    public void renameAndRemove() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long student = host.server.seedStudent(klass, "小明");
        long dad = host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        long grandma = host.server.babies.seedGuardian(host.server.babies.babyOf(student), "13800000003", "123456", "王芳", "奶奶");
        host.logIn("13800000002", "123456");
        MainActivity.tabHost.setCurrentTab(3);
        host.until(() -> host.current().findViewById(R.id.tv_top_bar_right) != null && host.current().findViewById(R.id.tv_top_bar_right).isShown(), 10000);
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(() -> host.current() instanceof MyBabiesActivity && host.texts().contains("小明"), 10000);
        ((ListView) host.current().findViewById(R.id.lv)).getChildAt(0).findViewById(R.id.ll_relation).performClick();
        // The wait ends on the grandmother's phone, the second guardian's, before the labels are
        // checked.
        host.until(() -> host.current() instanceof MyBabyRelationActivity && host.texts().contains("13800000003"), 10000);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("爸爸", "13800000002", "奶奶")));

        ListView list = (ListView) host.current().findViewById(R.id.lv);
        list.getChildAt(0).findViewById(R.id.update).performClick();
        host.run(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_other)).setText("父亲");
        host.click("确定");
        // The stored relative_name is checked first, and then the row's label must follow.
        host.until(() -> "父亲".equals(host.server.records("baby_parent", "uid", dad).get(0).get("relative_name")), 5000);
        host.until(() -> "父亲".contentEquals(((android.widget.TextView) list.getChildAt(0).findViewById(R.id.tv_relationship)).getText()), 5000);

        list.getChildAt(1).findViewById(R.id.delete).performClick();
        host.run(300);
        host.click("确定");
        host.until(() -> list.getCount() == 1, 5000);
        // Removing her deletes her baby_parent row, not only the row on screen.
        assertTrue(host.server.records("baby_parent", "uid", grandma).isEmpty());
        host.stop();
    }
}
