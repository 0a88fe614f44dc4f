package net.pellato.android.duxue.module.launch;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A parent logs in with phone and password: a wrong password keeps the login screen, the right one opens the class
 * home; signed out, a tap on the contacts tab opens login.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void passwordLogin() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.launch(SplashActivity.class);
        host.run(3000);
        host.passGuide(R.id.vp_guide);
        host.until(LoginActivity.class, 10000);
        host.type(R.id.cet_phone_num, "13800000002");
        host.type(R.id.cet_password, "654321");
        host.click("登录");
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        host.run(1000);
        assertTrue(host.current() instanceof LoginActivity);
        assertFalse(Common.getInstance().isLoggedIn());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        host.type(R.id.cet_password, "123456");
        host.click("登录");
        host.until(MainActivity.class, 10000);
        host.until(() -> host.texts().contains("一年级一班"), 5000);
        assertEquals(0, MainActivity.tabHost.getCurrentTab());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // the server ends the session; backed out of login, the visitor's tap on 通讯录 leads to login again
        host.signOutToMain();
        MainActivity.tabHost.setCurrentTab(2);
        host.until(LoginActivity.class, 5000);
        host.stop();
    }
}
