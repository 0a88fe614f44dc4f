package net.pellato.android.duxue.module.launch;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * A first start offers the server's newer version; skipping it leads through the guide to login.
 * After login the next start goes once to the main screen, with the changed access config fetched and decrypted.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Test
    public void firstAndLoggedInStart() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.server.offerVersion(9000, "5.0.0", "新增班级相册", false, new byte[] {1});
        host.launch(SplashActivity.class);
        host.until(() -> host.texts().contains("版本号: V5.0.0\n新增班级相册"), 10000);
        host.click("忽略此版本");
        host.until(() -> host.current().findViewById(R.id.vp_guide).isShown(), 10000);
        host.passGuide(R.id.vp_guide);
        host.until(LoginActivity.class, 10000);
        host.type(R.id.cet_phone_num, "13800000002");
        host.type(R.id.cet_password, "123456");
        host.click("登录");
        host.until(MainActivity.class, 10000).finish();
        host.until(() -> host.current() == null, 5000);

        // the next start: the skipped version is not offered again, the new config version is fetched
        host.server.setting("config_version", "2");
        host.launch(SplashActivity.class);
        host.until(MainActivity.class, 10000);
        host.run(2000);
        assertEquals(1, host.count(MainActivity.class));
        assertEquals("2", AppConfig.getInstance().getConfigVersion());
        host.stop();
    }
}
