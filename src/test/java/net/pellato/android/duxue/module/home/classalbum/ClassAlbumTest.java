/*
 * Walks a teacher through an album's life cycle. Choosing an album for an upload opens the album
 * list, where a new album is created. The upload screen then shows the new album, and backing out
 * returns to the list. Opening the album leads to its manage screen, whose menu first edits the
 * title and then, from the same edit screen, deletes the album, and each change is checked against
 * the server's album records.
 */
package net.pellato.android.duxue.module.home.classalbum;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A teacher opens the class albums from home, creates an album while choosing one for an upload,
 * then renames it and deletes it from the album's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassAlbumTest {
    @Test
    public void createRenameDelete() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.logIn("13800000001", "123456").findViewById(R.id.ll_class_album_more).performClick();
        host.until(ClassAlbumActivity.class, 5000);
        host.click("上传");
        // Tapping the album field of the upload screen opens the album list again, this time for
        // choosing, and that is where the new album is created.
        host.until(UpLoadPhotoActivity.class, 5000).findViewById(R.id.ll_photo_album).performClick();
        host.until(ClassAlbumActivity.class, 5000);
        host.click("新建");
        host.until(CreateClassAlbumActivity.class, 5000);
        host.type(R.id.et_album_title, "春游");
        host.type(R.id.et_album_detail, "西湖");
        host.click("确定");
        // After saving, the app goes back to the upload screen with the new album filled in, not
        // to the list.
        host.until(() -> host.current() instanceof UpLoadPhotoActivity && host.texts().contains("春游"), 5000);
        host.current().onBackPressed();
        host.until(() -> host.current() instanceof ClassAlbumActivity && host.texts().contains("春游"), 5000);

        host.clickItem("春游");
        host.until(ClassAlbumManageActivity.class, 5000).findViewById(R.id.tv_top_bar_right).performClick();
        host.run(500);
        host.clickItem("编辑相册信息");
        host.until(CreateClassAlbumActivity.class, 5000);
        host.type(R.id.et_album_title, "秋游");
        host.click("保存");
        host.until(() -> host.current() instanceof ClassAlbumManageActivity && host.texts().contains("秋游"), 5000);
        // Only one album exists for the class, so the first record is the renamed one.
        assertEquals("秋游", host.server.records("album", "class_id", klass).get(0).get("title"));

        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.run(500);
        host.clickItem("编辑相册信息");
        // The delete button is on the edit screen, so the menu is opened a second time to reach
        // it.
        host.until(CreateClassAlbumActivity.class, 5000).findViewById(R.id.tv_delete).performClick();
        host.click("确定");
        host.until(() -> host.current() instanceof ClassAlbumActivity, 5000);
        assertTrue(host.server.records("album", "class_id", klass).isEmpty());
        // Both sides are checked: no album record remains for the class, and the title is gone
        // from the list screen.
        assertTrue(!host.texts().contains("秋游"));
        host.stop();
    }
}
