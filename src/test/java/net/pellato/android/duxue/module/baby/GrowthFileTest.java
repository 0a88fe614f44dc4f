/*
 * Logs a parent in and opens the growth file from the home grid. It fills in a title, content, one
 * album photo and the second of two seeded categories, then saves. It checks the server row's
 * detail, type_id and attachment count, then opens the manage list and deletes the entry through a
 * long press. Server rows are waited on because saving runs in the background.
 */
package net.pellato.android.duxue.module.baby;

import android.view.View;
import android.widget.ListView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.mine.growthfile.AddGrowthFileActivity;
import net.pellato.android.duxue.module.mine.growthfile.GrowthFileActivity;
import net.pellato.android.duxue.module.mine.growthfile.ManageGrowthFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** Home grid → growth file: a parent writes an entry in a category with a photo for the child (uploaded in the background), sees it listed, then deletes it under "manage". */
@RunWith(RobolectricTestRunner.class)
public class GrowthFileTest {
    @Test
    public void addAndDelete() throws Exception {
        Host host = Host.start();
        long school = host.server.seedSchool("实验小学", "北京", 110000);
        long klass = host.server.seedClass(school, "一年级一班");
        long student = host.server.seedStudent(klass, "小明");
        // Two categories are seeded so that picking the second proves the chosen one, not a
        // default, is stored.
        host.server.babies.seedFootprintType(school, "兴趣特长");
        long stage = host.server.babies.seedFootprintType(school, "舞台表演");
        host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("成长档案"), 10000);
        host.click("成长档案");
        host.until(GrowthFileActivity.class, 5000);
        host.run(1000);
        host.current().findViewById(R.id.ll_add).performClick();
        host.until(AddGrowthFileActivity.class, 5000);
        host.type(R.id.et_title, "第一次上台表演");
        host.type(R.id.et_content, "唱了一首歌");
        android.widget.GridView grid = (android.widget.GridView) host.current().findViewById(R.id.gv_pictures);
        // Before a photo is added, position 0 is the only cell, and its click opens the chooser
        // that offers 从相册选择.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        host.run(500);
        host.clickItem("从相册选择");
        host.pickPhotos(40, 30);
        // The count of two is the picked photo plus the cell tapped at position 0.
        host.until(() -> host.current() instanceof AddGrowthFileActivity && grid.getAdapter().getCount() == 2, 5000);
        host.current().findViewById(R.id.tv_classify).performClick();
        host.run(300);
        host.clickItem("舞台表演");
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        // The stored row is awaited before the list, as the upload runs in the background.
        host.until(() -> !host.server.records("student_footprint", "student_id", student).isEmpty(), 10000);
        host.until(() -> host.current() instanceof GrowthFileActivity && host.texts().contains("第一次上台表演"), 10000);
        assertEquals("唱了一首歌", host.server.records("student_footprint", "student_id", student).get(0).get("detail"));
        // stage holds the id returned for 舞台表演, so a match shows that the picked category was
        // sent.
        assertEquals(stage, host.server.records("student_footprint", "student_id", student).get(0).get("type_id"));
        assertEquals(1, ((List<?>) host.server.records("student_footprint", "student_id", student).get(0).get("attachs")).size());

        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        // This until returns the activity that met the condition, which is how the list view is
        // reached.
        ListView list = (ListView) host.until(() -> host.current() instanceof ManageGrowthFileActivity
                && ((ListView) host.current().findViewById(R.id.ptrlv_growth_file)).getAdapter().getCount() > 0, 10000).findViewById(R.id.ptrlv_growth_file);
        // The list has header rows, so the first entry sits at index getHeaderViewsCount(), e.g. 1
        // with one header.
        View row = list.getChildAt(list.getHeaderViewsCount());
        // The long-click listener is called directly with that index, which opens the menu holding
        // 删除.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getHeaderViewsCount(), 0);
        host.run(300);
        host.click("删除");
        host.run(300);
        host.click("确定");
        host.until(() -> host.server.records("student_footprint", "student_id", student).isEmpty(), 5000);
        host.stop();
    }
}
