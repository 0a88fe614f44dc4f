/*
 * Seeds a school notice on the school itself, not on the class, and checks that the parent of a
 * student in one of its classes finds and opens it from the home grid.
 */
package net.pellato.android.duxue.module.notification;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent opens the school news from the home grid and reads a school notice. */
@RunWith(RobolectricTestRunner.class)
public class SchoolNoticeTest {
    @Test
    public void readSchoolNotice() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long klass = host.server.seedClass(school, "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.server.classwork.seedSchoolNotice(school, "放假通知", "元旦放假三天", false);
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("校园新闻"), 10000);
        host.click("校园新闻");
        host.until(SchoolNotificationsActivity.class, 5000);
        // The list labels a school notice with the same "班级通知：" prefix as a class notice.
        host.until(() -> host.texts().contains("班级通知：放假通知"), 10000);
        host.clickItem("班级通知：放假通知");
        host.until(SchoolNotificationDetailActivity.class, 5000);
        host.until(() -> host.texts().contains("元旦放假三天"), 10000);
        host.stop();
    }
}
