/*
 * Manages up to three overlay windows through static state: a small floating view, the large
 * prompt view and a launcher view. Each view lives in a static field next to its LayoutParams, and
 * all of them are added and removed through one cached WindowManager. Each create or show call
 * does nothing while its field is non-null, and each remove call nulls it, so the field doubles as
 * the "is shown" flag that hasFloatWindow reads. The LayoutParams are built once and kept across
 * remove and show, so changes made to them persist. showSmallWindow must run before isOverRocket,
 * which relies on the appContext and smallParams it sets. getMemoryPercent combines /proc/meminfo
 * with ActivityManager to produce the small view's percent text.
 */
package com.renvenia.floatwindow;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;

public class MyWindowManager {

    /**
     * 悬浮框小窗口
     */
    private static FloatWindowSmallView smallView;
    /**
     * Set by createBigWindow and cleared by removeBigWindow; hasFloatWindow treats non-null as
     * shown.
     */
    private static FloatWindowBigView bigView;

    /**
     * Follows the same pattern, managed by createRocketLauncher and removeRocketLauncher;
     * updateRocketLauncher skips all work while it is null.
     */
    private static RocketLauncher rocketLauncher;

    /**
     * 小悬浮窗的参数
     */
    private static LayoutParams smallParams;
    /**
     * Built on the first createBigWindow and never reset, so the centered position always comes
     * from the screen size at that first call.
     */
    private static LayoutParams bigParams;

    /**
     * Built by whichever of createRocketLauncher or isOverRocket runs first; both compute the same
     * bottom-centered position.
     */
    private static LayoutParams rocketParams;

    /**
     * 用于控制在屏幕上添加或移除悬浮窗
     */
    private static WindowManager windowManager;

    /**
     * 用于获取手机可用内存
     */
    private static ActivityManager activityManager;
    /**
     * Saved by showSmallWindow for isOverRocket, which takes no context argument.
     */
    private static Context appContext;
    private static Context activityContext;

    /**
     * Screen density factor, set in showSmallWindow and used to turn dp offsets into pixels.
     */
    private static float density;

    /**
     * Positions are relative to the top-left corner. With density 2 on a 1080-pixel-wide screen, x
     * is 1080 - 30 = 1050 and y is 100, near the right edge and 50 dp from the top.
     */
    public static void showSmallWindow(Context context) {
        appContext = context;
        density = Common.getInstance().getScreenDensity();
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        if (smallView == null) {
            smallView = new FloatWindowSmallView(context);
            if (smallParams == null) {
                smallParams = new LayoutParams();
                // TYPE_SYSTEM_ALERT draws above other apps and needs the system alert window
                // permission.
                smallParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
                smallParams.format = PixelFormat.RGBA_8888;
                // NOT_TOUCH_MODAL lets touches outside the small view reach the windows behind it,
                // and NOT_FOCUSABLE leaves key input with the app underneath.
                smallParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | LayoutParams.FLAG_NOT_FOCUSABLE;
                smallParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallParams.width = FloatWindowSmallView.smallWindowWidth;
                smallParams.height = FloatWindowSmallView.smallWindowHeight;
                smallParams.x = (int) (screenWidth - 15 * density);
                smallParams.y = (int) (50 * density);
            }
            // The view gets the same params instance that is added here, and isOverRocket later
            // reads smallParams, so any position written into this shared object is what the
            // overlap test sees.
            smallView.setParams(smallParams);
            windowManager.addView(smallView, smallParams);
        }
    }

    /**
     * 将小悬浮窗从屏幕上移除。
     *
     * @param context 必须为应用程序的Context.
     */
    public static void removeSmallWindow(Context context) {
        // Clearing the field after removal lets the next showSmallWindow create a fresh view.
        if (smallView != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(smallView);
            smallView = null;
        }
    }

