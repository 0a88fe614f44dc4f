/*
 * Checks liking and commenting on a class-album photo as a parent. A JPEG encoded in memory is
 * seeded as the only photo of an album. The parent opens the album from home, then the photo from
 * the manage screen, and waits for the uploader's name on the detail screen. A like must create
 * one praise record of type photo for that photo, and a comment sent through the keyboard's send
 * action must create one comment record, clear the input and show the text.
 */
package net.pellato.android.duxue.module.home.classalbum;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** A parent opens a photo of a class album, likes it and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDetailTest {
    @Test
    public void likeAndComment() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        // A 40 by 30 image written by ImageIO gives real JPEG bytes for the seeded photo.
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        long photo = host.server.circle.seedPhoto(host.server.circle.seedAlbum(klass, teacher, "春游"), teacher, jpeg.toByteArray());
        host.logIn("13800000002", "123456").findViewById(R.id.ll_class_album_more).performClick();
        host.until(() -> host.current() instanceof ClassAlbumActivity && host.texts().contains("春游"), 5000);
        host.clickItem("春游");
        host.until(ClassAlbumManageActivity.class, 5000);
        // fl_1 is clicked only after this label appears, so that the photo grid has been filled
        // before its cell is used.
        host.until(() -> host.texts().contains("今天"), 5000);
        host.current().findViewById(R.id.fl_1).performClick();
        host.until(PhotoDetailActivity.class, 5000);
        host.until(() -> host.texts().contains("王老师"), 5000);

        host.current().findViewById(R.id.ll_add_praise).performClick();
        host.until(() -> host.server.records("circle_praise", "relate_type", "photo", "relate_id", photo).size() == 1, 5000);
        // The count text 1 shows that the like also reached the screen, not only the server.
        host.until(() -> host.texts().contains("1"), 5000);

        host.current().findViewById(R.id.ll_add_comment).performClick();
        EditText input = host.current().findViewById(R.id.et_send_msg);
        input.setText("拍得真好");
        // The comment is sent through the input's editor action with IME_ACTION_SEND, the way a
        // keyboard's send key would trigger it.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        host.until(() -> host.server.records("circle_comment", "relate_id", photo).size() == 1, 5000);
        host.until(() -> input.length() == 0 && host.texts().contains("拍得真好"), 5000);
        host.stop();
    }
}
