package net.pellato.android.duxue.module.mine.upgrabclass;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.ListView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.TeachersShowClassFlipsActivity;
import com.renvenia.ui.activity.TeachersShowMyDraftsActivity;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A teacher records a micro-lesson, keeps it as a draft, opens the draft and publishes it to the class; a second one, watched from its cover first, keeps a file of its own.
 * The first publish is turned down (the session runs out while the video uploads): the draft stays and a second tap publishes it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordPublishTest {
    @Test
    public void recordDraftPublish() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.logIn("13800000001", "123456");
        host.until(() -> host.texts().contains("微课"), 10000);
        host.click("微课");
        String[] lessons = {"认识水果和蔬菜", "认识各种颜色"};
        for (int i = 0; i < lessons.length; i++) {
            host.until(TeachersShowClassFlipsActivity.class, 5000).findViewById(R.id.iv_paiShe).performClick();
            host.until(RecorderActivity.class, 5000);
            SurfaceView preview = (SurfaceView) host.current().findViewById(R.id.sv_recorder);  // the device's surface comes up
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(preview.getHolder());
            }
            host.current().findViewById(R.id.tv_record).performClick();
            host.run(1300);
            host.current().findViewById(R.id.tv_record).performClick();
            host.until(PreviewActivity.class, 5000);
            try (FileOutputStream out = new FileOutputStream(host.current().getIntent().getStringExtra("video_path"))) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', (byte) i});  // what the device's recorder wrote
            }
            host.current().findViewById(R.id.tv_save_draft).performClick();
            host.until(() -> host.current() instanceof TeachersShowMyDraftsActivity && host.texts().contains("0分1秒"), 5000);
            ListView drafts = (ListView) host.current().findViewById(R.id.lmlv_my_drafts);
            drafts.performItemClick(drafts.getChildAt(0), 0, 0);
            host.until(PublishVideo.class, 5000);
            if (i == 1) {  // tapping the cover plays the recorded video
                ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));  // as a device's player, out-of-order calls fail
                host.current().findViewById(R.id.iv_publish_capture).performClick();
                PlayVideoActivity play = host.until(PlayVideoActivity.class, 5000);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(play.getIntent().getStringExtra("video_path")), new ShadowMediaPlayer.MediaInfo(1000, 0));  // the device's decoder reads it
                TextureView video = (TextureView) play.findViewById(R.id.preview_video);
                video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1080);  // the device's surface comes up
                Field player = PlayVideoActivity.class.getDeclaredField("mediaPlayer");
                player.setAccessible(true);
                assertTrue(((MediaPlayer) player.get(play)).isPlaying());
                play.findViewById(R.id.play_cancel).performClick();
                host.until(PublishVideo.class, 5000);
            }
            host.type(R.id.video_introduce, lessons[i]);
            if (i == 0) {  // the session runs out once the upload has its token, so the server turns down the flip's save
                AtomicBoolean expire = new AtomicBoolean(true);
                VolleyUtil.getRequestQueue().addRequestFinishedListener(request -> {
                    if (request.getUrl().contains("classflip_uptoken") && expire.getAndSet(false)) {
                        host.server.expireTokens();
                    }
                });
                host.current().findViewById(R.id.publish_video).performClick();
                host.run(300);
                host.click("确定");
                host.until(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
                assertEquals(0, host.server.records("flip").size());
                assertTrue(PreferencesUtil.getString("video_draft_" + Common.getInstance().getCurrentUserId()).contains(lessons[i]));  // the draft stays
                assertTrue(host.current().findViewById(R.id.publish_video).isClickable());  // and can be published again
            }
            host.current().findViewById(R.id.publish_video).performClick();
            host.run(300);
            host.click("确定");  // publish without Wi-Fi
            int published = i + 1;
            host.until(() -> host.server.records("flip").size() == published, 10000);
            assertEquals(lessons[i], host.server.records("flip").get(i).get("detail"));
            host.until(TeachersShowMyDraftsActivity.class, 5000).findViewById(R.id.iv_top_bar_back).performClick();
        }
        // the first lesson's video went up twice: once for the turned-down save, once for the retry
        assertEquals(3, host.server.records("file").stream().filter(f -> String.valueOf(f.get("key")).startsWith("classflip/")).count());
        host.stop();
    }
}