    /**
     * 创建一个大悬浮窗。位置为屏幕正中央。
     *
     * @param context 必须为应用程序的Context.
     */
    public static void createBigWindow(Context context) {
        LogUtil.error(MyWindowManager.class.getSimpleName(), "createBigWindow");
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (bigView == null) {
            // The view must be constructed before the params, because its constructor fills
            // bigWindowWidth and bigWindowHeight, which the lines below read.
            bigView = new FloatWindowBigView(context);
            if (bigParams == null) {
                bigParams = new LayoutParams();
                // Centering example: on a 1080x1920 screen with a 600x400 window, x = 540 - 300 =
                // 240 and y = 960 - 200 = 760.
                bigParams.x = screenWidth / 2 - FloatWindowBigView.bigWindowWidth / 2;
                bigParams.y = screenHeight / 2 - FloatWindowBigView.bigWindowHeight / 2;
                // No flags are set, unlike on the small window, so this window takes focus and is
                // touch-modal.
                bigParams.type = LayoutParams.TYPE_PHONE;
                bigParams.format = PixelFormat.RGBA_8888;
                bigParams.gravity = Gravity.LEFT | Gravity.TOP;
                bigParams.width = FloatWindowBigView.bigWindowWidth;
                bigParams.height = FloatWindowBigView.bigWindowHeight;
            }
            windowManager.addView(bigView, bigParams);
        }
    }

    /**
     * 将大悬浮窗从屏幕上移除。
     *
     * @param context 必须为应用程序的Context.
     */
    public static void removeBigWindow(Context context) {
        LogUtil.error(MyWindowManager.class.getSimpleName(), "removeBigWindow");
        // When no big window is attached, the call does nothing beyond logging.
        if (bigView != null) {
            LogUtil.error(MyWindowManager.class.getSimpleName(), "removeBigWindow: bigWindow != null");
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(bigView);
            bigView = null;
        }
    }

    /**
     * 创建一个火箭发射器。位置为屏幕底部居中。
     *
     * @param context 必须为应用程序的Context.
     */
    public static void createRocketLauncher(Context context) {
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (rocketLauncher == null) {
            rocketLauncher = new RocketLauncher(context);
            if (rocketParams == null) {
                rocketParams = new LayoutParams();
                rocketParams.x = screenWidth / 2 - rocketLauncher.launcherWidth / 2;
                // Bottom-aligned: on a 1920-pixel-tall screen, a 200-pixel launcher starts at y =
                // 1720.
                rocketParams.y = screenHeight - rocketLauncher.launcherHeight;
                rocketParams.type = LayoutParams.TYPE_PHONE;
                rocketParams.format = PixelFormat.RGBA_8888;
                rocketParams.gravity = Gravity.LEFT | Gravity.TOP;
                rocketParams.width = RocketLauncher.launcherWidth;
                rocketParams.height = RocketLauncher.launcherHeight;
            }
            windowManager.addView(rocketLauncher, rocketParams);
        }
    }

    /**
     * 将火箭发射器从屏幕上移除。
     *
     * @param context
     *            必须为应用程序的Context.
     */
    public static void removeRocketLauncher(Context context) {
        if (rocketLauncher != null) {
            WindowManager windowManager = getWindowManager(context);
            windowManager.removeView(rocketLauncher);
            rocketLauncher = null;
        }
    }

    /**
     * 更新火箭发射器的内容。
     */
    public static void updateRocketLauncher() {
        if (rocketLauncher != null) {
            // isOverRocket reads the launcher's size whenever rocketParams is still unset, so it
            // is called here only while a launcher exists.
            rocketLauncher.updateLauncherStatus(isOverRocket());
        }
    }

    /**
     * 更新小悬浮窗的TextView上的数据，显示当前手机内存占内存的百分比。
     *
     * @param context 可传入应用程序上下文。
     */
    public static void updatePercent(Context context) {
        if (smallView != null) {
            TextView percentView = (TextView) smallView.findViewById(R.id.percent);
            percentView.setText(getMemoryPercent(context));
        }
    }

