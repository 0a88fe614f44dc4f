/*
 * Follows one child's smart shoe as a parent: the map position, the alerts, a fence drawn at the
 * last place and then deleted, and finally unbinding and binding a shoe. The seeded loci, alert
 * and shoe code are what the screens and server records are later checked against. The test keeps
 * one running session, so each section starts on the screen the previous one ended on. The target
 * helper reads the map camera's centre fresh each time a polling condition calls it.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A parent follows the child's shoe on the map, reads its alerts, draws a fence at its last place and deletes it again, unbinds the shoe and binds another by its code. */
@RunWith(RobolectricTestRunner.class)
public class ShoesTest {
    @Test
    public void trackAlertsAndFences() throws Exception {
        Host host = Host.start();
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long student = host.server.seedStudent(klass, "小明");
        host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        host.server.extras.seedShoe(student, "YD0001");
        // Server times are in seconds; the loci are one hour and ten minutes old, so the school
        // point is the latest.
        long now = System.currentTimeMillis() / 1000;
        host.server.extras.seedLocus(student, "39.9,116.3", "家", now - 3600);
        host.server.extras.seedLocus(student, "39.95,116.35", "实验小学", now - 600);
        // One alert is seeded so the message screen lists a row instead of its empty text.
        host.server.extras.seedShoeAlert(student, "0", "学校围栏");
        host.logIn("13800000002", "123456");
        host.until(() -> host.texts().contains("宝贝安全"), 10000);
        host.click("宝贝安全");
        host.until(IntelligenceShoesActivity.class, 5000);
        // The camera must settle on the newer locus, 39.95,116.35, and not on the older home
        // point.
        host.until(() -> target(host).latitude == 39.95 && target(host).longitude == 116.35, 5000);

        host.current().findViewById(R.id.iv_news).performClick();
        host.until(() -> host.current() instanceof MessageActivity && host.texts().contains("学校围栏"), 5000);
        assertTrue(!host.texts().contains("暂无消息"));
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        host.until(IntelligenceShoesActivity.class, 5000).findViewById(R.id.iv_fence).performClick();
        host.until(FenceActivity.class, 5000).findViewById(R.id.iv_top_bar_right).performClick();
        // The shoe button comes first, because the tap below expects the shoe's marker at the
        // map's centre.
        host.until(AddFenceActivity.class, 5000).findViewById(R.id.iv_shoes).performClick();
        MapView map = (MapView) host.current().findViewById(R.id.map);  // tap the shoe's marker in the middle of the map
        // A down and an up event at the same centre point, 50 ms apart, make one tap; the naming
        // dialog it brings up is then taken as the latest dialog.
        long downTime = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 50, MotionEvent.ACTION_UP, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_range_name)).setText("学校");
        ((RadioButton) dialog.findViewById(R.id.rb_first)).setChecked(true);
        dialog.findViewById(R.id.iv_ok).performClick();
        host.until(() -> host.current() instanceof FenceActivity && host.texts().contains("学校"), 5000);
        // The stored fence takes the shoe's last place, in the same "lat,lng" form as it was
        // seeded.
        assertEquals("39.95,116.35", host.server.records("range").get(0).get("coor"));

        // Deletion asks for confirmation first; both the server record and the list row must be
        // gone afterwards.
        host.current().findViewById(R.id.delete).performClick();
        host.run(300);
        host.click("确定");
        host.until(() -> host.server.records("range").isEmpty() && !host.texts().contains("学校"), 5000);

        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        host.until(IntelligenceShoesActivity.class, 5000).findViewById(R.id.tv_top_bar_right).performClick();
        host.until(() -> host.current() instanceof ShoesManagerActivity && host.texts().contains("YD0001"), 5000);
        host.current().findViewById(R.id.tv_unbind).performClick();
        host.run(300);
        // The confirmation names the shoe's code, so the exact text checks that the bound shoe is
        // the one offered.
        assertTrue(host.texts().contains("确定要解绑“智能鞋”（编号 YD0001）吗？"));
        host.click("确定");
        host.until(() -> host.server.records("shoe").isEmpty() && !host.texts().contains("YD0001"), 5000);

        host.current().findViewById(R.id.img_addshoes).performClick();
        // The code is handed to the scan screen as already read text; binding returns to the
        // manager, which must list it.
        host.until(QRCodeActivity.class, 5000).handleScanText("YD0002");  // the code the camera read on the new shoe
        host.until(() -> host.current() instanceof ShoesManagerActivity && host.texts().contains("YD0002"), 10000);
        host.stop();
    }

    /**
     * Looks up the current activity's map on every call, since the polling condition runs it
     * repeatedly while the camera moves.
     */
    private static LatLng target(Host host) {
        return ((MapView) host.current().findViewById(R.id.map)).getMap().getCameraPosition().target;
    }
}
