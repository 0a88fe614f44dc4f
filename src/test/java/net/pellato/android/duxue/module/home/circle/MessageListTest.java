/*
 * Checks how a teacher learns of a parent's comment on her post, and what a long press does in the
 * message list. The comment is seeded on the server only once the chat connection is up. A pull to
 * refresh then brings the new-message banner, and clicking it opens the message list with the
 * parent's name and comment. A hand-built long press must then open the manage dialog and no post
 * detail.
 */
package net.pellato.android.duxue.module.home.circle;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.MessageListActivity;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A parent comments on a teacher's post; the server's push makes her circle show "new messages", which open the list. */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest {
    @Test
    public void commentsOnMyPosts() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long parent = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        long post = host.server.circle.seedFootprint(klass, teacher, "明天春游");
        host.logIn("13800000001", "123456").findViewById(R.id.ll_class_circle_more).performClick();
        host.until(() -> host.current() instanceof ClassCircleActivity && host.texts().contains("明天春游"), 10000);
        // The comment is seeded only after EMChatManager reports a connection, so the push sent
        // for it has a connection to arrive on.
        host.until(() -> EMChatManager.getInstance().isConnected(), 10000);

        host.server.circle.seedComment(post, parent, "收到");  // the parent comments from another phone: the server pushes it to her
        host.run(500);
        host.pullToRefresh(R.id.swipe_container);
        host.until(() -> host.texts().contains("1条新消息"), 5000);
        host.click("1条新消息");
        host.until(MessageListActivity.class, 5000);
        host.until(() -> host.texts().containsAll(Arrays.asList("李华", "收到")), 5000);

        // a long press on the message opens its manage dialog; lifting the finger opens no post over it
        View row = host.viewWithText("收到");
        // Climbs to the direct child of the ListView, so that the touch point can be taken from
        // the row's position inside the list.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        // x and y are the row's centre in the list's coordinates; a row at left 0 with width 480,
        // top 100 and height 120 gives 240 and 160.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for the tap timeout plus the long-press timeout, with 500 ms spare, lets the
        // list fire its long click before the finger is lifted.
        host.run(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 500);
        // The up event reuses the down time as its downTime, so the list treats both events as one
        // gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        host.run(1000);
        assertEquals(0, host.count(ClassCircleDetailActivity.class));
        assertTrue(host.texts().contains("消息管理"));
        host.stop();
    }
}
