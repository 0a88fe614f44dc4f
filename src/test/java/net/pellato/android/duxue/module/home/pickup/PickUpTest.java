/*
 * Runs a parent's pick-up setup in one session: adding a person with a photo, marking them for
 * today and as default, binding a card, and reading the card's swipes. The gallery and crop steps
 * leave the app, so the test answers those outside launches itself with JPEG files it writes.
 * Every state change is confirmed on the server. The swipes helper counts the list rows on the
 * pager's visible page, and jpeg produces the picture files.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.home.topic.adapter.TopicCirclePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A parent adds a pick-up person with a photo, makes them today's and the default one, binds a card and sees its swipes, today's and all. */
@RunWith(RobolectricTestRunner.class)
public class PickUpTest {
    @Test
    public void pickUpPeopleCardsAndSwipes() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("接送"), 10000);
        host.click("接送");
        host.until(() -> host.current() instanceof PickUpOfStudentActivity && host.texts().contains("小明"), 5000);
        // On the pick-up screen this button opens the form for a new person.
        host.current().findViewById(R.id.tv_submit).performClick();
        host.until(CreatePickUpActivity.class, 5000);
        host.type(R.id.et_pick_up_name, "王奶奶");
        host.type(R.id.et_relationship, "奶奶");
        host.type(R.id.et_phone_number, "13900000003");
        host.current().findViewById(R.id.ll_set_header).performClick();
        host.run(300);
        // The header offers photo sources; choosing the gallery launches an outside activity,
        // which the test answers below.
        host.clickItem(RuntimeEnvironment.getApplication().getString(R.string.from_pic));
        host.run(300);
        // A real JPEG is written so the picked file can be decoded.
        File photo = jpeg(new File(host.current().getCacheDir(), "grandma.jpg"));
        host.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));  // the gallery picks it
        host.run(300);
        // No crop app runs, so the test writes a JPEG at the output path the app asked for and
        // answers with that same URI.
        Uri cropped = host.outside().getParcelableExtra(MediaStore.EXTRA_OUTPUT);  // the crop app writes the square
        jpeg(new File(cropped.getPath()));
        host.answer(Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        host.run(300);
        host.current().findViewById(R.id.tv_submit).performClick();
        host.until(() -> host.current() instanceof PickUpOfStudentActivity && host.texts().contains("王奶奶"), 10000);
        assertEquals("奶奶", host.server.records("transfer").get(0).get("relation"));

        host.current().findViewById(R.id.ll_make_to_pick_up).performClick();
        // Today's and default marks are confirmed on the server, with one record each.
        host.until(() -> host.server.records("transfer", "is_today", 1).size() == 1, 5000);
        host.current().findViewById(R.id.iv_default).performClick();
        host.until(() -> host.server.records("transfer", "is_default", 1).size() == 1, 5000);

        host.current().findViewById(R.id.tv_card_manage).performClick();
        View add = host.until(CardManagerActivity.class, 5000).findViewById(R.id.iv_add);
        // The add button must actually be shown, because performClick would also work on a hidden
        // view.
        assertTrue(add.isShown());
        add.performClick();
        host.until(BindCardActivity.class, 5000);
        host.type(R.id.et_bind, "00451234");
        host.current().findViewById(R.id.rl_bind).performClick();
        host.until(() -> host.current() instanceof CardManagerActivity && host.texts().contains("00451234"), 5000);

        // Two swipes are seeded with different second arguments: only one is listed under today's,
        // both under 全部.
        host.server.extras.seedSwipe("00451234", 2);
        host.server.extras.seedSwipe("00451234", 0);
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        host.until(PickUpOfStudentActivity.class, 5000).findViewById(R.id.tv_take_record).performClick();
        host.until(() -> host.current() instanceof CardRecordActivity && host.texts().contains("00451234"), 5000);
        // Polling absorbs the -1 that swipes returns until the page's view exists.
        host.until(() -> swipes(host) == 1, 5000);  // today's
        host.click("全部");
        host.until(() -> swipes(host) == 2, 5000);
        host.stop();
    }

    /** How many swipes the page the pager shows lists. */
    private static int swipes(Host host) {
        ViewPager pager = (ViewPager) host.current().findViewById(R.id.viewpager);
        View page = ((TopicCirclePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        return page == null ? -1 : ((ListView) page.findViewById(R.id.lv)).getCount();
    }

    /**
     * Compresses a 40 by 40 ARGB bitmap at quality 90 into the file. The stream is closed before
     * the file is returned for use.
     */
    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
