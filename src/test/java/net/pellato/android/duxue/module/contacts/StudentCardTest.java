/*
 * Seeds a class with one student and two parents, signs in as the teacher and opens the student's
 * card from the class contact list. On the card it renames the student through the name field and
 * the keyboard's done action, then opens the growth file and the health record and backs out of
 * each to the card. Last it deletes one parent, checks that the server drops that membership while
 * the list keeps the other parent, and sends a message, expecting the card to be gone once the
 * chat opens.
 */
package net.pellato.android.duxue.module.contacts;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.chat.ChatActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.growthfile.GrowthFileActivity;
import net.pellato.android.duxue.module.mine.healthrecord.HealthRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A teacher opens a student's card from the class contacts: renames the student, opens the growth file and health record, removes a parent and writes to the other. */
@RunWith(RobolectricTestRunner.class)
public class StudentCardTest {
    @Test
    public void editOpenRemoveAndChat() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long ming = host.server.seedStudent(klass, "小明");
        host.server.seedParent(ming, "13800000002", "123456", "李华", "爸爸");
        long mother = host.server.seedParent(ming, "13800000004", "123456", "韩梅", "妈妈");
        host.logIn("13800000001", "123456");
        MainActivity.selectTab(2);
        host.until(() -> host.texts().contains("实验小学"), 10000);
        host.click("一年级一班");
        host.until(ClassContactsActivity.class, 5000);
        host.until(() -> host.texts().contains("小明"), 10000);
        host.clickItem("小明");
        host.until(StudentMessageActivity.class, 5000);
        // The label for a parent joins the student's name and the relation, so one parent must
        // appear as the student's name followed by the father relation.
        host.until(() -> host.texts().containsAll(java.util.List.of("李华", "小明爸爸", "韩梅")), 10000);

        // The icon at the top right makes the name editable. Robolectric has no soft keyboard, so
        // the done action is fired on the field directly, as pressing the key would do.
        host.current().findViewById(R.id.iv_right).performClick();
        host.type(R.id.et_name, "王小明");
        ((TextView) host.current().findViewById(R.id.et_name)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The wait reads the student_name column on the server, so it passes only once the rename
        // has been saved there and not merely shown in the view.
        host.until(() -> "王小明".equals(host.server.record("student", ming).get("student_name")), 10000);
        host.until(() -> host.texts().contains("成长档案"), 5000);

        host.click("成长档案");
        host.until(GrowthFileActivity.class, 5000);
        // Both archive screens are opened from the same card, and backing out of each must land on
        // StudentMessageActivity again.
        host.current().onBackPressed();
        host.until(StudentMessageActivity.class, 5000);
        host.click("健康档案");
        host.until(HealthRecordActivity.class, 5000);
        host.current().onBackPressed();
        host.until(StudentMessageActivity.class, 5000);

        // As with the student rows in class management, the delete control is found by climbing
        // from the parent's name until an ancestor contains R.id.delete.
        View row = host.viewWithText("韩梅");
        while (row.findViewById(R.id.delete) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.delete).performClick();
        host.click("确定");
        // Only the removed parent's member rows must be gone; the next wait checks that the other
        // parent is still listed.
        host.until(() -> host.server.records("member", "uid", mother).isEmpty(), 10000);
        host.until(() -> host.texts().contains("李华") && !host.texts().contains("韩梅"), 10000);
        host.click("发消息");
        host.until(ChatActivity.class, 5000);
        // Opening the chat must finish the card, leaving zero StudentMessageActivity instances.
        assertEquals(0, host.count(StudentMessageActivity.class));
        host.stop();
    }
}
