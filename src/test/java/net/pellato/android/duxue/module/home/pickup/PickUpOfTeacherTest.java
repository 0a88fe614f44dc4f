/*
 * Logs in as a teacher whose class has two pupils, only one of whom has a seeded pick-up person.
 * The class overview must list both pupils, and opening that one pupil must show the pick-up
 * person.
 */
package net.pellato.android.duxue.module.home.pickup;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher opens the class's pick-up overview from the grid and checks who picks up one student. */
@RunWith(RobolectricTestRunner.class)
public class PickUpOfTeacherTest {
    @Test
    public void classOverviewAndStudentCheck() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        // This pupil has no pick-up person, so the overview must also list pupils without one.
        host.server.seedStudent(klass, "小红");
        host.server.extras.seedTransfer(host.server.seedStudent(klass, "小明"), "王奶奶", "奶奶", "13900000003");
        host.logIn("13800000001", "123456");
        host.until(() -> host.texts().contains("接送"), 10000);
        host.click("接送");
        host.until(() -> host.current() instanceof PickUpOfTeacherActivity && host.texts().contains("小红") && host.texts().contains("小明"), 5000);
        host.click("小明");
        host.until(() -> host.current() instanceof CheckStudentsListActivity && host.texts().contains("王奶奶"), 5000);
        host.stop();
    }
}
