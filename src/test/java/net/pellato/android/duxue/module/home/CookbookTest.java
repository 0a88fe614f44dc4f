/*
 * Seeds a school, a class and a parent, plus two menu entries for the school, with week day 2
 * seeded before week day 1. It then opens the weekly menu from the home grid. The list must show
 * both meals with their dishes and put day 1's breakfast above day 2's lunch, whatever the seeding
 * order. Tapping a dish opens a details screen with the meal and its dishes, and that screen's
 * back button returns to the menu.
 */
package net.pellato.android.duxue.module.home;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.CookBookActivity;
import com.renvenia.ui.activity.DetailsCookBookActivity;

import net.pellato.android.duxue.Host;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Home grid → weekly menu: the school's dishes by week day; a dish opens its details. */
@RunWith(RobolectricTestRunner.class)
public class CookbookTest {
    @Test
    public void cookbook() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long klass = host.server.seedClass(school, "一年级一班");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.server.mine.seedCookbook(school, 2, "午餐", "米饭 番茄炒蛋");
        host.server.mine.seedCookbook(school, 1, "早餐", "牛奶 鸡蛋");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("每周食谱"), 10000);
        host.click("每周食谱");
        host.until(CookBookActivity.class, 5000);
        host.until(() -> host.texts().containsAll(Arrays.asList("早餐", "牛奶 鸡蛋", "午餐", "米饭 番茄炒蛋")), 10000);
        // texts() follows the on-screen order, so comparing the indexes checks that the list sorts
        // by week day, which the reversed seeding order would otherwise hide.
        assertTrue(host.texts().indexOf("早餐") < host.texts().indexOf("午餐"));
        host.clickItem("米饭 番茄炒蛋");
        host.until(DetailsCookBookActivity.class, 5000);
        assertTrue(host.texts().containsAll(Arrays.asList("午餐", "米饭 番茄炒蛋")));
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        host.until(CookBookActivity.class, 5000);
        host.stop();
    }
}
