package net.pellato.android.duxue.module.home.circle;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** A parent taps a class photo on the home page, sees it full screen and saves it to the gallery. */
// a device decodes the image before it goes into the gallery; Robolectric does that only with native graphics
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ShowImagesTest {
    @Test
    public void viewAndSave() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        host.server.circle.seedPhoto(host.server.circle.seedAlbum(klass, teacher, "春游"), teacher, jpeg.toByteArray());
        host.logIn("13800000002", "123456");
        host.until(() -> host.current().findViewById(R.id.ll_class_album).isShown(), 10000);
        host.current().findViewById(R.id.iv_1).performClick();
        ShowImagesPagerActivity pager = host.until(ShowImagesPagerActivity.class, 5000);
        host.run(1000);
        pager.findViewById(R.id.iv_large).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        host.until(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()), 10000);
        host.stop();
    }
}
