/*
 * Logs a seeded parent in and waits until the chat manager reports a connection. It then
 * disconnects it with the conflict error code, as if the account had signed in elsewhere. The test
 * waits for the app's conflict text, presses the OK string and expects the login screen.
 */
package net.pellato.android.duxue.module.main;

import com.easemob.EMError;
import com.easemob.chat.EMChatManager;
import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.launch.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account logs in elsewhere: the chat hub drops the session, the main screen says so and leads to login. */
@RunWith(RobolectricTestRunner.class)
public class ConflictLogoutTest {
    @Test
    public void conflictLeadsToLogin() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.until(() -> EMChatManager.getInstance().isConnected(), 10000);

        EMChatManager.getInstance().disconnect(EMError.CONNECTION_CONFLICT);
        // Both the conflict text and the button label are taken from the app's resources, so the
        // checks follow whatever those strings hold.
        String conflict = RuntimeEnvironment.getApplication().getString(R.string.connect_conflict);
        host.until(() -> host.texts().contains(conflict), 5000);
        host.click(RuntimeEnvironment.getApplication().getString(R.string.ok));
        host.until(LoginActivity.class, 5000);
        host.stop();
    }
}
