/*
 * Logs a parent in, opens the baby's health record from the baby tab and adds a log entry, then
 * waits for it both on screen and as a healthlog row. It then opens the health card's editor,
 * picks AB+ as the blood type and waits for the healthcard row to hold it. Both rows are keyed by
 * the baby id from babyOf, not by the student id.
 */
package net.pellato.android.duxue.module.baby;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.healthrecord.AddHealthLogActivity;
import net.pellato.android.duxue.module.mine.healthrecord.EditHealthCardActivity;
import net.pellato.android.duxue.module.mine.healthrecord.HealthCardActivity;
import net.pellato.android.duxue.module.mine.healthrecord.HealthRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Baby tab → health card: the baby's record; a new health log entry shows on it and is stored; the blood type on the card is changed. */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordTest {
    @Test
    public void addLog() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long student = host.server.seedStudent(klass, "小明");
        host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        MainActivity.tabHost.setCurrentTab(3);
        // The card entry is clicked only once the tab's views exist and it is shown.
        host.until(() -> host.current().findViewById(R.id.rl_baby_health_card) != null && host.current().findViewById(R.id.rl_baby_health_card).isShown(), 10000);
        host.current().findViewById(R.id.rl_baby_health_card).performClick();
        host.until(HealthRecordActivity.class, 5000);
        host.run(1500);
        host.current().findViewById(R.id.iv_top_bar_right).performClick();
        host.until(AddHealthLogActivity.class, 5000);
        host.type(R.id.et_content, "今天有点咳嗽，多喝水");
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(() -> host.current() instanceof HealthRecordActivity && host.texts().contains("今天有点咳嗽，多喝水"), 10000);
        assertEquals(1, host.server.records("healthlog", "baby_id", host.server.babies.babyOf(student)).size());

        // the health card: blood type picked and saved
        host.current().findViewById(R.id.ll_health_card).performClick();
        // until returns the health card activity, whose top-right button opens the editor.
        host.until(HealthCardActivity.class, 5000).findViewById(R.id.tv_top_bar_right).performClick();
        host.until(EditHealthCardActivity.class, 5000);
        host.run(500);
        // The label comes from the app's string resource, so it matches whatever text the editor
        // shows for the field.
        host.clickItem(host.current().getString(R.string.myinfo_blood_type));
        host.run(500);
        host.clickItem("AB+");
        host.run(300);
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        // get(0) reads the baby's first healthcard row, and its blood type is compared as the
        // string AB+.
        host.until(() -> "AB+".equals(host.server.records("healthcard", "baby_id", host.server.babies.babyOf(student)).get(0).get("blood_type")), 5000);
        host.stop();
    }
}
