/*
 * Opens Me from the header and checks the user's name, then opens the shop, checks the URL its web
 * view last loaded, and goes back. On the profile screen it types a new name and signature and
 * picks an avatar. It writes a small PNG to the cache, answers the gallery request with its URI,
 * and answers the crop request by copying that file to the output URI the app asked for. After
 * saving, the test waits for Me to show the new name, then checks the server's user row for the
 * name, the signature and an avatar URL under the server's base URL.
 */
package net.pellato.android.duxue.module.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.PersonInfoActivity;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.mine.shop.ShopBrowserActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The avatar opens Me with the user's name; the shop opens its web page; Me → profile: a new name, signature and a picked, cropped avatar are stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Test
    public void editProfile() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long uid = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.current().findViewById(R.id.rl_header).performClick();
        host.until(MineActivity.class, 5000);
        assertTrue(host.texts().contains("李华"));
        host.current().findViewById(R.id.rl_shop).performClick();
        WebView shop = (WebView) host.until(ShopBrowserActivity.class, 5000).findViewById(R.id.webView);
        assertTrue(shadowOf(shop).getLastLoadedUrl().startsWith("https://ushop.mockuai.com/index.html"));
        host.current().findViewById(R.id.finish).performClick();
        host.until(MineActivity.class, 5000);

        host.current().findViewById(R.id.rl_user_info).performClick();
        PersonInfoActivity info = host.until(PersonInfoActivity.class, 5000);
        host.type(R.id.teacherName, "李明");
        host.type(R.id.teacherSign, "天天向上");
        info.findViewById(R.id.headcontainer).performClick();
        host.run(300);
        host.clickItem("从相册选择");
        host.run(300);
        // The picked image must exist as a real file because the app is handed only its URI; an 8
        // by 8 bitmap is enough for that.
        File picked = new File(info.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        host.run(300);
        // outside() gives the intent the app last sent out, here the crop request; its
        // EXTRA_OUTPUT names the file the crop result must be written to, so the copy on the next
        // line takes the place of the crop step.
        Uri cropped = host.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.copy(picked.toPath(), new File(cropped.getPath()).toPath());
        host.answer(Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        host.run(300);
        info.findViewById(R.id.savebtn).performClick();

        host.until(() -> host.current() instanceof MineActivity && host.texts().contains("李明"), 10000);
        Map<String, Object> user = host.server.record("user", uid);
        assertEquals("李明", user.get("real_name"));
        assertEquals("天天向上", user.get("sign"));
        // Only the prefix is checked, because the rest of the avatar URL is chosen during the
        // upload.
        assertTrue(String.valueOf(user.get("avatar")).startsWith(host.server.baseUrl()));
        host.stop();
    }
}
