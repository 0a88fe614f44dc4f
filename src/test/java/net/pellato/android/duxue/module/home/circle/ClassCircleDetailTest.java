/*
 * Checks that a parent can open a teacher's class-circle post from the home page and comment on
 * it. The post is seeded by the teacher, so the detail screen shows the teacher's name once it has
 * loaded, and the test waits for that before typing.
 */
package net.pellato.android.duxue.module.home.circle;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent opens a class-circle post from the home page and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleDetailTest {
    @Test
    public void openAndComment() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        long post = host.server.circle.seedFootprint(klass, teacher, "明天春游");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("明天春游"), 10000);
        host.clickItem("明天春游");
        host.until(ClassCircleDetailActivity.class, 5000);
        host.until(() -> host.texts().contains("王老师"), 5000);
        host.type(R.id.et_comment, "好的，谢谢老师");
        host.current().findViewById(R.id.tv_comment_send).performClick();
        // Success is checked on both sides: the server must first hold exactly one comment for
        // this post, then the input must be cleared and the new text must show in the list.
        host.until(() -> host.server.records("circle_comment", "relate_id", post).size() == 1, 5000);
        host.until(() -> ((android.widget.EditText) host.current().findViewById(R.id.et_comment)).length() == 0
                && host.texts().stream().anyMatch(t -> t.contains("好的，谢谢老师")), 5000);
        host.stop();
    }
}
