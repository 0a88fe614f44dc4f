/*
 * Seeds one school in Beijing and a parent, signs in, and then goes through teacher registration
 * while signed out to the city's school list, where it chooses to add a school instead. It fills
 * the school form, submits, and expects the class chooser to come back showing the new school as
 * chosen. The server must store the new school under the same area number as the seeded city.
 */
package net.pellato.android.duxue.module.home;

import static org.junit.Assert.assertEquals;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.launch.register.RegisterChoseClassActivity;
import net.pellato.android.duxue.module.launch.register.teacher.RegisterAddSchoolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signed out, a teacher registering does not find the school in the city's list and adds it; it comes back chosen. */
@RunWith(RobolectricTestRunner.class)
public class AddSchoolTest {
    @Test
    public void addUnlistedSchool() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.chooseSchoolSignedOut("老师注册", "北京", "实验小学");
        host.click("确定");
        host.until(RegisterAddSchoolActivity.class, 5000);
        // The form asks only for name, email, phone and address, so the area must come from the
        // city picked earlier.
        host.type(R.id.et_school_name, "阳光幼儿园");
        host.type(R.id.et_school_email, "sun@example.com");
        host.type(R.id.et_school_phone, "01088886666");
        host.type(R.id.et_school_address, "北京市朝阳区");
        host.click("提交");
        host.until(() -> host.current() instanceof RegisterChoseClassActivity && host.texts().contains("阳光幼儿园"), 10000);
        // 110000 is the area number the Beijing school was seeded with, so the added school must
        // take the chosen city's number. The Number cast accepts whatever boxed integer type the
        // record holds.
        assertEquals(110000L, ((Number) host.server.records("school", "school_name", "阳光幼儿园").get(0).get("area_number")).longValue());
        host.stop();
    }
}
