/*
 * Drives the school-introduction flow as a logged-in parent, from the home screen through the
 * school's channel, its sub-channel and its article list to the article's web view. The server is
 * seeded with a school, two nested channels and one article, plus a class with a student and
 * parent so that the login succeeds. Each step clicks a label, waits for the expected activity,
 * and then waits for the next label before clicking it, because the lists fill in after their
 * activity opens.
 */
package net.pellato.android.duxue.module.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.ArticlesListActivity;
import com.renvenia.ui.activity.ChannelListActivity;
import com.renvenia.ui.activity.SchoolIntroduceActivity;
import com.renvenia.ui.activity.SchoolIntroduceDetailActivity;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The school's pages from the home grid: its channels, a channel's sub-channels, their articles, an article. */
@RunWith(RobolectricTestRunner.class)
public class VisitorSchoolTest {
    @Test
    public void browseSchoolPages() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        // The sub-channel below is seeded with this channel's id, and the test reaches it by
        // clicking this channel, so the two form the first two levels the app walks through.
        long news = host.server.homeExtra.seedChannel(school, 0, "校园动态", "2001");
        long articles = host.server.homeExtra.seedChannel(school, news, "学校新闻", "3001");
        host.server.homeExtra.seedArticle(articles, "开学典礼", "全校师生参加了开学典礼");
        long klass = host.server.seedClass(school, "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("学校简介"), 10000);

        host.click("学校简介");
        host.until(SchoolIntroduceActivity.class, 5000);
        host.until(() -> host.texts().contains("校园动态"), 10000);
        host.clickItem("校园动态");
        host.until(ChannelListActivity.class, 5000);
        host.until(() -> host.texts().contains("学校新闻"), 10000);
        host.clickItem("学校新闻");
        host.until(ArticlesListActivity.class, 5000);
        host.until(() -> host.texts().contains("开学典礼"), 10000);
        host.clickItem("开学典礼");
        SchoolIntroduceDetailActivity detail = host.until(SchoolIntroduceDetailActivity.class, 5000);
        // The article body is loaded through loadDataWithBaseURL, so the test waits until
        // Robolectric's WebView shadow has recorded such a call; reading its data any earlier
        // would dereference null.
        host.until(() -> shadowOf((WebView) detail.findViewById(R.id.msw_webview)).getLastLoadDataWithBaseURL() != null, 10000);
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.msw_webview)).getLastLoadDataWithBaseURL().data.contains("全校师生参加了开学典礼"));
        host.stop();
    }
}
