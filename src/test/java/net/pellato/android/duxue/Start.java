package net.pellato.android.duxue;

import com.renvenia.russula.R;

import net.pellato.android.duxue.module.launch.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program: the local server with a school, a class, a teacher and a parent, the app's
 * settings pointing at it, then the app from its launcher; prints the screen that shows and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long klass = host.server.seedClass(school, "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        System.out.println("server: " + host.server.baseUrl()
                + " (teacher 13800000001 / 123456, parent 13800000002 / 123456)");
        host.launch(SplashActivity.class);
        host.run(5000);
        System.out.println("screen: " + host.describe());
        // a first start shows the guide pages: page through them as a user does
        host.passGuide(R.id.vp_guide);
        host.run(2000);
        System.out.println("screen: " + host.describe());
        host.stop();
    }
}
