/*
 * Adds a second guardian to a seeded student's baby through the SMS-code flow: after login it
 * walks from the fourth tab to My babies, the baby's relatives list and the add screen, sets the
 * relation, asks for a code for a new phone, and submits first a wrong code, then the one the
 * server issued. The server's code store and baby_parent records are read directly, both to choose
 * the codes and to check that only the right code adds the link.
 */
package net.pellato.android.duxue.module.baby;

import android.widget.EditText;
import android.widget.ListView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.baby.AddBabyManagerActivity;
import net.pellato.android.duxue.module.mine.baby.MyBabiesActivity;
import net.pellato.android.duxue.module.mine.baby.MyBabyRelationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/** Relatives → "+": a new guardian by phone and the SMS code sent to it; a wrong code first. */
@RunWith(RobolectricTestRunner.class)
public class AddGuardianTest {
    @Test
    public void addWithCode() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long student = host.server.seedStudent(klass, "小明");
        host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        MainActivity.tabHost.setCurrentTab(3);
        host.until(() -> host.current().findViewById(R.id.tv_top_bar_right) != null && host.current().findViewById(R.id.tv_top_bar_right).isShown(), 10000);
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(() -> host.current() instanceof MyBabiesActivity && host.texts().contains("小明"), 10000);
        ((ListView) host.current().findViewById(R.id.lv)).getChildAt(0).findViewById(R.id.ll_relation).performClick();
        host.until(() -> host.current() instanceof MyBabyRelationActivity && host.texts().contains("13800000002"), 10000);
        host.current().findViewById(R.id.iv_top_bar_more).performClick();
        host.until(AddBabyManagerActivity.class, 5000).findViewById(R.id.ll_choose_relation).performClick();
        host.run(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_other)).setText("妈妈");
        host.click("确定");
        host.type(R.id.et_phone_number, "13900000009");
        host.current().findViewById(R.id.tv_send_code).performClick();
        // Sending the code is asynchronous, so the test waits until the server has recorded a code
        // for this phone.
        host.until(() -> host.server.babies.lastCode("13900000009") != null, 5000);
        // Picks whichever of 000000 and 111111 differs from the issued code, so the first try is
        // always wrong.
        host.type(R.id.et_check_code, "000000".equals(host.server.babies.lastCode("13900000009")) ? "111111" : "000000");
        host.current().findViewById(R.id.tv_submit).performClick();
        host.run(1500);
        // After the wrong code, only the seeded parent is linked to the baby.
        assertEquals(1, host.server.records("baby_parent", "baby_id", host.server.babies.babyOf(student)).size());

        host.type(R.id.et_check_code, host.server.babies.lastCode("13900000009"));
        host.current().findViewById(R.id.tv_submit).performClick();
        host.until(() -> host.current() instanceof MyBabyRelationActivity && host.texts().contains("13900000009"), 10000);
        // Index 1 is taken to be the new link, coming after the seeded parent's record.
        assertEquals("妈妈", host.server.records("baby_parent", "baby_id", host.server.babies.babyOf(student)).get(1).get("relative_name"));
        host.stop();
    }
}
