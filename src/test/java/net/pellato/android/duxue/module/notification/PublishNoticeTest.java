/*
 * Drives the app through Host against a seeded server: it seeds a school, a class, a teacher and
 * one parent with a student, logs in as the teacher, then acts on views found by text or id and
 * checks both the screen texts and the server's records. host.server does both jobs, seeding rows
 * and reading them back with records(table, column, value), and the class id klass ties the
 * teacher, the student and the message records together. The single test runs its steps in order,
 * and each step starts from the screen the one before it left open.
 */
package net.pellato.android.duxue.module.notification;

import android.support.design.widget.TabLayout;
import android.widget.EditText;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A teacher keeps a class notice as a draft, publishes it from the draft with a photo, finds it in the class list, sees who has read it, finds it in the sent list and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class PublishNoticeTest {
    @Test
    public void publishAndDelete() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        // Exactly one parent of one student is seeded, so the read list later counts one reader in
        // all.
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000001", "123456");
        host.until(() -> host.texts().contains("班级通知"), 10000);
        host.click("班级通知");
        host.until(MyNotificationsActivity.class, 5000);
        // The top bar's right button opens a menu, and its item "发布通知" leads to the editor.
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.click("发布通知");
        host.until(CreateMessagesActivity.class, 5000);
        // Waits until the seeded class name shows in the editor before any text is typed.
        host.until(() -> host.texts().contains("一年级一班"), 10000);
        host.type(R.id.et_title, "运动会");
        host.type(R.id.et_content, "下周一开运动会，请穿运动服");
        // kept as a draft, reopened and sent from it
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        // Gives the prompt opened by the back button time to show before its item is clicked.
        host.run(500);
        host.clickItem("保存通知");
        host.until(MyNotificationsActivity.class, 5000).findViewById(R.id.tv_top_bar_right).performClick();
        host.click("发布通知");
        host.until(CreateMessagesActivity.class, 5000);
        // Opens a chooser, and its album item leads to the photo picker.
        host.current().findViewById(R.id.add_pic).performClick();
        host.run(500);
        host.clickItem("从相册选择");
        host.pickPhotos(40, 30);
        host.until(CreateMessagesActivity.class, 5000);
        // The same right-hand top bar button now sends the notice, and the list returns.
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(MyNotificationsActivity.class, 10000);
        host.until(() -> host.texts().contains("班级通知：运动会"), 10000);
        // The first message record of the class holds the text typed before the draft was saved,
        // so the draft kept it across the reopen.
        assertEquals("下周一开运动会，请穿运动服", host.server.records("message", "class_id", klass).get(0).get("detail"));
        // The one picked photo gives exactly one entry in the record's attachs list.
        assertEquals(1, ((List<?>) host.server.records("message", "class_id", klass).get(0).get("attachs")).size());
        // the sent draft is gone: a new notice starts empty
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.click("发布通知");
        // An empty title in a fresh editor shows the draft was dropped once it was sent.
        assertEquals("", ((EditText) host.until(CreateMessagesActivity.class, 5000).findViewById(R.id.et_title)).getText().toString());
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        host.until(MyNotificationsActivity.class, 5000);

        // who has read it: the one parent has not
        host.clickItem("班级通知：运动会");
        host.until(MyNotificationDetailActivity.class, 5000);
        host.until(() -> host.texts().contains("1人未读，0人已读"), 10000);
        host.current().findViewById(R.id.rl_check_read).performClick();
        host.until(CheckClassNotificationPeopleActivity.class, 5000);
        // The reader is named from the seeded student and relation, 小明 plus 爸爸.
        host.until(() -> host.texts().contains("1人未读") && host.texts().contains("小明爸爸"), 10000);
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        host.until(MyNotificationDetailActivity.class, 5000).findViewById(R.id.iv_top_bar_back).performClick();
        host.until(MyNotificationsActivity.class, 5000);

        host.click("我发布的");
        // Clicking the tab text selects position 1, the sent tab.
        assertEquals(1, ((TabLayout) host.current().findViewById(R.id.tabs)).getSelectedTabPosition());
        // A fixed wait rather than until, because the check below is a plain assert.
        host.run(2000);
        assertTrue(host.texts().contains("班级通知：运动会"));
        host.click("删除");
        host.click("确定");
        // The server record goes first and the list entry after it, so a deletion that only hid
        // the row would fail here.
        host.until(() -> host.server.records("message", "class_id", klass).isEmpty(), 10000);
        host.until(() -> !host.texts().contains("班级通知：运动会"), 5000);

        // another teacher's notice stays on the received tab after the sent tab is opened again
        host.server.classwork.seedNotice(klass, host.server.seedTeacher(klass, "13800000003", "123456", "张老师"), "春游通知", "周五去西湖春游", false);
        host.click("我收到的");
        host.until(() -> host.texts().contains("班级通知：春游通知"), 10000);
        host.click("我发布的");
        host.run(2000);
        // Coming back from the sent tab must not lose the received list's entry.
        host.click("我收到的");
        host.until(() -> host.texts().contains("班级通知：春游通知"), 10000);
        host.stop();
    }
}
