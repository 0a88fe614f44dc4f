package net.pellato.android.duxue.module.launch;

import android.location.Location;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.launch.register.ChooseSchoolClassActivity;
import net.pellato.android.duxue.module.launch.register.RegisterActivity;
import net.pellato.android.duxue.module.launch.register.RegisterChoseClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Signed out on the Home tab (the server ended the session and the user backed out of login), the user
 * picks a city, a school and one of its classes through the "not logged in" dialog (a later location
 * fix elsewhere keeps them); the choice comes back to the register screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterChooseClassTest {
    @Test
    public void chooseCitySchoolClass() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long klass = host.server.seedClass(school, "一年级一班");
        host.server.seedClass(school, "一年级二班");
        host.server.seedClass(host.server.seedSchool("第二中学", "上海", 310000), "初一一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.chooseSchoolSignedOut("家长注册", "北京", "实验小学");
        assertTrue(!host.texts().contains("第二中学"));
        host.type(R.id.et_search, "实验");
        host.type(R.id.et_search, "");
        host.run(500);
        assertTrue(host.texts().contains("实验小学"));
        host.clickItem("实验小学");
        host.until(RegisterChoseClassActivity.class, 5000);
        host.run(500);
        host.click("选择班级");
        host.until(ChooseSchoolClassActivity.class, 5000);
        host.until(() -> host.texts().contains("一年级二班"), 5000);
        assertTrue(!host.texts().contains("初一一班"));
        host.clickItem("一年级二班");
        host.until(RegisterChoseClassActivity.class, 5000);
        assertTrue(host.texts().contains("一年级二班"));
        // a late fix in 上海, as the location SDK reports it: the chosen city stays with its school
        AMapLocation fix = new AMapLocation(new Location("lbs"));
        Method setCity = AMapLocation.class.getDeclaredMethod("setCity", String.class);
        setCity.setAccessible(true);
        setCity.invoke(fix, "上海");
        ((RegisterChoseClassActivity) host.current()).onLocationChanged(fix);
        assertEquals("北京", ((TextView) host.current().findViewById(R.id.tv_choose_city)).getText().toString());
        host.click("提交");
        host.until(RegisterActivity.class, 5000);
        assertEquals("实验小学 一年级二班", ((TextView) host.current().findViewById(R.id.tv_register_choice)).getText().toString());
        host.stop();
    }
}
