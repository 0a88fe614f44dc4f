/*
 * Checks uploading two photos to an album and then deleting one of them. The upload screen is
 * reached from the album's manage menu, and two gallery photos of different shapes are picked.
 * After submitting, the test opens the uploading list to see the queued task while the server
 * receives both photos. It then reopens the album, switches the manage screen to delete mode,
 * selects the first photo and confirms, which must leave one photo.
 */
package net.pellato.android.duxue.module.home.classalbum;

import android.widget.GridView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A teacher uploads two photos to an album from the album's screen, watches the queue, then sees
 * the photos in the album and deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotosTest {
    @Test
    public void uploadWatchViewDelete() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long album = host.server.circle.seedAlbum(klass, teacher, "春游");
        host.logIn("13800000001", "123456").findViewById(R.id.ll_class_album_more).performClick();
        host.until(() -> host.current() instanceof ClassAlbumActivity && host.texts().contains("春游"), 5000);
        host.clickItem("春游");
        host.until(ClassAlbumManageActivity.class, 5000).findViewById(R.id.tv_top_bar_right).performClick();
        host.run(500);
        host.clickItem("上传照片");
        GridView grid = host.until(UpLoadPhotoActivity.class, 5000).findViewById(R.id.gv_pictures);
        grid.performItemClick(null, 0, 0);
        host.run(500);
        host.clickItem("从相册选择");
        // Two photos are picked, 40 by 30 and 30 by 40; with the extra cell, the grid then counts
        // 3.
        host.pickPhotos(40, 30, 30, 40);
        host.until(() -> host.current() instanceof UpLoadPhotoActivity && grid.getAdapter().getCount() == 3, 5000);
        host.type(R.id.et_detail, "春游照片");
        host.current().findViewById(R.id.tv_submit).performClick();

        // Submitting returns to the manage screen; backing out from there reaches the album list,
        // whose top-right button opens the uploading list.
        host.until(ClassAlbumManageActivity.class, 5000).onBackPressed();
        host.until(ClassAlbumActivity.class, 5000).findViewById(R.id.iv_top_bar_right).performClick();
        host.until(UploadingListActivity.class, 5000);
        host.until(() -> host.texts().contains("上传照片到《春游》"), 5000);
        // The queue title is checked before the uploads are awaited, and the wait for both photos
        // to arrive gets a longer limit of 20 seconds.
        host.until(() -> host.server.records("photo", "album_id", album).size() == 2, 20000);
        host.current().onBackPressed();

        host.until(ClassAlbumActivity.class, 5000);
        host.clickItem("春游");
        ClassAlbumManageActivity manage = host.until(ClassAlbumManageActivity.class, 5000);
        host.until(() -> host.texts().contains("今天"), 5000);
        manage.findViewById(R.id.tv_top_bar_right).performClick();
        host.run(500);
        // With delete mode on, clicking fl_1 selects the first photo, and tv_delete then asks for
        // the confirmation.
        host.clickItem("删除照片");
        host.run(500);
        manage.findViewById(R.id.fl_1).performClick();
        manage.findViewById(R.id.tv_delete).performClick();
        host.click("确定");
        // Two photos were uploaded, so one record left shows that exactly one was deleted.
        host.until(() -> host.server.records("photo", "album_id", album).size() == 1, 5000);
        host.stop();
    }
}
