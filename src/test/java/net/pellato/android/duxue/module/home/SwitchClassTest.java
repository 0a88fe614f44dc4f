/*
 * Seeds two classes of one school, with the same teacher in both and one parent with a child in
 * each, plus a different notice for each class. After login the home shows the first class's
 * notice. Picking the second child's entry from the popup under the title must switch the home to
 * the second class, so its notice appears and the first class's notice and name disappear.
 */
package net.pellato.android.duxue.module.home;

import static org.junit.Assert.assertFalse;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent with children in two classes picks the other class from the title's popup: the home shows that class. */
@RunWith(RobolectricTestRunner.class)
public class SwitchClassTest {
    @Test
    public void switchClass() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long first = host.server.seedClass(school, "一年级一班");
        long second = host.server.seedClass(school, "三年级二班");
        long teacher = host.server.seedTeacher(first, "13800000001", "123456", "王老师");
        // The teacher's phone is seeded into the second class as well, and that class's notice is
        // posted with the uid returned by the first seeding.
        host.server.seedTeacher(second, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(first, "小明"), "13800000002", "123456", "李华", "爸爸");
        // The parent's phone is seeded again with the second child, so a single login reaches both
        // classes.
        host.server.seedParent(host.server.seedStudent(second, "小红"), "13800000002", "123456", "李华", "爸爸");
        host.server.classwork.seedNotice(first, teacher, "春游通知", "周五春游", false);
        host.server.classwork.seedNotice(second, teacher, "运动会通知", "周六运动会", false);
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("春游通知"), 10000);

        host.current().findViewById(R.id.tv_top_bar_title).performClick();
        // The popup gets 300 of run time to appear before its entry is clicked.
        host.run(300);
        // The popup entry is picked by the second child's name.
        host.clickItem("小红");
        host.until(() -> host.texts().contains("运动会通知"), 10000);
        // Both absences are checked so that the home cannot still show the first class next to the
        // second.
        assertFalse(host.texts().contains("春游通知"));
        assertFalse(host.texts().contains("一年级一班"));
        host.stop();
    }
}
