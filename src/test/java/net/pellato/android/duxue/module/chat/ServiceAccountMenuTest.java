/*
 * Checks a service account's chat menu. The account gets two top-level menu entries, one of them
 * with a sub item linking to a page on the test server. After the account writes, its chat must
 * show the menu. Opening the first entry reveals the sub item, and clicking that starts the
 * browser with the sub item's URL.
 */
package net.pellato.android.duxue.module.chat;

import static org.junit.Assert.assertEquals;

import com.easemob.chat.EMChatManager;
import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.common.BrowserActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A service account writes; its chat shows the account's menu, and a sub-menu item opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ServiceAccountMenuTest {
    @Test
    public void menuOpensPage() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        long service = host.server.chat.seedServiceAccount("育儿助手");
        // Parent 0 makes this a top-level entry; its empty URL leaves it as a holder for sub
        // items.
        long top = host.server.chat.seedMenu(service, 0, "育儿知识", "");
        // The sub item hangs under the returned top entry id and carries the page URL.
        host.server.chat.seedMenu(service, top, "辅食做法", host.server.baseUrl() + "food.html");
        host.server.chat.seedMenu(service, 0, "联系我们", host.server.baseUrl() + "contact.html");
        MainActivity main = host.logIn("13800000002", "123456");
        host.until(() -> EMChatManager.getInstance().isConnected(), 10000);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Class 0 is passed because the service account is seeded without a class.
        Incoming.chat(service, host.server.record("user", service).get("uuid"), "育儿助手", 0, "本周育儿知识");
        host.until(() -> host.texts().contains("育儿助手"), 10000);
        host.clickItem("育儿助手");

        // Seeing the second top-level entry's title proves the menu has loaded in the chat.
        host.until(() -> host.current() instanceof ChatActivity && host.texts().contains("联系我们"), 5000);
        // Clicking the first menu slot must reveal the sub item seeded under the first top entry.
        host.current().findViewById(R.id.lin_menu1).performClick();
        host.until(() -> host.texts().contains("辅食做法"), 5000);
        host.clickItem("辅食做法");
        BrowserActivity page = host.until(BrowserActivity.class, 5000);
        // The browser receives the sub item's URL unchanged in its "url" extra.
        assertEquals(host.server.baseUrl() + "food.html", page.getIntent().getStringExtra("url"));
        host.stop();
    }
}
