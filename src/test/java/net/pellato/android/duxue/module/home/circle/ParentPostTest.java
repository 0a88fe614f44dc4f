/*
 * Checks that a parent's class-circle post is saved with a child tag. The parent opens the post
 * screen and posts text only, after the child's name has appeared there. The saved post's
 * student_ids must then equal the id that babyOf returns for the seeded student.
 */
package net.pellato.android.duxue.module.home.circle;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A parent posts to the class circle; the post is tagged with the child the server lists for the class. */
@RunWith(RobolectricTestRunner.class)
public class ParentPostTest {
    @Test
    public void postWithChild() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long student = host.server.seedStudent(klass, "小明");
        host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456").findViewById(R.id.ll_class_circle_more).performClick();
        host.until(ClassCircleActivity.class, 5000).findViewById(R.id.iv_top_bar_right).performClick();
        host.until(PostClassCircleActivity.class, 5000);
        host.until(() -> host.texts().contains("小明"), 5000);
        host.type(R.id.et_content, "小明会系鞋带了");
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(() -> host.server.records("footprint", "class_id", klass).size() == 1, 10000);
        // Only one post exists for the class, so the first record is the one just sent;
        // student_ids is compared as a string, hence String.valueOf.
        assertEquals(String.valueOf(host.server.babies.babyOf(student)), host.server.records("footprint", "class_id", klass).get(0).get("student_ids"));
        host.stop();
    }
}
