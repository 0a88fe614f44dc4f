/*
 * Exercises the user's own album. The server gets a teacher post and the parent's two-photo post,
 * and the list must show only the parent's. A newer one-photo post is then seeded and pulled in by
 * refresh, and the first row under the header must be that post with its second image slot hidden.
 * Last, the older post is liked from its detail screen and the test waits for the praise row on
 * the server. It then deletes the post through the top-bar menu and confirms it is gone from both
 * the list and the server.
 */
package net.pellato.android.duxue.module.mine;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.XiangCeDetailActivity;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.mine.album.AlbumListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Me → my album: my own two-photo post is listed; after a refresh a newer one-photo post tops the list with one thumbnail; the
 * older post's detail takes a like, then deletes it from the server and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    @Test
    public void myAlbum() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long uid = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.server.circle.seedFootprint(klass, teacher, "老师的帖子");
        long mine = host.server.circle.seedFootprint(klass, uid, "春游照片", jpeg(40, 30), jpeg(30, 40));
        host.logIn("13800000002", "123456");
        host.current().findViewById(R.id.rl_header).performClick();
        host.until(MineActivity.class, 5000).findViewById(R.id.rl_photo_album).performClick();
        host.until(AlbumListActivity.class, 5000);
        host.until(() -> host.texts().contains("春游照片"), 10000);
        // The teacher's post must stay out because the album lists only the user's own posts, and
        // no failed-upload notice may show.
        assertTrue(!host.texts().contains("老师的帖子") && !host.texts().contains("有发送失败的内容"));
        host.server.circle.seedFootprint(klass, uid, "秋游照片", jpeg(50, 20));
        host.pullToRefresh(R.id.swipe_container);
        host.until(() -> host.texts().contains("秋游照片"), 10000);
        host.run(500);
        // the list's first child is its header
        View top = ((ListView) host.current().findViewById(R.id.lmlv_content)).getChildAt(1);
        assertEquals("秋游照片", ((TextView) top.findViewById(R.id.title)).getText().toString());
        // The newer post has one photo, so the head2 view must be GONE; this is how a single
        // thumbnail is checked.
        assertEquals(View.GONE, top.findViewById(R.id.head2).getVisibility());

        host.clickItem("春游照片");
        host.until(XiangCeDetailActivity.class, 5000).findViewById(R.id.rl_btn_praise).performClick();
        // The praise is looked up by the post id returned from seeding and by the user's id, so
        // only this user's like on this post ends the wait.
        host.until(() -> !host.server.records("circle_praise", "relate_id", mine, "uid", uid).isEmpty(), 10000);
        host.current().findViewById(R.id.iv_top_bar_more).performClick();
        host.run(300);
        host.clickItem("删除班级圈");
        host.run(300);
        host.click("确定");
        host.until(AlbumListActivity.class, 10000);
        host.until(() -> !host.texts().contains("春游照片"), 5000);
        // record returns null once the footprint row is gone from the server.
        assertEquals(null, host.server.record("footprint", mine));
        host.stop();
    }

    /**
     * Builds a JPEG of the given size in memory with ImageIO; a fresh BufferedImage has no drawn
     * content, so the seeded photos differ only in width and height.
     */
    private static byte[] jpeg(int width, int height) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
