/*
 * Runs in the background for one baby, taken from the "baby" extra of the start intent. It listens
 * for BLE advertisements filtered by one service UUID. The scan callback parses temperature,
 * humidity and battery from each record into fields. A Handler tick then restarts the scan every
 * second and passes fresh readings to recordTemperature. At most every five minutes,
 * recordTemperature saves the highest reading of the window to a 24-hour local history, pushes it
 * to BabyRealTimeTemperatureActivity when that screen exists, and posts alerts based on the
 * thresholds set in BabyTemperatureSettingsActivity. It also sends the value to the server. The
 * callback and the tick communicate only through shared fields, and stopScan ends the loop.
 */
package net.pellato.android.duxue.module.baby;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.russula.R;
import com.renvenia.util.NotificationUtil;
import com.orhanobut.logger.Logger;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.BabyTemperatureHistory;
import net.pellato.android.duxue.entity.request.ApiTemperatureSaveRequest;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.entity.response.ApiTemperatureSaveResponse;
import net.pellato.android.duxue.module.main.MainActivity;

public class TemperatureService extends Service {

    /**
     * Both the high and the low alert are posted under this one id.
     */
    private static final int NOTIFICATION_ID = 79865665;
    private static final String logTag = TemperatureService.class.getSimpleName();

    private MyBinder myBinder = new MyBinder();
    private TemperatureService instance;
    private ApiBabyBabiesResponse.Baby baby;
    private int babyId;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothAdapter.LeScanCallback scanCallback;
    /**
     * The scan callback sets this when it parses a packet, and recordTemperature clears it. A tick
     * records only when a packet has arrived since the last record.
     */
    private boolean hasReading = false;
    private float currentTemperature = 0.0f;
    private float currentHumidity = 0.0f;
    private boolean highDevice = false;
    private String batteryText = "----%";
    private String lastRawValue = "0";
    /**
     * The value "0" means no reading has been recorded yet. The first recorded reading replaces
     * it, and later readings are recorded only while the latest raw value equals this stored one.
     */
    private String previousRawValue = "0";
    private long scanIntervalMs = 1 * 1000;//每秒
    private long saveIntervalMs = 5 * 60 * 1000;//每隔5分钟同步数据到服务器一次
    public String extraInfo1 = "";
    public String extraInfo2 = "";
    /**
     * This holds the highest temperature since the last save, and 0 means none yet.
     * recordTemperature resets it after each save.
     */
    private float maxRecordedTemperature = 0;//最近时间段内最高温度
    /**
     * This stays 0 until the first save, so the first recorded reading is saved immediately.
     */
    private long lastSaveTime;


    @Override
    public void onCreate() {
        instance = this;
        Logger.d("onCreate");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.d("onStart()");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry a "baby" extra, because its id keys the local history and the
        // server request.
        baby = (ApiBabyBabiesResponse.Baby) intent.getSerializableExtra("baby");
        babyId = baby.getBabyId();
        Logger.d("ExampleService-onStartCommand" + "flags: " + flags);
        Logger.d("onStartCommand" + "mBabyId: " + babyId);
        initBluetooth();
        startScan();
        super.onStartCommand(intent, flags, startId);
        // A restart after the system kills the service gets this intent again, baby included.
        return Service.START_REDELIVER_INTENT;
    }

