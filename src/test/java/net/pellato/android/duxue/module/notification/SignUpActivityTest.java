/*
 * Seeds a class notice with true as its last argument, then logs in as the parent, opens it and
 * fills in the sign-up form. The entry is checked in the server's activity_register record and on
 * the detail screen, whose button label changes.
 */
package net.pellato.android.duxue.module.notification;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** A parent opens a class activity from the notices and signs up for it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    @Test
    public void signUp() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        // With true the detail screen shows a "报名" sign-up button.
        long activity = host.server.classwork.seedNotice(klass, teacher, "亲子运动会", "欢迎家长报名参加", true);
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("班级通知"), 10000);
        host.click("班级通知");
        host.until(MyNotificationsActivity.class, 5000);
        host.until(() -> host.texts().contains("班级通知：亲子运动会"), 10000);
        host.clickItem("班级通知：亲子运动会");
        host.until(MyNotificationDetailActivity.class, 5000);
        host.until(() -> host.texts().contains("欢迎家长报名参加") && host.texts().contains("报名"), 10000);
        // The same tv_read button that marks a plain notice read opens the sign-up form here.
        host.current().findViewById(R.id.tv_read).performClick();
        host.until(ApplyActivity.class, 5000);
        host.type(R.id.et_name, "李华");
        host.type(R.id.et_telephone, "13800000002");
        // The count typed as "2" is stored as the long 2L in register_num.
        host.type(R.id.et_register_num, "2");
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(MyNotificationDetailActivity.class, 10000);
        // The first sign-up record for this message is the one the form just sent.
        Map<String, Object> entry = host.server.records("activity_register", "message_id", activity).get(0);
        assertEquals("李华", entry.get("name"));
        assertEquals(2L, entry.get("register_num"));
        // After the sign-up the button reads "已报名".
        host.until(() -> host.texts().contains("已报名"), 5000);
        host.stop();
    }
}
