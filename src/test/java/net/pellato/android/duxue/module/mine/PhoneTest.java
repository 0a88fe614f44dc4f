/*
 * Changes the signed-in parent's phone number. The change-telephone screen must show the current
 * number, and the next screen takes the new number and sends an SMS code. The test polls the
 * server until a code is recorded for the new number, then enters it with the current password and
 * submits. The app must end on the login screen, where the new number with the unchanged password
 * reaches the main screen.
 */
package net.pellato.android.duxue.module.mine;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.PersonInfoActivity;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.userinfo.ChangeTelephoneActivity;
import net.pellato.android.duxue.module.mine.userinfo.ChangeTelephoneNextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Me → profile → change phone: with the SMS code sent to the new phone the app logs out, and the new phone logs in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    @Test
    public void changePhone() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.current().findViewById(R.id.rl_header).performClick();
        host.until(MineActivity.class, 5000).findViewById(R.id.rl_user_info).performClick();
        host.until(PersonInfoActivity.class, 5000).findViewById(R.id.rl_change_telephone).performClick();
        host.until(ChangeTelephoneActivity.class, 5000);
        assertTrue(host.texts().contains("13800000002"));
        host.current().findViewById(R.id.lin_change).performClick();
        host.until(ChangeTelephoneNextActivity.class, 5000);
        host.type(R.id.et_new_telephone, "13900000003");
        host.current().findViewById(R.id.tv_second).performClick();
        // The code is read on the line after next, and lastSmsCode gives null until the server has
        // recorded an SMS, so the wait must come first.
        host.until(() -> host.server.lastSmsCode("13900000003") != null, 10000);
        host.type(R.id.et_current_password, "123456");
        host.type(R.id.et_check_code, host.server.lastSmsCode("13900000003"));
        host.current().findViewById(R.id.tv_next_step).performClick();

        host.until(LoginActivity.class, 15000);
        host.type(R.id.cet_phone_num, "13900000003");
        // The password is unchanged, so only the phone number differs from the first login.
        host.type(R.id.cet_password, "123456");
        host.current().findViewById(R.id.tv_login).performClick();
        host.until(MainActivity.class, 10000);
        host.stop();
    }
}
