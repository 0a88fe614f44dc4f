/*
 * Checks that a teacher can set the class-circle cover from a gallery picture. The test opens the
 * empty circle, taps the cover and picks the gallery option. It then hands the pick result
 * straight to the activity, since Robolectric starts no real gallery. The server must store the
 * new background on the user, the app's current user must get the same URL, and a file record must
 * exist for it.
 */
package net.pellato.android.duxue.module.home.circle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.common.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A teacher changes the class-circle cover with a picture from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {
    @Test
    public void changeCover() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.logIn("13800000001", "123456").findViewById(R.id.ll_class_circle_more).performClick();
        ClassCircleActivity circle = host.until(ClassCircleActivity.class, 5000);
        host.run(1000);
        // With no posts, the cover sits inside the empty view, so it is looked up there.
        circle.findViewById(R.id.empty).findViewById(R.id.niv_cover).performClick();
        host.run(500);
        host.clickItem("从相册选择");
        host.run(500);
        // the gallery answers the pick with a picture
        File file = new File(System.getProperty("java.io.tmpdir"), System.nanoTime() + ".jpg");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // receiveResult pairs the result with the app's pending startActivityForResult by this
        // intent, so the action and the data URI must match the pick intent the app sent.
        shadowOf(circle).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        host.until(() -> host.server.record("user", teacher).get("background") != null, 10000);
        String url = (String) host.server.record("user", teacher).get("background");
        host.until(() -> url.equals(Common.getInstance().getCurrentUser().getBackground()), 5000);
        // The file key is the part of the URL after files/; for a URL ending in files/abc.jpg,
        // indexOf finds where files/ starts, and adding 6 skips its six characters, which leaves
        // abc.jpg.
        assertEquals(1, host.server.records("file", "key", url.substring(url.indexOf("files/") + 6)).size());
        host.stop();
    }
}
