/*
 * Turns on the shadow Bluetooth LE feature, starts the app's services and logs in. It binds the
 * thermometer, sets and enables a 36.5 high alarm, and feeds scan records straight into the app's
 * registered LE scan callback. Each reading is checked as a history row and as a server
 * temperature row keyed by the baby id, and the first reading also as a notification. The second
 * reading counts as new only because the service's private lastSaveTime is pushed back by
 * reflection.
 */
package net.pellato.android.duxue.module.baby;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.renvenia.russula.R;

import net.pellato.android.duxue.Host;
import net.pellato.android.duxue.module.main.MainActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Baby tab → real-time temperature: bind the thermometer, set a high alarm at 36.5℃, and the thermometer
 * (Robolectric's Bluetooth LE shadow) advertises 37.0℃: the reading shows in the history, goes to the server
 * and raises the alarm; five minutes on, a 36.2℃ reading is stored as the new period's own value. A low alarm
 * at 36.0℃ then keeps the high one from being picked under it.
 */
@RunWith(RobolectricTestRunner.class)
public class TemperatureTest {
    @Test
    public void bindAlarmAndReading() throws Exception {
        Host host = Host.start();
        Context app = RuntimeEnvironment.getApplication();
        // The feature is set before the services start and before login, so it is already in place
        // when the app runs.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        long klass = host.server.seedClass(host.server.seedSchool("实验小学", "北京", 110000), "一年级一班");
        long student = host.server.seedStudent(klass, "小明");
        host.server.seedParent(student, "13800000002", "123456", "李华", "爸爸");
        // The services are started before login, because the service read later through
        // host.service has to be running by then.
        host.startServices();
        host.logIn("13800000002", "123456");
        MainActivity.tabHost.setCurrentTab(3);
        host.until(() -> host.current().findViewById(R.id.rl_real_time_temperature) != null && host.current().findViewById(R.id.rl_real_time_temperature).isShown(), 10000);
        host.current().findViewById(R.id.rl_real_time_temperature).performClick();
        host.until(BindTemperatureActivity.class, 5000).findViewById(R.id.tv_bind_temperature).performClick();
        host.until(BabyRealTimeTemperatureActivity.class, 5000).findViewById(R.id.tv_top_bar_right).performClick();

        host.until(BabyTemperatureSettingsActivity.class, 5000).findViewById(R.id.tv_max_temperature).performClick();
        host.run(300);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_1)).setValue(36);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_2)).setValue(5);
        host.click("确定");
        host.run(300);
        // sc_max is the high alarm's switch, tapped after its value has been set.
        host.current().findViewById(R.id.sc_max).performClick();
        assertEquals("36.5℃", ((android.widget.TextView) host.current().findViewById(R.id.tv_max_temperature)).getText().toString());
        host.current().findViewById(R.id.iv_top_bar_back).performClick();
        host.until(BabyRealTimeTemperatureActivity.class, 5000);

        // the thermometer's advertisement: 0xFF marker at 8, 37.00 (3700) at 12-13, full battery at 14
        byte[] record = new byte[20];
        record[8] = (byte) 0xFF;
        record[12] = 0x0E;
        record[13] = 0x74;
        record[14] = 100;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The record is delivered only once the app has registered a scan callback, which is why
        // this waits.
        host.until(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000);
        // A fixed address and an rssi of -50 go to the first registered callback, the way a scan
        // result would.
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -50, record);
        host.until(() -> ((ListView) host.current().findViewById(R.id.lv)).getCount() == 1, 5000);
        assertTrue(host.texts().contains("37.0℃"));
        // The wait accepts any temperature row, and the assertion then narrows to the baby's.
        host.until(() -> !host.server.records("temperature").isEmpty(), 5000);
        assertEquals("37.0", host.server.records("temperature", "student_id", host.server.babies.babyOf(student)).get(0).get("temperature"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's text carries the threshold, since 37.0 is above the 36.5 set
        // earlier.
        assertTrue(shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text").contains("超过了36.5"));

        // five minutes on (the service's last save moved back), 36.20 (3620): a new period stores its own highest reading
        Field lastSave = TemperatureService.class.getDeclaredField("lastSaveTime");
        lastSave.setAccessible(true);
        TemperatureService service = host.service(TemperatureService.class);
        // 5 * 60 * 1000 = 300000 ms, so the next reading falls outside the last save's period
        // without the test waiting five minutes.
        lastSave.setLong(service, lastSave.getLong(service) - 5 * 60 * 1000);
        // Only byte 13 changes; the marker, byte 12 and the battery byte stay as before.
        record[13] = 0x24;
        shadowOf(adapter).getLeScanCallbacks().iterator().next().onLeScan(adapter.getRemoteDevice("00:11:22:33:44:55"), -50, record);
        host.until(() -> ((ListView) host.current().findViewById(R.id.lv)).getCount() == 2, 5000);
        assertTrue(host.texts().containsAll(Arrays.asList("36.2℃", "37.0℃")));
        host.until(() -> host.server.records("temperature").size() == 2, 5000);
        // get(1) is the second stored row, the 36.2 reading, while get(0) still holds 37.0.
        assertEquals("36.2", host.server.records("temperature", "student_id", host.server.babies.babyOf(student)).get(1).get("temperature"));

        // a low alarm at 36.0; then a finger drags the high alarm's (36.5) integer wheel a row (a third of its height,
        // after the touch slop) down: the wheel ends at the low alarm's 36 and wraps round to 42, which allows only 42.0
        host.current().findViewById(R.id.tv_top_bar_right).performClick();
        host.until(BabyTemperatureSettingsActivity.class, 5000).findViewById(R.id.tv_min_temperature).performClick();
        host.run(300);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_1)).setValue(36);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_2)).setValue(0);
        host.click("确定");
        host.run(300);
        host.current().findViewById(R.id.tv_max_temperature).performClick();
        host.run(300);
        NumberPicker wheel = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.np_1);
        long t = android.os.SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        // Every event shares the downTime t; the first 20 px move only uses up the slop, and the
        // second move is the one that turns the wheel.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + 20, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, x, y + 20 + wheel.getHeight() / 3f, 0));
        // The up comes 800 ms after the last move and at the same point, so the release adds no
        // further travel.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y + 20 + wheel.getHeight() / 3f, 0));
        host.click("确定");
        host.run(300);
        assertEquals("36.0℃", ((android.widget.TextView) host.current().findViewById(R.id.tv_min_temperature)).getText().toString());
        // The drag left the low alarm untouched; only the high value moved.
        assertEquals("42.0℃", ((android.widget.TextView) host.current().findViewById(R.id.tv_max_temperature)).getText().toString());
        host.stop();
    }
}
