/*
 * Checks that the class's people reach the local contact table after login, and again after a
 * later start. The server is seeded with a school, a class, a teacher and a parent, the parent
 * logs in, and the test polls contacts() until the teacher's name appears. A second teacher is
 * then seeded and the splash screen launched again. The test then waits until that name is stored
 * and the main screen is current.
 */
package net.pellato.android.duxue.module.main;

import com.j256.ormlite.dao.Dao;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.module.launch.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The main screen syncs the class's people into the local contacts; a teacher who joins later arrives at the next start. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    @Test
    public void syncsClassPeople() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.until(() -> contacts().contains("王老师"), 10000);

        host.server.seedTeacher(klass, "13800000003", "123456", "赵老师");
        host.launch(SplashActivity.class);
        // Both conditions are checked in one wait because the new contact and the main screen can
        // arrive in either order.
        host.until(() -> contacts().contains("赵老师") && host.current() instanceof MainActivity, 15000);
        host.stop();
    }

    /** Names of the people stored for the logged-in user. */
    private static List<String> contacts() {
        List<String> names = new ArrayList<>();
        try {
            Dao<Contact, Integer> dao = DatabaseHelper.getInstance().getDao(Contact.class);
            // Rows are filtered by the current user id, so contacts stored for any other user are
            // not counted.
            for (Contact contact : dao.queryForEq("current_user_id", Common.getInstance().getCurrentUserId())) {
                names.add(contact.getScreenName());
            }
        } catch (java.sql.SQLException e) {
            // The checked SQLException becomes an AssertionError so that contacts() can be called
            // inside the polling lambdas above and still fail the test.
            throw new AssertionError(e);
        }
        return names;
    }
}
