/*
 * Covers the topic circle as a parent in two passes of the release form. The first pass fills the
 * picture grid with nine pictures and checks that a full grid offers no further picking, then
 * leaves. The second pass posts a topic with one photo, answering the album screen directly. The
 * test then finds the topic in the list, likes it, favourites it and comments on it, checking the
 * shown counts and the server records.
 */
package net.pellato.android.duxue.module.home.topic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.XiangCeActivity;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A parent fills the picture grid (nine), then posts a topic with a photo from the grid's topic circle, finds it in the list, reads, likes, favourites and comments on it. */
@RunWith(RobolectricTestRunner.class)
public class TopicCircleTest {
    @Test
    public void postReadLikeComment() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("话题圈"), 10000);
        host.click("话题圈");
        host.until(TopicCircleActivity.class, 5000).findViewById(R.id.rl_release).performClick();
        // a full grid of nine offers no more picking, so no chosen picture is trimmed away
        host.until(ReleaseTopicActivity.class, 5000);
        ((GridView) host.current().findViewById(R.id.gv_pictures)).performItemClick(null, 0, 0);
        host.run(300);
        host.clickItem(RuntimeEnvironment.getApplication().getString(R.string.from_pic));
        // Eighteen arguments, taken in pairs, one pair per picture: nine pictures, a full grid.
        host.pickPhotos(40, 30, 41, 30, 42, 30, 43, 30, 44, 30, 45, 30, 46, 30, 47, 30, 48, 30);
        host.until(ReleaseTopicActivity.class, 5000);
        // A fixed wait lets the grid fill with the chosen pictures.
        host.run(1000);
        ((GridView) host.current().findViewById(R.id.gv_pictures)).performItemClick(null, 8, 8);
        host.run(300);
        assertTrue(!host.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.from_pic)));
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        // Leaving and opening the form again starts the second pass with an empty grid.
        host.until(TopicCircleActivity.class, 5000).findViewById(R.id.rl_release).performClick();
        host.until(ReleaseTopicActivity.class, 5000);
        host.type(R.id.et_title, "周末去哪儿");
        host.type(R.id.et_detail, "推荐几个亲子好去处");
        ((GridView) host.current().findViewById(R.id.gv_pictures)).performItemClick(null, 0, 0); // the "add picture" cell
        host.run(300);
        host.clickItem(RuntimeEnvironment.getApplication().getString(R.string.from_pic));
        Activity picker = host.until(XiangCeActivity.class, 5000);
        File photo = new File(picker.getCacheDir(), "park.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The album screen is answered directly: a result whose "uris" list holds the one photo,
        // then it finishes.
        picker.setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("uris", new ArrayList<>(List.of(Uri.fromFile(photo)))));
        picker.finish();
        host.until(ReleaseTopicActivity.class, 5000);
        host.run(1000);
        host.current().findViewById(R.id.tv_submit).performClick();
        // Sending with a picture is given the longest wait, 20 s, for the record to reach the
        // server.
        host.until(() -> !host.server.records("topic").isEmpty(), 20000);
        // The stored topic carries exactly one attachment, the one photo.
        assertEquals(1, ((List<?>) host.server.records("topic").get(0).get("attachs")).size());

        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        host.until(() -> host.texts().contains("话题圈"), 5000);
        host.click("话题圈");
        host.until(() -> host.current() instanceof TopicCircleActivity && host.texts().contains("周末去哪儿"), 5000);
        host.clickItem("周末去哪儿");
        host.until(() -> host.current() instanceof TopicCircleDetailActivity && host.texts().contains("推荐几个亲子好去处"), 5000);
        host.current().findViewById(R.id.ll_praise).performClick();
        // The like shows as the count in the praise label.
        host.until(() -> host.texts().contains("点赞1"), 5000);
        host.current().findViewById(R.id.ll_collect).performClick();
        host.until(() -> host.server.records("favorite").size() == 1, 5000);

        host.current().findViewById(R.id.ll_comment).performClick();
        host.until(TopicCommentActivity.class, 5000);
        EditText input = (EditText) host.current().findViewById(R.id.et_comment);
        input.setText("去植物园吧");
        // The comment is sent through the keyboard's send action on the field itself.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        host.until(() -> host.texts().contains("去植物园吧"), 5000);
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        // Back on the detail screen, the comment count must read 1, and the stored comment must
        // match the text.
        host.until(() -> host.current() instanceof TopicCircleDetailActivity && host.texts().contains("评论1"), 5000);
        assertEquals("去植物园吧", host.server.records("topic_comment").get(0).get("detail"));
        host.stop();
    }
}
