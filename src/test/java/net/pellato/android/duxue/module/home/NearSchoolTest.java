/*
 * Seeds one school in Beijing, where the parent's class is, and two in Shanghai, one of which has
 * a school page. From the home the parent opens nearby schools and switches the city by hand to
 * Shanghai. The list must then show the Shanghai schools and not the Beijing one, and tapping the
 * Shanghai school with the page opens the browser screen on the intro_url the server holds for it.
 */
package net.pellato.android.duxue.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.common.BrowserActivity;
import net.pellato.android.duxue.module.launch.ChooseCityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Nearby schools", with a city chosen by hand, lists that city's schools; a school opens its introduction page. */
@RunWith(RobolectricTestRunner.class)
public class NearSchoolTest {
    @Test
    public void citySchools() throws Exception {
        Host host = Host.start();
        long near = host.server.seedSchool("实验小学", "北京", 110000);
        long other = host.server.seedSchool("第二中学", "上海", 310000);
        host.server.seedSchool("第三中学", "上海", 310000);
        // Only this school gets a page; the last check reads its intro_url from the server's
        // school record instead of a fixed path.
        host.server.homeExtra.seedSchoolPage(other, "", "沪上名校");
        long klass = host.server.seedClass(near, "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("一年级一班"), 10000);

        host.click("附近学校");
        host.until(NearSchoolActivity.class, 5000);
        host.current().findViewById(R.id.tv_change_location).performClick();
        host.until(ChooseCityActivity.class, 5000);
        host.until(() -> host.texts().contains("上海"), 5000);
        host.clickItem("上海");
        // Waiting for the second Shanghai school ensures the list was reloaded for the new city
        // before the Beijing school is checked to be absent.
        host.until(() -> host.current() instanceof NearSchoolActivity && host.texts().contains("第三中学"), 10000);
        assertFalse(host.texts().contains("实验小学"));
        host.clickItem("第二中学");
        BrowserActivity browser = host.until(BrowserActivity.class, 5000);
        assertEquals(host.server.record("school", other).get("intro_url"),
                shadowOf((WebView) browser.findViewById(R.id.wv_browser)).getLastLoadedUrl());
        host.stop();
    }
}
