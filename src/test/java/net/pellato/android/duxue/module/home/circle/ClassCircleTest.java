/*
 * Exercises a teacher's class-circle screen with two seeded posts, one by a parent and one by the
 * teacher. The parent's post is liked and then commented on through the popup menu opened from its
 * more button. The teacher's own post is deleted through a confirm dialog. Each action is checked
 * against the server's records for that post or class, using two helpers that fetch the app's
 * latest popup and the list row holding a given text.
 */
package net.pellato.android.duxue.module.home.circle;

import android.view.View;
import android.widget.PopupWindow;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher opens the class circle from home, likes and comments on a parent's post and deletes her own. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleTest {
    @Test
    public void browseLikeCommentDelete() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long parent = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        long post = host.server.circle.seedFootprint(klass, parent, "小明今天很开心");
        host.server.circle.seedFootprint(klass, teacher, "明天春游");
        host.logIn("13800000001", "123456").findViewById(R.id.ll_class_circle_more).performClick();
        host.until(ClassCircleActivity.class, 5000);
        host.until(() -> host.texts().contains("小明今天很开心") && host.texts().contains("明天春游"), 10000);
        assertTrue(!host.texts().contains("查看更多"));  // no post here has more pictures than the grid

        row(host, "小明今天很开心").findViewById(R.id.iv_more).performClick();
        // The popup is read back from Robolectric's application shadow, so it must be fetched
        // right after the more button opened it; for the comment it is fetched again for the same
        // reason.
        popup().getContentView().findViewById(R.id.ll_post_praise).performClick();
        host.until(() -> host.server.records("circle_praise", "relate_id", post).size() == 1, 5000);

        row(host, "小明今天很开心").findViewById(R.id.iv_more).performClick();
        popup().getContentView().findViewById(R.id.ll_post_comment).performClick();
        host.type(R.id.et_comment, "真棒");
        host.current().findViewById(R.id.tv_comment_send).performClick();
        host.until(() -> host.server.records("circle_comment", "relate_id", post).size() == 1, 5000);
        host.until(() -> host.texts().stream().anyMatch(t -> t.contains("真棒")), 5000);

        row(host, "明天春游").findViewById(R.id.tv_delete).performClick();
        // Deleting goes through a dialog; the test clicks its tv_right button and then expects the
        // post to be gone from both the list and the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        host.until(() -> !host.texts().contains("明天春游"), 5000);
        // Two posts were seeded for the class, so one record left, together with the missing text,
        // shows that the teacher's post was the one removed.
        assertEquals(1, host.server.records("footprint", "class_id", klass).size());
        host.stop();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Climbs from the view that shows the text up to the child whose parent is an AdapterView,
     * which is the whole list row; if the text is not inside an AdapterView the climb ends in an
     * exception rather than returning null.
     */
    private static View row(Host host, String text) {
        View v = host.viewWithText(text);
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
