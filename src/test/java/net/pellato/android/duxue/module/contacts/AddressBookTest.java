/*
 * Checks a parent's contacts tab. It lists the school and the child's class. Opening the school
 * lists teachers from both of its classes. The family entry lists the child's other guardian but
 * not the logged-in parent.
 */
package net.pellato.android.duxue.module.contacts;

import static org.junit.Assert.assertTrue;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent's contacts tab lists the school and the class; the school opens its teachers, the family entry the baby's other guardian. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    @Test
    public void schoolsClassesTeachersAndFamily() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long klass = host.server.seedClass(school, "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        // The teacher of a second class checks that the school list is not limited to the parent's
        // class.
        host.server.seedTeacher(host.server.seedClass(school, "二年级一班"), "13800000003", "123456", "赵老师");
        long student = host.server.seedStudent(klass, "小明");
        host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        host.server.seedParent(student, "13800000004", "123456", "韩梅", "妈妈");
        host.logIn("13800000002", "123456");
        // The tab is chosen through the static selectTab, not through the TabHost.
        MainActivity.selectTab(2);
        host.until(() -> host.texts().contains("实验小学") && host.texts().contains("一年级一班"), 10000);

        host.click("实验小学");
        host.until(SchoolTeachersActivity.class, 5000);
        host.until(() -> host.texts().containsAll(java.util.List.of("王老师", "赵老师")), 10000);
        host.current().onBackPressed();
        host.until(MainActivity.class, 5000);

        host.current().findViewById(com.renvenia.russula.R.id.ll_home_contacts).performClick();
        host.until(FamilyContactActivity.class, 5000);
        host.until(() -> host.texts().contains("韩梅"), 10000);
        // The family list leaves out the logged-in parent.
        assertTrue(!host.texts().contains("李华"));
        host.stop();
    }
}
