/*
 * Logs in as the seeded parent and keeps the MainActivity that logIn returns, so its badge view
 * classPoint can be checked again after the visits to other activities. The two notices are seeded
 * only once the home grid shows and the chat client reports a connection. The read mark and the
 * comment are each checked on the server, in the message_read and message_comment records, and on
 * the screen.
 */
package net.pellato.android.duxue.module.notification;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Two class notices badge the home tab with 2; a parent opens the class notices from the home grid, reads one,
 * marks it read and comments on it, and back home the badge is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadNoticeTest {
    @Test
    public void readNotice() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        MainActivity main = host.logIn("13800000002", "123456");
        // Both conditions must hold before any notice is seeded.
        host.until(() -> host.texts().contains("班级通知") && EMChatManager.getInstance().isConnected(), 10000);
        long notice = host.server.classwork.seedNotice(klass, teacher, "春游通知", "周五去西湖春游", false);
        host.server.classwork.seedNotice(klass, teacher, "家长会通知", "周六开家长会", false);
        // The badge must read 2, one for each notice seeded above, and it must be shown.
        host.until(() -> "2".equals(main.classPoint.getText().toString()) && main.classPoint.isShown(), 10000);
        host.click("班级通知");
        host.until(MyNotificationsActivity.class, 5000);
        host.until(() -> host.texts().contains("班级通知：春游通知"), 10000);
        host.clickItem("班级通知：春游通知");
        host.until(MyNotificationDetailActivity.class, 5000);
        host.until(() -> host.texts().contains("周五去西湖春游"), 10000);
        // The tv_read button marks the notice read, which the next wait checks on the server.
        host.current().findViewById(R.id.tv_read).performClick();
        host.until(() -> !host.server.records("message_read", "message_id", notice).isEmpty(), 10000);
        host.type(R.id.et_send_msg, "收到，谢谢老师");
        ((EditText) host.current().findViewById(R.id.et_send_msg)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The reply count goes from none to one after the single comment.
        host.until(() -> host.texts().contains("共1条回复"), 10000);
        assertEquals("收到，谢谢老师", host.server.records("message_comment", "message_id", notice).get(0).get("detail"));
        assertTrue(host.texts().contains("收到，谢谢老师"));
        host.current().onBackPressed();
        host.until(MyNotificationsActivity.class, 5000).onBackPressed();
        host.until(MainActivity.class, 5000);
        // Checked on the instance kept from logIn, now back in front after two back presses.
        assertEquals(View.GONE, main.classPoint.getVisibility());
        host.stop();
    }
}
