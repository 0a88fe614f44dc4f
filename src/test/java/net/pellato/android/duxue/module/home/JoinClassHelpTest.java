/*
 * Seeds a class and a parent, signs in, waits for the class home and taps the join-class help
 * entry, which must open the browser screen. That screen's web view must have loaded the help page
 * path under the test server's base URL.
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

/** "How to join a class" on the class home opens the help page in the browser screen. */
@RunWith(RobolectricTestRunner.class)
public class JoinClassHelpTest {
    @Test
    public void openHelp() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("一年级一班"), 10000);
        host.click("如何加入班级");
        BrowserActivity browser = host.until(BrowserActivity.class, 5000);
        // Robolectric's ShadowWebView records the URL the app passed to loadUrl without fetching
        // it, so only the requested address is checked, not the page.
        assertEquals(host.server.baseUrl() + "api/help/jiabanji.shtml",
                shadowOf((WebView) browser.findViewById(R.id.wv_browser)).getLastLoadedUrl());
        host.stop();
    }
}
