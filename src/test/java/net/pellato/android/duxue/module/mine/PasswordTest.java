/*
 * Opens the change-password screen through Me and the profile, and first submits a wrong current
 * password with a new one typed twice. It waits for the refusal toast and checks that the screen
 * stays. Only the current-password field is then retyped with the right value, so the new and
 * confirm fields keep their earlier text, and the submit leads back to the profile. From there the
 * test logs out through Settings and logs in again with the new password.
 */
package net.pellato.android.duxue.module.mine;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.PersonInfoActivity;
import com.renvenia.ui.activity.SettingsActivity;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.userinfo.ChangePasswordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertTrue;

/** Me → profile → change password: a wrong current password is refused; then Settings → log out, and the new password logs in. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    @Test
    public void changePasswordThenLogOut() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.current().findViewById(R.id.rl_header).performClick();
        host.until(MineActivity.class, 5000).findViewById(R.id.rl_user_info).performClick();
        host.until(PersonInfoActivity.class, 5000).findViewById(R.id.rl_change_password).performClick();
        host.until(ChangePasswordActivity.class, 5000);
        host.type(R.id.et_current_password, "000000");
        host.type(R.id.et_new_password, "654321");
        host.type(R.id.et_confirm_password, "654321");
        host.current().findViewById(R.id.tv_submit).performClick();
        // The refusal is read from Robolectric's record of the latest toast text, since a toast is
        // not among the activity's views.
        host.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(host.current() instanceof ChangePasswordActivity);

        host.type(R.id.et_current_password, "123456");
        host.current().findViewById(R.id.tv_submit).performClick();
        host.until(PersonInfoActivity.class, 10000).findViewById(R.id.iv_top_bar_back).performClick();
        host.until(MineActivity.class, 5000).findViewById(R.id.rl_setting).performClick();
        host.until(SettingsActivity.class, 5000).findViewById(R.id.tv_logout).performClick();
        host.until(LoginActivity.class, 10000);
        host.type(R.id.cet_phone_num, "13800000002");
        host.type(R.id.cet_password, "654321");
        // Reaching the main screen with the new password is what shows the change was stored on
        // the server.
        host.current().findViewById(R.id.tv_login).performClick();
        host.until(MainActivity.class, 10000);
        host.stop();
    }
}
