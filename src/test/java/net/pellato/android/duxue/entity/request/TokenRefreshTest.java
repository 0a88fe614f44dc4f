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

/** An expired token is refreshed and the request sent again, each time it expires: the user stays on the main screen, logged in. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.run(2000);
        String expired = Common.getInstance().getAccessToken();

        host.server.expireTokens();
        host.pullToRefresh(R.id.swipe_container);
        host.until(() -> !expired.equals(Common.getInstance().getAccessToken()), 10000);
        host.run(2000);
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        assertTrue(Common.getInstance().isLoggedIn());
        assertNotEquals(expired, Common.getInstance().getAccessToken());

        // a second expiry is refreshed again, with the refresh token handed out by the first refresh
        String second = Common.getInstance().getAccessToken();
        host.server.expireTokens();
        host.pullToRefresh(R.id.swipe_container);
        host.until(() -> !second.equals(Common.getInstance().getAccessToken()), 10000);
        host.run(2000);
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        assertTrue(Common.getInstance().isLoggedIn());
        host.stop();
    }
}
