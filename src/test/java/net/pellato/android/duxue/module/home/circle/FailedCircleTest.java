/*
 * Checks the resend path for a class-circle post whose picture upload failed. A teacher writes a
 * post with one gallery photo. The prepared copy of the photo is renamed away before sending, so
 * the upload fails, and it is renamed back afterwards. After a pull to refresh, the circle shows a
 * banner for unsent content that leads to the failed list, and resending from there must leave the
 * class with two posts.
 */
package net.pellato.android.duxue.module.home.circle;

import android.widget.GridView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.common.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertTrue;

/** A post whose picture went missing while sending fails; once the picture is back, a retry sends it. */
@RunWith(RobolectricTestRunner.class)
public class FailedCircleTest {
    @Test
    public void retryFailedPost() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        // with an empty class circle the app drops unsent posts, so the class has one post already
        host.server.circle.seedFootprint(klass, teacher, "明天春游");
        host.logIn("13800000001", "123456").findViewById(R.id.ll_class_circle_more).performClick();
        host.until(ClassCircleActivity.class, 5000).findViewById(R.id.iv_top_bar_right).performClick();
        PostClassCircleActivity post = host.until(PostClassCircleActivity.class, 5000);
        ((GridView) post.findViewById(R.id.gv_pictures)).performItemClick(null, 0, 0);
        host.run(500);
        host.clickItem("从相册选择");
        host.pickPhotos(40, 30);
        // One photo was picked, so a count of 2 means the grid holds it plus one more cell; the
        // check also requires the picker to have returned to the post screen.
        host.until(() -> host.current() == post && ((GridView) post.findViewById(R.id.gv_pictures)).getAdapter().getCount() == 2, 5000);
        host.type(R.id.et_content, "运动会");
        // the picture to send is moved away before sending, and comes back later
        File prepared = FileUtils.getCacheFileInDir("class_circle", "x").getParentFile().listFiles()[0];
        File away = new File(prepared.getPath() + ".away");
        assertTrue(prepared.renameTo(away));
        post.findViewById(R.id.tv_top_bar_right).performClick();
        host.until(() -> "图片全部上传失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The rename back must succeed before the retry, otherwise the resend would fail the same
        // way.
        assertTrue(away.renameTo(prepared));

        host.pullToRefresh(R.id.swipe_container);
        host.until(() -> host.texts().contains("有发送失败的内容"), 5000);
        ((android.view.View) host.viewWithText("有发送失败的内容").getParent()).performClick();
        host.until(FailedCircleActivity.class, 5000);
        host.until(() -> host.texts().contains("运动会"), 5000);
        host.current().findViewById(R.id.tv_resend).performClick();
        host.click("确定");
        host.until(() -> host.current() instanceof ClassCircleActivity, 5000);
        host.until(() -> host.server.records("footprint", "class_id", klass).size() == 2, 10000);
        host.stop();
    }
}
