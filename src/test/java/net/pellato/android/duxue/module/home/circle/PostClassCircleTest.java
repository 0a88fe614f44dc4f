/*
 * Runs two teacher posts in one class circle. The first is sent with the student box ticked while
 * the server fails the student list, and it must still be saved. The second is sent after the
 * failure is turned off and picks one of the two students and one gallery photo. The saved post
 * must carry exactly that student's id and a single attachment.
 */
package net.pellato.android.duxue.module.home.circle;

import android.widget.CheckBox;
import android.widget.GridView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * A teacher posts to the class circle while the student list fails to load, with the student box ticked; then with a photo
 * from the gallery, tagged with one student.
 */
@RunWith(RobolectricTestRunner.class)
public class PostClassCircleTest {
    @Test
    public void postWithPhotoAndStudent() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedStudent(klass, "小红");
        long student = host.server.seedStudent(klass, "小明");
        host.logIn("13800000001", "123456").findViewById(R.id.ll_class_circle_more).performClick();
        // The failure is switched on after login returns and before the post screen opens, so the
        // post screen's request for students meets it.
        host.server.contacts.failStudentList(true);
        host.until(ClassCircleActivity.class, 5000).findViewById(R.id.iv_top_bar_right).performClick();
        ((CheckBox) host.until(PostClassCircleActivity.class, 5000).findViewById(R.id.is_have_baby)).setChecked(true);
        host.type(R.id.et_content, "今天下雨了");
        // The one-second run gives the failing student-list request time to come back before the
        // post is sent.
        host.run(1000);
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(() -> host.server.records("footprint", "class_id", klass, "detail", "今天下雨了").size() == 1, 10000);
        host.server.contacts.failStudentList(false);
        host.until(ClassCircleActivity.class, 5000).findViewById(R.id.iv_top_bar_right).performClick();
        PostClassCircleActivity post = host.until(PostClassCircleActivity.class, 5000);
        ((CheckBox) post.findViewById(R.id.is_have_baby)).setChecked(true);
        host.until(() -> host.texts().contains("小明"), 5000);
        // Two students were seeded, so ticking only this one shows that the saved ids come from
        // the choice and not from the whole class.
        host.clickItem("小明");
        ((GridView) post.findViewById(R.id.gv_pictures)).performItemClick(null, 0, 0);
        host.run(500);
        host.clickItem("从相册选择");
        host.pickPhotos(40, 30);
        // A count of 2 is the picked photo plus one more cell, and the check also requires the
        // post screen to be current again.
        host.until(() -> host.current() == post && ((GridView) post.findViewById(R.id.gv_pictures)).getAdapter().getCount() == 2, 5000);
        host.type(R.id.et_content, "今天学画画");
        post.findViewById(R.id.tv_top_bar_right).performClick();

        // Seeing the text in the list is not taken as proof that the post was saved; the record is
        // waited for separately, with a longer limit.
        host.until(() -> host.current() instanceof ClassCircleActivity && host.texts().contains("今天学画画"), 5000);
        host.until(() -> host.server.records("footprint", "class_id", klass, "detail", "今天学画画").size() == 1, 10000);
        Map<String, Object> saved = host.server.records("footprint", "class_id", klass, "detail", "今天学画画").get(0);
        assertEquals(String.valueOf(student), saved.get("student_ids"));
        // attachs holds one entry, for the one photo picked.
        assertEquals(1, ((List<?>) saved.get("attachs")).size());
        host.stop();
    }
}
