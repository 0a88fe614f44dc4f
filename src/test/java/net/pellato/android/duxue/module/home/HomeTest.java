/*
 * Seeds a school with an advert and a school page, and a class with a notice, a post and two album
 * photos, then signs in as a parent and checks the home in three stages. First come the page
 * content, the banner count and the album thumbnails. Next a command message is delivered through
 * the chat client; it must raise the home tab's number by one and, after a pull to refresh, badge
 * the school news module. Last a module is dragged in the grid, and the new order must survive a
 * refresh. The cells helper reads the first six grid titles in adapter order.
 */
package net.pellato.android.duxue.module.home;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The class home shows the school's banner and tip, its modules, the class's latest notice, post and
 * album photos; a school-news push badges the home tab, and after a pull to refresh that module; a
 * module dragged from the first cell to the sixth keeps the order the grid shows after the next reload.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void classHome() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long klass = host.server.seedClass(school, "一年级一班");
        long teacher = host.server.seedTeacher(klass, "13800000001", "123456", "王老师");
        host.server.seedParent(host.server.seedStudent(klass, "小明"), "13800000002", "123456", "李华", "爸爸");
        host.server.homeExtra.seedAdvert(school, host.server.baseUrl() + "files/banner.png", host.server.baseUrl() + "api/help/jiabanji.shtml");
        host.server.homeExtra.seedSchoolPage(school, "明天上午九点开家长会", "百年老校");
        host.server.classwork.seedNotice(klass, teacher, "春游通知", "周五春游", false);
        host.server.circle.seedFootprint(klass, teacher, "今天的手工课");
        host.server.homeExtra.seedAlbumPhoto(klass, teacher, host.server.baseUrl() + "files/1.png");
        host.server.homeExtra.seedAlbumPhoto(klass, teacher, host.server.baseUrl() + "files/2.png");
        MainActivity main = host.logIn("13800000002", "123456");
        host.until(() -> host.texts().containsAll(Arrays.asList("明天上午九点开家长会", "春游通知", "王老师", "今天的手工课")), 10000);
        // With the one advert seeded, the banner pager's adapter must report 3 pages.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp_banner)).getAdapter().getCount());
        // Two album photos are seeded, so the second thumbnail slot is visible and the third is
        // INVISIBLE, which keeps its layout space without drawing it.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_2).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_3).getVisibility());

        // The push is delivered only after the chat client reports it is connected, and then 500
        // more of run time pass before the badge baseline is read.
        host.until(() -> EMChatManager.getInstance().isConnected(), 10000);
        host.run(500);
        // classPoint holds a count. The push must raise it by one from whatever the login left
        // there, not from zero.
        int before = Integer.parseInt(main.classPoint.getText().toString());
        EMMessage push = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
        push.setFrom("1");
        push.addBody(new CmdMessageBody("学校发布了新闻"));
        // The push is a CMD message from sender 1 whose body attribute holds JSON with id 7 and
        // type school_news. The badge checks that follow rely on that type.
        push.setAttribute("body", "{\"id\":7,\"type\":\"school_news\"}");
        EMChatManager.getInstance().deliverMessage(push);
        host.run(500);
        assertEquals(View.VISIBLE, main.classPoint.getVisibility());
        assertEquals(String.valueOf(before + 1), main.classPoint.getText().toString());
        host.pullToRefresh(R.id.swipe_container);
        // After the refresh, the badge beside the school news title must be shown and the text 1
        // must appear, for the single push delivered.
        host.until(() -> ((View) host.viewWithText("校园新闻").getParent()).findViewById(R.id.tv_badge).isShown()
                && host.texts().contains("1"), 5000);

        host.run(500);
        assertEquals("班级通知", cells(main).get(0));
        // Dragging adapter position 0 onto 5 moves the class notice to the sixth cell and shifts
        // the five modules after it up by one, which gives the expected list below.
        host.drag(R.id.rw_home, 0, 5);
        host.run(500);
        List<String> shown = cells(main);
        assertEquals(Arrays.asList("家庭作业", "请假", "班级圈", "班级相册", "成长档案", "班级通知"), shown);
        // After a refresh and 2000 of run time the titles must equal the dragged order, so the
        // order holds across a reload.
        host.pullToRefresh(R.id.swipe_container);
        host.run(2000);
        assertEquals(shown, cells(main));
        host.stop();
    }

    /** The titles of the first six cells, as the grid shows them. */
    private static List<String> cells(MainActivity main) {
        // findViewHolderForAdapterPosition returns null for a position with no bound view, so the
        // helper needs all six cells laid out before it reads each tv_title.
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rw_home);
        List<String> titles = new ArrayList<>();
        for (int position = 0; position < 6; position++) {
            titles.add(((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }
}
