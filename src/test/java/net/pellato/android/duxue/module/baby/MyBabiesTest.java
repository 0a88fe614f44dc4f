/*
 * Links one account to two babies in the same class and opens my babies from the baby tab. It
 * deletes the first row and checks that the adapter and the server each keep one link.
 */
package net.pellato.android.duxue.module.baby;

import android.widget.ListView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.baby.MyBabiesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Baby tab → my babies: both of the parent's babies are listed; deleting one leaves the other, here and on the server. */
@RunWith(RobolectricTestRunner.class)
public class MyBabiesTest {
    @Test
    public void listAndDelete() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long parent = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        // The same phone with a null password and name links the existing account to 小红 as well,
        // which is why a single uid is left with one baby_parent row after a deletion.
        host.server.seedParent(host.server.seedStudent(klass, "小红"), "13800000002", null, null, "爸爸");
        host.logIn("13800000002", "123456");
        MainActivity.tabHost.setCurrentTab(3);
        host.until(() -> host.current().findViewById(R.id.tv_top_bar_right) != null && host.current().findViewById(R.id.tv_top_bar_right).isShown(), 10000);
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        // The wait is on 小红 and then 小明 is asserted, so both rows must be present.
        host.until(() -> host.current() instanceof MyBabiesActivity && host.texts().contains("小红"), 10000);
        assertTrue(host.texts().contains("小明"));

        ListView list = (ListView) host.current().findViewById(R.id.lv);
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        host.run(300);
        host.click("确定");
        host.until(() -> list.getCount() == 1, 5000);
        // Only 小红 is left, so row 0 was 小明; the item's toString gives the baby's name.
        assertEquals("小红", list.getAdapter().getItem(0).toString());
        assertEquals(1, host.server.records("baby_parent", "uid", parent).size());
        host.stop();
    }
}
