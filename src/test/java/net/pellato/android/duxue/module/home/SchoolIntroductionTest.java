/*
 * Seeds a school with a page, a class and a parent, signs in and taps the school introduction
 * entry on the class home. The browser screen must open, and its web view's last loaded URL must
 * equal the intro_url the server holds for that school.
 */
package net.pellato.android.duxue.module.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.common.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "School introduction" on the class home opens the school's introduction page in the browser screen. */
@RunWith(RobolectricTestRunner.class)
public class SchoolIntroductionTest {
    @Test
    public void openIntroduction() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long klass = host.server.seedClass(school, "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        // The page is seeded with an empty first text and a motto; only its effect on the school's
        // intro_url matters here.
        host.server.homeExtra.seedSchoolPage(school, "", "百年老校");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("一年级一班"), 10000);
        host.click("学校介绍");
        BrowserActivity browser = host.until(BrowserActivity.class, 5000);
        // The comparison uses the value stored on the server, so the test stays valid whatever URL
        // form the server gives the page.
        assertEquals(host.server.record("school", school).get("intro_url"),
                shadowOf((WebView) browser.findViewById(R.id.wv_browser)).getLastLoadedUrl());
        host.stop();
    }
}
