/*
 * Drives the add-baby flow against the local server: a seeded parent logs in, opens My babies from
 * the fourth tab, fills the add form through its dialogs, supplies the camera and crop results by
 * hand, submits and checks the stored records, then reopens the new baby and renames it. The
 * camera and crop results are handed straight to the form screen, because Host only records
 * requests that name no component and answers none of them.
 */
package net.pellato.android.duxue.module.baby;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.baby.AddBabyActivity;
import net.pellato.android.duxue.module.mine.baby.MyBabiesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My babies → "+": a new baby with gender, birthday, relation and a photo taken and cropped (multipart post); then renamed. */
@RunWith(RobolectricTestRunner.class)
public class AddBabyTest {
    @Test
    public void addThenRename() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long parent = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        // The static tab host is switched directly; index 3 is the tab whose top bar holds the
        // entry to My babies.
        MainActivity.tabHost.setCurrentTab(3);
        // findViewById can return null until that tab's views exist, so the wait checks for null
        // before isShown.
        host.until(() -> host.current().findViewById(R.id.tv_top_bar_right) != null && host.current().findViewById(R.id.tv_top_bar_right).isShown(), 10000);
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(MyBabiesActivity.class, 5000).findViewById(R.id.iv_top_bar_more).performClick();
        Activity add = host.until(AddBabyActivity.class, 5000);

        host.type(R.id.et_name, "小红");
        add.findViewById(R.id.ll_choose_sex).performClick();
        host.run(300);
        host.clickItem("女");
        add.findViewById(R.id.ll_chose_birthday).performClick();
        host.run(300);
        host.click("确定");
        add.findViewById(R.id.ll_choose_relation).performClick();
        host.run(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_other)).setText("妈妈");
        host.click("确定");
        // the camera writes its photo where asked, the crop app its square
        add.findViewById(R.id.ll_header).performClick();
        host.run(300);
        host.clickItem("拍照");
        host.run(200);
        // The camera was asked to write to this cache file, so a real JPEG is put there before
        // success is reported with no result data.
        photo(FileUtils.getCacheFile("tempAvatar.jpg"));
        shadowOf(add).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        File crop = FileUtils.getCacheFile("tempAvatarCat.jpg");
        photo(crop);
        // Robolectric finds the request code by matching this intent against the one the screen
        // started, so its action, data and type are rebuilt to match.
        shadowOf(add).receiveResult(new Intent("com.android.camera.action.CROP").setDataAndType(Uri.fromFile(FileUtils.getCacheFile("tempAvatar.jpg")), "image/*"),
                Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(crop)));
        add.findViewById(R.id.tv_submit).performClick();
        // Two rows: the seeded 小明 and the new baby.
        ListView list = (ListView) host.until(() -> host.current() instanceof MyBabiesActivity
                && ((ListView) host.current().findViewById(R.id.lv)).getCount() == 2, 10000).findViewById(R.id.lv);
        Map<String, Object> baby = host.server.records("baby", "baby_name", "小红").get(0);
        assertEquals("F", baby.get("gender"));
        assertTrue((Long) baby.get("birthdate") > 0);
        // The multipart post leaves exactly one file record, and the baby's avatar points under
        // files/.
        assertTrue(host.server.records("file").size() == 1 && String.valueOf(baby.get("avatar")).contains("files/"));
        assertEquals("妈妈", host.server.records("baby_parent", "uid", parent, "baby_id", baby.get("id")).get(0).get("relative_name"));

        // Taps the second row as the new baby; the checks below read it back by its id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        host.until(AddBabyActivity.class, 5000);
        host.type(R.id.et_name, "小红红");
        host.current().findViewById(R.id.tv_submit).performClick();
        host.until(() -> host.current() instanceof MyBabiesActivity && host.texts().contains("小红红"), 10000);
        assertEquals("小红红", host.server.record("baby", (Long) baby.get("id")).get("baby_name"));
        // The stored birthdate must come through the rename unchanged.
        assertEquals(baby.get("birthdate"), host.server.record("baby", (Long) baby.get("id")).get("birthdate"));
        host.stop();
    }

    /**
     * Writes an 8 by 8 RGB image as a JPEG to the given file, so the app finds a real image where
     * the camera or crop would put one.
     */
    private static void photo(File file) throws Exception {
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
    }
}