    /**
     * 是否有悬浮窗(包括小悬浮窗和大悬浮窗)显示在屏幕上。
     *
     * @return 有悬浮窗显示在桌面上返回true，没有的话返回false。
     */
    public static boolean hasFloatWindow() {
        // The launcher is not counted as a floating window.
        return smallView != null || bigView != null;
    }

    /**
     * 判断悬浮窗是否已重叠在火箭发射器上。
     *
     * @return 已重叠返回true, 否则返回false。
     */
    public static boolean isOverRocket() {
        // Preconditions: showSmallWindow has already set appContext and smallParams.
        WindowManager windowManager = getWindowManager(appContext);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        if (rocketParams == null) {
            rocketParams = new LayoutParams();
            rocketParams.x = screenWidth / 2 - rocketLauncher.launcherWidth / 2;
            rocketParams.y = screenHeight - rocketLauncher.launcherHeight;
            rocketParams.type = LayoutParams.TYPE_PHONE;
            rocketParams.format = PixelFormat.RGBA_8888;
            rocketParams.gravity = Gravity.LEFT | Gravity.TOP;
            rocketParams.width = rocketLauncher.launcherWidth;
            rocketParams.height = rocketLauncher.launcherHeight;
        }
        // The small window must lie strictly inside the launcher horizontally, and its bottom edge
        // must be below the launcher's top. Example: launcher x=440, width 200, y=1720; small
        // x=460, width 100 gives 460 > 440 and 560 < 640, and y=1650 with height 100 gives 1750 >
        // 1720, so the result is true.
        if (smallParams.x > rocketParams.x && smallParams.x + smallParams.width < rocketParams.x + rocketParams.width
                && smallParams.y + smallParams.height > rocketParams.y) {
            return true;
        }
        return false;
    }

    /**
     * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
     *
     * @param context 必须为应用程序的Context.
     * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗。
     */
    private static WindowManager getWindowManager(Context context) {
        // The first caller's context decides the cached instance; contexts passed on later calls
        // are ignored.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
     *
     * @param context
     *            可传入应用程序上下文。
     * @return ActivityManager的实例，用于获取手机可用内存。
     */
    private static ActivityManager getActivityManager(Context context) {
        // Uses the same first-call caching as getWindowManager.
        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

    /**
     * 计算已使用内存的百分比，并返回。
     *
     * @param context
     *            可传入应用程序上下文。
     * @return 已使用内存的百分比，以字符串形式返回。
     */
    public static String getMemoryPercent(Context context) {
        // This label is returned unchanged if reading /proc/meminfo throws an IOException.
        String percent = "悬浮窗";
	    try {
	        FileReader fr = new FileReader("/proc/meminfo");
	        BufferedReader br = new BufferedReader(fr, 2048);
	        String memoryLine = br.readLine();
	        // Only the first line is read, and it is expected to contain the MemTotal entry.
	        // Removing every run of non-digits then leaves the number of kilobytes.
	        String subMemoryLine = memoryLine.substring(memoryLine.indexOf("MemTotal:"));
	        br.close();
	        long totalMemorySize = Integer.parseInt(subMemoryLine.replaceAll("\\D+", ""));
	        // availMem is in bytes, so dividing by 1024 puts both values in kilobytes.
	        long availableSize = getAvailableMemory(context) / 1024;
	        // Example: a total of 4,000,000 kB with 1,000,000 kB available gives 3,000,000 /
	        // 4,000,000 * 100 = 75, shown as "75%". The float division keeps the fraction from
	        // truncating to 0, and the int cast truncates toward zero.
	        int percentInt = (int) ((totalMemorySize - availableSize) / (float) totalMemorySize * 100);
            percent = percentInt + "%";
        } catch (IOException e) {
            e.printStackTrace();
        }
        return percent;
    }

    /**
     * 获取当前可用内存，返回数据以字节为单位。
     *
     * @param context 可传入应用程序上下文。
     * @return 当前可用内存。
     */
    private static long getAvailableMemory(Context context) {
        ActivityManager am = getActivityManager(context);
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }
}
