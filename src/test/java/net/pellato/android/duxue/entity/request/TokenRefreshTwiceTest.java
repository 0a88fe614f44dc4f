package net.pellato.android.duxue.entity.request;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * A token that expires twice is refreshed twice: the second refresh sends the refresh token handed out
 * with the first, and the user stays on the main screen, logged in. (A class of its own: the app keeps
 * process-wide state, and each test class gets a fresh JVM.)
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTwiceTest {
    @Test
    public void tokenExpiringTwiceIsRefreshedTwice() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.run(2000);
        String first = Common.getInstance().getAccessToken();

        host.server.expireTokens();
        host.pullToRefresh(R.id.swipe_container);
        host.until(() -> !first.equals(Common.getInstance().getAccessToken()), 10000);
        host.run(2000);
        String second = Common.getInstance().getAccessToken();

        host.server.expireTokens();
        host.pullToRefresh(R.id.swipe_container);
        host.until(() -> !second.equals(Common.getInstance().getAccessToken()), 10000);
        host.run(2000);
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        assertTrue(Common.getInstance().isLoggedIn());
        assertNotEquals(second, Common.getInstance().getAccessToken());
        host.stop();
    }
}
