/*
 * Checks that the reply target set by tapping a comment is used for one send only. A teacher's
 * comment is seeded under the post, and the parent taps its clickable span. The parent then sends
 * a reply and after that a second comment. The server records show which of the two carries the
 * teacher as reply target.
 */
package net.pellato.android.duxue.module.home.circle;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** In a class-circle post, a parent replies to the teacher's comment and then comments again. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleReplyTest {
    /** After a reply to someone's comment is sent, the next comment is a plain one, not a second reply. */
    @Test
    public void commentAfterReplyIsNoReply() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        long post = host.server.circle.seedFootprint(klass, teacher, "明天春游");
        host.server.circle.seedComment(post, teacher, "八点集合");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("明天春游"), 10000);
        host.clickItem("明天春游");
        host.until(ClassCircleDetailActivity.class, 5000);
        // The row is matched by the end of its text, because the row shows a prefix before the
        // colon and the comment.
        host.until(() -> host.texts().stream().anyMatch(t -> t.endsWith(": 八点集合")), 5000);
        TextView commentText = (TextView) host.viewWithText(
                host.texts().stream().filter(t -> t.endsWith(": 八点集合")).findFirst().get());
        Spanned spanned = (Spanned) commentText.getText();
        // Of the clickable spans in the row, only the one that ends where the text ends is
        // clicked, so any span earlier in the line is left alone; this click is what sets the
        // teacher as the target of the next send.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (spanned.getSpanEnd(span) == spanned.length()) {
                span.onClick(commentText);
            }
        }
        host.type(R.id.et_comment, "收到");
        host.current().findViewById(R.id.tv_comment_send).performClick();
        host.until(() -> host.server.records("circle_comment", "relate_id", post).size() == 2, 5000);
        // The test waits for the cleared input before typing again, so the second text is not
        // added to the first.
        host.until(() -> ((EditText) host.current().findViewById(R.id.et_comment)).length() == 0, 5000);
        host.type(R.id.et_comment, "谢谢老师");
        host.current().findViewById(R.id.tv_comment_send).performClick();
        host.until(() -> host.server.records("circle_comment", "relate_id", post).size() == 3, 5000);
        // The reply must carry the teacher's id as reply_uid and the follow-up must carry 0, so a
        // reply target left over from the first send fails the second check.
        assertEquals(1, host.server.records("circle_comment", "relate_id", post, "detail", "收到", "reply_uid", teacher).size());
        assertEquals(1, host.server.records("circle_comment", "relate_id", post, "detail", "谢谢老师", "reply_uid", 0).size());
        host.stop();
    }
}
