package net.pellato.android.duxue.module.launch;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** A parent logs in with an SMS code: a wrong code keeps the screen, the right one leads on; with a password set the step to set one can be skipped. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    @Test
    public void smsCodeLogsIn() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.launch(SplashActivity.class);
        host.run(3000);
        host.passGuide(R.id.vp_guide);
        host.until(LoginActivity.class, 10000);
        host.click("验证码登录");
        host.until(RegInputNumActivity.class, 5000);
        host.type(R.id.cet_phone_num, "13800000002");
        host.click("下一步");
        host.until(CheckCodeActivity.class, 10000);
        String code = host.server.lastSmsCode("13800000002");
        host.type(R.id.et_check_code, "000000".equals(code) ? "111111" : "000000");
        host.click("下一步");
        host.run(1500);
        assertEquals(CheckCodeActivity.class, host.current().getClass());
        host.type(R.id.et_check_code, code);
        host.click("下一步");
        host.until(RegSetPasswordActivity.class, 10000);
        host.click("跳过");
        host.until(MainActivity.class, 10000);
        host.stop();
    }
}
