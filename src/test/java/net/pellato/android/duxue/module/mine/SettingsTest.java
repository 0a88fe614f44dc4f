/*
 * Runs three Settings checks for a logged-in parent. The upload-network popup's WiFi-and-mobile
 * option must show its label and store false under nettype. In About, the version row must first
 * report that the app is up to date. After a 9999 offer is added and About reopened, the test taps
 * the row until the update notes appear, then dismisses that dialog. Last, feedback typed on the
 * advice screen must produce exactly one idea row for this user with that text.
 */
package net.pellato.android.duxue.module.mine;

import android.preference.PreferenceManager;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.AboutCompanyActivity;
import com.renvenia.ui.activity.AdviseActivity;
import com.renvenia.ui.activity.SettingsActivity;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me → Settings: upload over mobile data too; About offers only a version the server has above the app's own; feedback reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settings() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long uid = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.server.offerVersion(5019, "4.1.4", "旧版", false, new byte[]{1}); // below the app's own 5020
        host.logIn("13800000002", "123456");
        host.current().findViewById(R.id.rl_header).performClick();
        host.until(MineActivity.class, 5000).findViewById(R.id.rl_setting).performClick();
        host.until(SettingsActivity.class, 5000).findViewById(R.id.rl_upvideo_net).performClick();
        // The option sits in a popup window rather than in the activity, so it is reached through
        // the latest popup Robolectric recorded, not through host.current().
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wifi_mobile).performClick();
        assertTrue(host.texts().contains("WiFi和移动网络"));
        // The default passed is true, so this assertion holds only if false was actually written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("nettype", true));

        host.current().findViewById(R.id.rl_about_us).performClick();
        host.until(AboutCompanyActivity.class, 5000);
        host.run(1000);
        host.clickItem("版本更新");
        host.run(300);
        assertTrue(host.texts().contains("已是最新版本"));
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        host.server.offerVersion(9999, "9.9.9", "更快了", false, new byte[]{1});
        host.until(SettingsActivity.class, 5000).findViewById(R.id.rl_about_us).performClick();
        host.until(AboutCompanyActivity.class, 5000);
        // once the server's answer is in, the update row opens the update prompt
        host.until(() -> {
            // texts() is joined into one string so the notes are found even inside a longer text
            // such as the dialog's message.
            if (host.texts().toString().contains("更快了")) {
                return true;
            }
            host.clickItem("版本更新");
            host.run(300);
            return false;
        }, 15000);
        // The prompt is closed through Robolectric's latest dialog before the back button is
        // pressed.
        ShadowDialog.getLatestDialog().dismiss();
        host.current().findViewById(R.id.iv_top_bar_back).performClick();

        host.until(SettingsActivity.class, 5000).findViewById(R.id.rl_suggestion).performClick();
        host.until(AdviseActivity.class, 5000);
        host.type(R.id.content, "希望多些班级活动照片");
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(SettingsActivity.class, 10000);
        // The row is matched by both uid and detail, so a count of one means this user's feedback
        // was stored exactly once.
        assertEquals(1, host.server.records("idea", "uid", uid, "detail", "希望多些班级活动照片").size());
        host.stop();
    }
}
