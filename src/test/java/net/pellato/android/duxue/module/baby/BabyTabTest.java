package net.pellato.android.duxue.module.baby;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.home.circle.ClassCircleActivity;
import net.pellato.android.duxue.module.home.circle.FailedCircleActivity;
import net.pellato.android.duxue.module.home.circle.PostClassCircleActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Baby tab: the parent's baby in the header, only the posts tagged with it, a like and its removal; a post
 * written there is kept pending in the class circle until it is sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyTabTest {
    @Test
    public void feedAndLikes() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long student = host.server.seedStudent(klass, "小明");
        long parent = host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        long post = host.server.babies.seedSituation(klass, parent, "今天学会了跳绳", host.server.babies.babyOf(student));
        host.server.circle.seedFootprint(klass, parent, "别的动态");
        // a second baby of the parent, in another school's class, with a full page of posts
        long other = host.server.seedClass(host.server.seedSchool("第二小学", "北京", 110000), "二年级一班");
        long secondBaby = host.server.babies.babyOf(host.server.seedStudent(other, "小红"));
        host.server.babies.seedGuardian(secondBaby, "13800000002", "123456", "李华", "爸爸");
        for (int i = 1; i <= 10; i++) {
            host.server.babies.seedSituation(other, parent, "小红的动态" + i, secondBaby);
        }
        host.logIn("13800000002", "123456");

        MainActivity.tabHost.setCurrentTab(3); // what a tap on the tab does
        host.until(() -> host.current().findViewById(R.id.lv_situations) != null
                && ((ListView) host.current().findViewById(R.id.lv_situations)).getCount() > 0, 10000);
        ListView feed = (ListView) host.current().findViewById(R.id.lv_situations);
        assertEquals(1, feed.getCount());
        assertEquals("今天学会了跳绳", ((TextView) feed.getChildAt(0).findViewById(R.id.tv_detail)).getText().toString());
        assertTrue(host.texts().contains("小明"));

        feed.getChildAt(0).findViewById(R.id.ll_praise).performClick();
        host.until(() -> "1".contentEquals(((TextView) feed.getChildAt(0).findViewById(R.id.tv_praise)).getText()), 5000);
        assertEquals(1, host.server.records("circle_praise", "relate_id", post).size());
        feed.getChildAt(0).findViewById(R.id.ll_praise).performClick();
        host.until(() -> host.server.records("circle_praise", "relate_id", post).isEmpty(), 5000);

        // choosing the other baby (a full page) and then this one again shows this baby's posts only
        host.until(() -> host.texts().contains("小明"), 5000);
        ((ViewGroup) ((ViewGroup) host.current().findViewById(R.id.lv_headers)).getChildAt(0)).getChildAt(1).performClick();
        host.until(() -> feed.getCount() == 10 && host.texts().contains("小红"), 10000);
        ((ViewGroup) ((ViewGroup) host.current().findViewById(R.id.lv_headers)).getChildAt(0)).getChildAt(0).performClick();
        host.run(2000);
        assertEquals(1, feed.getCount());
        assertEquals("今天学会了跳绳", ((TextView) feed.getChildAt(0).findViewById(R.id.tv_detail)).getText().toString());

        // a post written from the tab stays pending; the class circle keeps it, and a resend there uploads it
        host.current().findViewById(R.id.tv_issue_status).performClick();
        host.until(PostClassCircleActivity.class, 5000);
        host.type(R.id.et_content, "小明会系鞋带了");
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(MainActivity.class, 5000);
        MainActivity.tabHost.setCurrentTab(0);
        host.run(500);
        host.current().findViewById(R.id.ll_class_circle_more).performClick();
        host.until(ClassCircleActivity.class, 5000);
        host.until(() -> host.texts().contains("有发送失败的内容"), 10000);
        assertEquals(2, host.server.records("footprint", "class_id", klass).size());
        ((View) host.viewWithText("有发送失败的内容").getParent()).performClick();
        host.until(FailedCircleActivity.class, 5000);
        host.until(() -> host.texts().contains("小明会系鞋带了"), 5000);
        host.current().findViewById(R.id.tv_resend).performClick();
        host.click("确定");
        host.until(() -> host.server.records("footprint", "detail", "小明会系鞋带了").size() == 1, 10000);
        host.stop();
    }
}
