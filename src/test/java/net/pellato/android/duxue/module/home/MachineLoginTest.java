/*
 * Seeds a school with a class and a parent, plus a machine for the school whose seeding returns
 * the QR text. After login the parent opens the scanner from the home QR icon, and the test hands
 * the text straight to handleScanText, bypassing the camera. Confirming on the machine login
 * screen returns to the main screen, and the server's machine session must record the parent's uid
 * as signed_uid.
 */
package net.pellato.android.duxue.module.home;

import static org.junit.Assert.assertEquals;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;
import net.pellato.android.duxue.module.home.mechine.MachineLoginActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A parent scans the QR code a school machine shows and confirms: the machine's session is signed in as the parent. */
@RunWith(RobolectricTestRunner.class)
public class MachineLoginTest {
    @Test
    public void scanAndConfirm() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long klass = host.server.seedClass(school, "一年级一班");
        long parent = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        String qr = host.server.homeExtra.seedMachine(school);
        host.logIn("13800000002", "123456");
        // The home gets 1000 of run time before its QR icon is looked up and clicked.
        host.run(1000);
        host.current().findViewById(R.id.iv_qr_code).performClick();
        QRCodeActivity scanner = host.until(QRCodeActivity.class, 5000);
        scanner.handleScanText(qr);
        host.until(MachineLoginActivity.class, 10000);
        host.current().findViewById(R.id.tv_login).performClick();
        host.until(MainActivity.class, 10000);
        // signed_uid must come back as a Long, and it is unboxed so that assertEquals compares two
        // long values.
        assertEquals(parent, (long) (Long) host.server.records("machine_session").get(0).get("signed_uid"));
        host.stop();
    }
}
