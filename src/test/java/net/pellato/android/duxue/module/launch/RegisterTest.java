/*
 * Walks a first start from the splash screen through the guide to login, then down the register
 * path: phone number, the SMS code the server recorded for that number, a name, and a password
 * typed twice. After the main screen appears it reads the server's user rows for that phone. It
 * checks that exactly one row exists, holding the entered name and the hashed password.
 */
package net.pellato.android.duxue.module.launch;

import com.renvenia.russula.R;
import com.renvenia.util.MD5Util;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** A new user registers with phone, SMS code, name and password; the server then holds the user with that password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    @Test
    public void registerNewUser() throws Exception {
        Host host = Host.start();
        host.launch(SplashActivity.class);
        host.run(3000);
        host.passGuide(R.id.vp_guide);
        host.until(LoginActivity.class, 10000);
        host.click("注册");
        host.until(RegInputNumActivity.class, 5000);
        host.type(R.id.cet_phone_num, "13900000009");
        host.click("下一步");
        host.until(CheckCodeActivity.class, 10000);
        // The code is read back from the server's record of the last SMS sent to this same number,
        // so the number here must match the one typed above.
        host.type(R.id.et_check_code, host.server.lastSmsCode("13900000009"));
        host.click("下一步");
        // a new phone gives its name first
        host.until(() -> host.current().findViewById(R.id.cet_name) != null && host.current().findViewById(R.id.cet_name).isShown(), 10000);
        host.type(R.id.cet_name, "张三");
        host.click("下一步");
        host.until(RegSetPasswordActivity.class, 5000);
        host.type(R.id.cet_password, "abc123");
        host.type(R.id.cet_password_again, "abc123");
        host.click("完成");
        host.until(MainActivity.class, 10000);

        List<Map<String, Object>> users = host.server.records("user", "mobile", "13900000009");
        assertEquals(1, users.size());
        assertEquals("张三", users.get(0).get("real_name"));
        // The stored password must be the MD5 of the phone number followed by the plain password,
        // here of "13900000009abc123", so changing either typed value means changing this string
        // too.
        assertEquals(MD5Util.md5("13900000009abc123"), users.get(0).get("password"));
        host.stop();
    }
}