    private void initBluetooth() {
        // 检查设备是否支持BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported,
                    Toast.LENGTH_SHORT).show();
        } else {
            bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
            //检查设备是否支持蓝牙，适配器为null时，则设备不支持蓝牙
            if (bluetoothAdapter == null) {
                Toast.makeText(this, R.string.notSupport_Bluetooth, Toast.LENGTH_SHORT)
                        .show();

            } else {
                //如果没有开启蓝牙，则直接开启并提示用户
                if (!bluetoothAdapter.isEnabled()) {
                    // enable() returns before the radio is on, so the startScan() that follows may
                    // still find it off; it then shows its toast and leaves the scan to the ticks
                    // of scanRunnable, which start it once the radio is on.
                    bluetoothAdapter.enable();
                    Toast.makeText(this, R.string.bluetooth_notOpen, Toast.LENGTH_LONG)
                            .show();

                }

                scanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        // The parsing below reads up to index 16, so shorter records are ignored.
                        if (scanRecord != null && scanRecord.length > 16) {

                            // Bytes 9 to 11 are combined into one 24-bit number, with bit 0x40 of
                            // byte 9 masked out, and turned into a decimal string.
                            String rawValue = "" + (((((long) scanRecord[9]) & 0xBF) * 256 + (((long) scanRecord[10]) & 0xFF)) * 256 + (((long) scanRecord[11]) & 0xFF));

                            // The string is left-padded to seven digits. For example, 12345
                            // becomes "0012345".
                            while (rawValue.length() < 7) {
                                rawValue = "0" + rawValue;
                            }

                            // This is updated for every record of sufficient length, even those
                            // not parsed below. The tick compares it with previousRawValue.
                            lastRawValue = rawValue;

                            Log.e(lastRawValue, " str12 === " + extraInfo1 + " str13 === " + extraInfo2);

                            if (scanRecord[8] == (byte) 0xff) {

                                // The same 0x40 bit that was masked out of the raw value sets
                                // highDevice.
                                if ((byte) (scanRecord[9] & 0x40) == (byte) 0x00) {
                                    highDevice = true;

                                    Log.e("------HighDevice-----", "HighDevice");
                                } else {
                                    highDevice = false;
                                }

                                // Temperature comes from bytes 12 and 13 and humidity from bytes
                                // 15 and 16, each read as a signed big-endian value.
                                long temperatureValue = readSignedShort(scanRecord, 12);
                                long humidity = readSignedShort(scanRecord, 15);

                                Log.e("temperatureValue == " + temperatureValue, "humidity == " + humidity);

                                // Byte 7 selects the scale. For example, a raw 3700 gives 37.0
                                // with the divisor 100, and a raw 4736 gives 37.0 with the divisor
                                // 128. Only the divisor-100 branch reports a battery level.
                                if (scanRecord[7] == 6) {
                                    currentTemperature = (float) (temperatureValue / 128.0);
                                    currentHumidity = (float) ((float) humidity / 128.0);
                                    batteryText = ("----%");
                                } else {
                                    currentTemperature = (float) (temperatureValue / 100.0);
                                    currentHumidity = (float) ((float) humidity / 100.0);
                                    double batteryPower = ((double) (scanRecord[14] & 0xFF));
                                    if (batteryPower > 100) batteryPower = 100;
                                    // Byte 14, capped at 100, maps linearly onto a percentage. For
                                    // example, 80 gives (2400 − 1800) / 1200 = 50%, 60 gives 0%,
                                    // and 100 gives 100%.
                                    int batteryPrecent = (int) (((batteryPower / 100.0) * 3000 - 1800) / 1200 * 100.0);
                                    batteryText = (batteryPrecent + "%");
                                }

                                hasReading = true;
                            }
                        }
                    }
                };
            }
        }
    }

    /**
     * 按大端读取两个字节，最高位为符号位
     */
    public long readSignedShort(byte[] scanRecord, int start) {
        // This negates a two's complement value by hand. For example, 0x0E 0x74 gives 3700, 0xFF
        // 0x38 gives −200 and 0xFF 0x00 gives −256. The middle branch covers a zero low byte,
        // where the borrow of the −1 falls on the high byte.
        if ((scanRecord[start] & 0x80) == 0) {
            return (((long) scanRecord[start] & 0x000000FF) * 256
                    + ((long) scanRecord[start + 1] & 0x000000FF));
        } else if ((scanRecord[start + 1] & 0x000000FF) == 0) {
            return -(((long) (~(scanRecord[start] - 1)) & 0x7F) * 256);
        } else {
            return -((((long) ~scanRecord[start]) & 0x7F) * 256
                    + ((long) (~(scanRecord[start + 1] - 1)) & 0x000000FF));
        }
    }

    public void startScan() {
        // 检查设备是否支持BLE
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported,
                    Toast.LENGTH_SHORT).show();

        } else if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(this, R.string.bluetooth_notOpen, Toast.LENGTH_LONG)
                    .show();
            // The tick is scheduled even while Bluetooth is off. Its stop and start calls then
            // retry the scan every second.
            handler.postDelayed(scanRunnable, scanIntervalMs);
        } else {
            UUID[] serviceUuids = new UUID[1];
            serviceUuids[0] = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");

            // Only devices advertising this service UUID reach scanCallback. The tick then keeps
            // the scan cycling.
            bluetoothAdapter.startLeScan(serviceUuids,scanCallback);
            handler.postDelayed(scanRunnable, scanIntervalMs);

        }
    }

    /**
     * 获取温度
     */
    private void recordTemperature() {
        // Clearing this first means the next tick records only after scanCallback has parsed a new
        // packet.
        hasReading = false;

        if (BabyRealTimeTemperatureActivity.getInstance() != null) {
            BabyRealTimeTemperatureActivity.getInstance().setTemperature(formatTemperature(currentTemperature));
        }

        // The window's maximum is what gets saved, so brief drops between saves are not stored.
        if (maxRecordedTemperature == 0 || maxRecordedTemperature < currentTemperature)
            maxRecordedTemperature = currentTemperature;

        // Saves are at least saveIntervalMs apart. For example, readings every second save at the
        // first reading and then about every 300 readings.
        if (lastSaveTime == 0 || System.currentTimeMillis() - lastSaveTime >= saveIntervalMs) {
            lastSaveTime = System.currentTimeMillis();//更新最后保存时间

            ArrayList<BabyTemperatureHistory> histories = CacheUtil.getTemperatureHistories(babyId);

            if (histories != null) {//删除24小时之前的数据
                Iterator<BabyTemperatureHistory> iterator = histories.iterator();

                while (iterator.hasNext()) {
                    int MINUTE = 60 * 1000;
                    int HOUR = 60 * MINUTE;

                    // Entries older than 24 hours relative to this save are dropped, so the cached
                    // history covers one day.
                    if ((lastSaveTime - iterator.next().getTimeStamp()) > 24 * HOUR) {
                        iterator.remove();
                    }
                }
            } else {
                histories = new ArrayList<>();
            }


            //保存数据至本地
            histories.add(0, new BabyTemperatureHistory(lastSaveTime, formatTemperature(maxRecordedTemperature)));
            // The new entry goes in at index 0 after pruning, so the list runs newest first. The
            // value is rounded to one decimal.
            CacheUtil.saveTemperatureHistories(histories, babyId);

            if (BabyRealTimeTemperatureActivity.getInstance() != null) {
                BabyRealTimeTemperatureActivity.getInstance().setTemperatureHistory(histories);
            }

            //发送最大温度通知
            if (PreferencesUtil.getBoolean("max_baby_temperature_is_open", false)) {
                // Thresholds and switches are read fresh at each save, so changes on the settings
                // screen apply from the next save.
                if (maxRecordedTemperature > PreferencesUtil.getFloat("max_baby_temperature", 38.8f)) {
                    // Tapping the notification opens MainActivity with the baby attached and a
                    // type marker, both of which that activity receives as extras.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra("notification_type", "baby_temperature");
                    i.putExtra("baby", baby);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NotificationUtil.postNotification(i, "实时体温", "您宝宝的体温超过了" + PreferencesUtil.getFloat("max_baby_temperature", 38.8f), NOTIFICATION_ID);
                }
            }

            //发送最小温度通知
            if (PreferencesUtil.getBoolean("min_baby_temperature_is_open", false)) {
                // The low alert also compares the window's maximum, so it fires only when even the
                // highest reading of the window was below the low setting.
                if (maxRecordedTemperature < PreferencesUtil.getFloat("min_baby_temperature", 35.5f)) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra("notification_type", "baby_temperature");
                    i.putExtra("baby", baby);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    NotificationUtil.postNotification(i, "实时体温", "您宝宝的体温低于了" + PreferencesUtil.getFloat("min_baby_temperature", 35.5f), NOTIFICATION_ID);
                }
            }

            //同步到服务器
            VolleyUtil.addRequest(new ApiTemperatureSaveRequest(babyId,
                    String.valueOf(maxRecordedTemperature), (int) (lastSaveTime / 1000), new ResponseAdapter<ApiTemperatureSaveResponse>() {

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }), logTag);
            // The value is reset only after the request has captured it as a string, so the next
            // window starts empty.
            maxRecordedTemperature = 0;
        }

        // This is zeroed after each record, so the realtime screen shows 0.0 if the tick records
        // again before scanCallback has parsed a new value.
        currentTemperature = 0;
    }

    private String formatTemperature(float temperature) {
        // new BigDecimal(float) starts from the float's exact binary value, and rounding half-up
        // to one decimal then gives a short string. For example, 37.25f, which is exact in binary,
        // becomes "37.3".
        return new BigDecimal(temperature).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
    }

    Handler handler = new Handler();
    /**
     * The runnable reschedules itself before doing anything else, so the one-second loop continues
     * until stopScan removes it.
     */
    Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            // The scan is stopped and restarted on each tick.
            bluetoothAdapter.stopLeScan(scanCallback);
            handler.postDelayed(this, scanIntervalMs);

            UUID[] serviceUuids = new UUID[1];
            serviceUuids[0] = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");

            bluetoothAdapter.startLeScan(serviceUuids,scanCallback);

            // The first reading records unconditionally and fixes previousRawValue. After that, a
            // tick with a different raw value skips recording and leaves hasReading set.
            if (hasReading) {
                if ("0".equals(previousRawValue)) {
                    previousRawValue = lastRawValue;
                    recordTemperature();
                } else if (previousRawValue.equals(lastRawValue)) {
                    recordTemperature();
                }
            }
        }
    };

    public void stopScan() {

        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(scanCallback);
            handler.removeCallbacks(scanRunnable);
            // removeCallbacksAndMessages(null) clears everything posted to this handler, which
            // includes scanRunnable.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        stopScan();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }


    public class MyBinder extends Binder {
        /**
         * Clients that bind to the service use this to call methods such as stopScan on the
         * running instance.
         */
        TemperatureService getService() {
            return TemperatureService.this;
        }
    }

}
