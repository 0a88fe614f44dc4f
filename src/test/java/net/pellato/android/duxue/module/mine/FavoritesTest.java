/*
 * Seeds three teacher posts and marks each as a favourite of the parent, then opens the favourites
 * list from Me. One entry is opened to its detail screen and back. It is then removed through its
 * row's right-hand control and a confirm, which must leave two favourite rows on the server. The
 * network is then cut through Robolectric's connectivity shadow to check that the list fills
 * offline, and restored afterwards. Last, the clear-all action must leave no favourite rows at
 * all.
 */
package net.pellato.android.duxue.module.mine;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.MyCollectionsListActivity;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.home.circle.ClassCircleDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Me → favourites: a favoured class-circle post is listed, opens, and is removed on the server; "clear all" removes the rest. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    @Test
    public void favourites() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        long uid = host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        for (String post : new String[]{"今天去春游", "明天运动会", "周五开家长会"}) {
            // seedFootprint returns the new post's id, which is passed straight in as the target
            // of a favourite of type footprint.
            host.server.mine.seedFavorite(uid, "footprint", host.server.circle.seedFootprint(klass, teacher, post));
        }
        host.logIn("13800000002", "123456");
        host.current().findViewById(R.id.rl_header).performClick();
        host.until(MineActivity.class, 5000).findViewById(R.id.rl_favorites).performClick();
        host.until(MyCollectionsListActivity.class, 5000);
        host.until(() -> host.texts().contains("今天去春游"), 10000);
        host.clickItem("今天去春游");
        host.until(ClassCircleDetailActivity.class, 5000);
        host.until(() -> host.texts().contains("王老师"), 10000);
        host.current().findViewById(R.id.iv_top_bar_back).performClick();

        View list = host.until(MyCollectionsListActivity.class, 5000).findViewById(R.id.list);
        ((ViewGroup) list).getChildAt(0).findViewById(R.id.item_right).performClick();
        host.click("确定");
        host.until(() -> host.server.records("favorite", "uid", uid).size() == 2 && !host.texts().contains("今天去春游"), 10000);

        // without a network the list is filled from the local cache
        ConnectivityManager connectivity = (ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be put back after the offline check; otherwise the
        // clear-all step would run with no network.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.until(MineActivity.class, 5000).findViewById(R.id.rl_favorites).performClick();
        host.until(MyCollectionsListActivity.class, 5000);
        host.until(() -> host.texts().contains("明天运动会"), 10000);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        host.current().findViewById(R.id.iv_top_bar_delete).performClick();
        host.click("清空全部收藏");
        // Both the server rows and the list text must be empty of the remaining favourites before
        // the wait ends.
        host.until(() -> host.server.records("favorite", "uid", uid).isEmpty() && !host.texts().contains("明天运动会"), 10000);
        host.stop();
    }
}
