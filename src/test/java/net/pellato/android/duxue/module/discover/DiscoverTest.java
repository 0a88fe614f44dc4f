package net.pellato.android.duxue.module.discover;

import android.webkit.WebView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.common.BrowserActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab Discover loads the square page with the user's token; a link tapped on it opens in the browser screen, which asks the user before a page gets the location. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    @Test
    public void square() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.server.mine.seedSquareLink("亲子活动", "https://www.example.org/activity");
        host.logIn("13800000002", "123456");
        MainActivity.tabHost.setCurrentTab(4); // what a tap on the tab does
        host.until(() -> host.current().findViewById(R.id.wv_browser) != null
                && shadowOf((WebView) host.current().findViewById(R.id.wv_browser)).getLastLoadedUrl() != null, 5000);
        WebView web = (WebView) host.current().findViewById(R.id.wv_browser);
        ShadowWebView page = shadowOf(web);
        assertEquals(host.server.baseUrl() + "api/square/index.shtml", page.getLastLoadedUrl());

        // the page as the web view gets it, with the headers the app gave
        HttpURLConnection get = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
        page.getLastAdditionalHttpHeaders().forEach(get::setRequestProperty);
        String html = new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("href=\"([^\"]+)\">亲子活动<").matcher(html);
        assertTrue(html, link.find());
        page.getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        BrowserActivity browser = host.until(BrowserActivity.class, 5000);
        WebView opened = (WebView) browser.findViewById(R.id.wv_browser);
        assertEquals("https://www.example.org/activity", shadowOf(opened).getLastLoadedUrl());

        // the page asks for the location, as the web view passes it on: granted only when the user allows it
        List<Boolean> granted = new ArrayList<>();
        shadowOf(opened).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://www.example.org/",
                (origin, allow, retain) -> granted.add(allow));
        assertEquals(List.of(), granted);
        host.click("确定");
        host.run(300);
        assertEquals(List.of(true), granted);
        host.stop();
    }
}
