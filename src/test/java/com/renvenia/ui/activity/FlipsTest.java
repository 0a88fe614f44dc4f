/*
 * End-to-end Robolectric test that drives the app through a Host harness against a seeded fake
 * server. It seeds a school, class, teacher and one flip with a small byte payload, logs in, and
 * opens the flip list and the detail screen. It likes and favourites the flip, checks the share
 * text, then deletes the flip from the teacher's own list. The test passes once the server holds
 * no flip records and the title is gone from the screen.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.widget.PopupWindow;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher browses the class's micro-lessons, watches one, likes, favourites and shares it, then deletes it from "my videos". */
@RunWith(RobolectricTestRunner.class)
public class FlipsTest {
    @Test
    public void browseWatchLikeShareDelete() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.extras.seedFlip(teacher, klass, "认识水果", true, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        host.logIn("13800000001", "123456");
        host.until(() -> host.texts().contains("微课"), 10000);
        host.click("微课");
        host.until(() -> host.current() instanceof TeachersShowClassFlipsActivity && host.texts().contains("认识水果"), 5000);
        host.clickItem("认识水果");
        host.until(() -> host.current() instanceof TeachersShowTeacherFlipsDetailActivity && host.texts().contains("王老师"), 5000);
        host.current().findViewById(R.id.rl_btn_praise).performClick();
        // A count of exactly one shows that the click reached the server as a single praise record
        // targeting a flip.
        host.until(() -> host.server.records("praise", "target", "flip").size() == 1, 5000);
        host.current().findViewById(R.id.rl_btn_collect).performClick();
        host.until(() -> host.server.records("favorite", "target", "flip").size() == 1, 5000);
        host.current().findViewById(R.id.rl_btn_share).performClick();
        host.run(300);
        // The share is sent wrapped in the outgoing intent's EXTRA_INTENT, and its text must
        // contain a flip file path.
        assertTrue(((Intent) host.outside().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("/files/flip/"));

        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        host.until(TeachersShowClassFlipsActivity.class, 5000).findViewById(R.id.tv_top_bar_right).performClick();
        // The right top-bar button opens a PopupWindow, found through Robolectric's shadow of the
        // application.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_my_issue).performClick();
        host.until(() -> host.current() instanceof TeachersShowTeacherFlipsActivity && host.texts().contains("认识水果"), 5000);
        host.current().findViewById(R.id.delete).performClick();
        host.run(300);
        // Confirms the delete dialog by clicking its OK label.
        host.click(RuntimeEnvironment.getApplication().getString(R.string.ok));
        host.until(() -> host.server.records("flip").isEmpty() && !host.texts().contains("认识水果"), 5000);
        host.stop();
    }
}
