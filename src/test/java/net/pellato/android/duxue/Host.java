package net.pellato.android.duxue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.russula.R;

import net.pellato.android.duxue.module.launch.ChooseCityActivity;
import net.pellato.android.duxue.module.launch.ChooseSchoolActivity;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.launch.register.RegisterActivity;
import net.pellato.android.duxue.module.launch.register.RegisterChoseClassActivity;
import net.pellato.android.duxue.module.launch.SplashActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, for the start and the tests: the local server, the app's settings pointing at it,
 * and what the system does for an app: launching the activities it starts, handing results back,
 * returning to the previous screen when one finishes, and running the main looper while the network
 * answers.
 */
public final class Host {
    public final LocalServer server;
    public final LocalServer.Client client;
    private final Deque<Screen> stack = new ArrayDeque<>();
    private long lastStep = System.nanoTime();
    private Intent outside;
    private Activity outsideCaller;

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private Host(LocalServer server) {
        this.server = server;
        this.client = server.registerClient();
        RuntimeEnvironment.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
                .putString("base_url", server.baseUrl())
                .putString("oauth_url", server.baseUrl())
                .putString("client_id", client.clientId)
                .putString("client_secret", client.clientSecret)
                .commit();
    }

    /** Starts the local server on a free port and points the app's settings at it. */
    public static Host start() throws Exception {
        // the framework's wall clock (DateUtils.isToday...) starts at today's time, as a device's does
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        return new Host(LocalServer.start(0));
    }

    public void stop() {
        server.stop();
    }

    public <T extends Activity> T launch(Class<T> activityClass) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) {
        open(intent, -1);
        return (T) current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    /** How many open (not finishing) screens of the given class there are. */
    public int count(Class<? extends Activity> activityClass) {
        int n = 0;
        for (Screen screen : stack) {
            n += activityClass.isInstance(screen.controller.get()) && !screen.controller.get().isFinishing() ? 1 : 0;
        }
        return n;
    }

    /** Runs the main looper for the given time, doing the system's part as it goes. */
    public Activity run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
        return current();
    }

    /** Runs until the condition holds; fails after the time given. */
    public Activity until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + describe());
            }
            step();
        }
        return current();
    }

    /** Runs until an activity of the given class is on top. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T until(Class<T> activityClass, long millis) {
        return (T) until(() -> activityClass.isInstance(current()), millis);
    }

    /** From now on the system starts the services the app asks for, and stops them when asked (off by default). */
    public void startServices() {
        services = new java.util.HashMap<>();
    }

    private java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services;

    /** The running service of the given class, as the system started it. */
    public <T extends android.app.Service> T service(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass.getName()).get());
    }

    @SuppressWarnings("unchecked")
    private void runServices() {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        try {
            if (start != null && start.getComponent() != null) {
                String name = start.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), start).create());
                }
                services.get(name).withIntent(start).startCommand(0, services.size());
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (stop != null && stop.getComponent() != null && services.containsKey(stop.getComponent().getClassName())) {
            services.remove(stop.getComponent().getClassName()).destroy();
        }
    }

    private void step() {
        // the app's clock moves with real time, so its delayed messages come due as on a device
        long now = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(Math.max(now - lastStep, 1_000_000)));
        lastStep = now;
        if (services != null) {
            runServices();
        }
        Activity top = current();
        if (top != null) {
            ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (forResult != null) {
                open(forResult.intent, forResult.requestCode);
                return;
            }
            if (next != null) {
                open(next, -1);
                return;
            }
            if (top.isFinishing()) {
                close();
                return;
            }
            // a screen below the top that finished goes too
            for (Iterator<Screen> it = stack.iterator(); it.hasNext(); ) {
                Screen screen = it.next();
                if (screen.controller.get().isFinishing()) {
                    screen.controller.destroy();
                    it.remove();
                }
            }
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void open(Intent intent, int requestCode) {
        if (intent.getComponent() == null) {
            outside = intent;
            if (requestCode >= 0) {
                outsideCaller = current();
            }
            return; // an intent for another app (camera, browser, share): nothing here answers it
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // a new task, or the same screen brought forward: what stands above it goes
            boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
            boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && count(cls) > 0;
            while (!stack.isEmpty() && (clearTask || clearTop)) {
                clearTop = !cls.isInstance(stack.peek().controller.get());
                stack.pop().controller.pause().stop().destroy();
            }
            if (!stack.isEmpty()) {
                stack.peek().controller.pause().stop();
            }
            stack.push(new Screen(Robolectric.buildActivity(cls, intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** In the app's gallery picker, the user picks new JPEG photos of the given sizes (width, height pairs). */
    public void pickPhotos(int... sizes) throws java.io.IOException {
        Activity picker = until(com.renvenia.ui.activity.XiangCeActivity.class, 5000);
        ArrayList<android.net.Uri> picked = new ArrayList<>();
        for (int i = 0; i + 1 < sizes.length; i += 2) {
            java.io.File file = new java.io.File(System.getProperty("java.io.tmpdir"), System.nanoTime() + ".jpg");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(sizes[i], sizes[i + 1], java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
            picked.add(android.net.Uri.fromFile(file));
        }
        picker.setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("uris", picked));
        picker.finish();
    }

    /** The last request made to another app (a picker, the camera, a crop, a share). */
    public Intent outside() {
        return outside;
    }

    /** Answers the last request made to another app (a picker, the camera, a crop), as that app would. */
    public void answer(int resultCode, Intent data) {
        shadowOf(outsideCaller).receiveResult(outside, resultCode, data);
    }

    private void close() {
        Screen done = stack.pop();
        Activity finished = done.controller.get();
        done.controller.pause().stop().destroy();
        if (stack.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> back = stack.peek().controller;
        if (done.requestCode >= 0) {
            shadowOf(back.get()).receiveResult(new Intent(finished, finished.getClass()),
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        back.restart().resume();
    }

    /** The view whose text (or hint) is the given one, in the shown dialog or the top screen. */
    public View viewWithText(String text) {
        for (View v : views()) {
            if (v instanceof TextView && (text.contentEquals(((TextView) v).getText())
                    || ((TextView) v).getHint() != null && text.contentEquals(((TextView) v).getHint()))) {
                return v;
            }
        }
        throw new AssertionError("no view with text " + text + " on " + describe());
    }

    /** From the launcher through the guide and the login screen to the main screen, as a user goes. */
    public MainActivity logIn(String phone, String password) {
        launch(SplashActivity.class);
        run(3000);
        passGuide(R.id.vp_guide);
        until(LoginActivity.class, 10000);
        type(R.id.cet_phone_num, phone);
        type(R.id.cet_password, password);
        current().findViewById(R.id.tv_login).performClick();
        return until(MainActivity.class, 10000);
    }

    /** Signed in on the Home tab, the server ends the session and the user backs out of login to the main screen. */
    public MainActivity signOutToMain() {
        run(2000);
        server.revokeTokens();
        pullToRefresh(R.id.swipe_container);
        until(LoginActivity.class, 10000);
        current().onBackPressed();
        return until(MainActivity.class, 5000);
    }

    /**
     * Signed in on the Home tab, the server ends the session and the user backs out of login; from the
     * "not logged in" dialog he switches school, registers with the given button and picks the city and
     * the school list, which shows the school.
     */
    public void chooseSchoolSignedOut(String registerButton, String city, String school) {
        signOutToMain();
        current().findViewById(R.id.tv_top_bar_title).performClick();
        run(500);
        clickItem("切换学校");
        until(RegisterActivity.class, 5000);
        click(registerButton);
        until(RegisterChoseClassActivity.class, 5000);
        click("选择城市");
        until(ChooseCityActivity.class, 5000);
        until(() -> texts().contains(city), 5000);
        clickItem(city);
        until(RegisterChoseClassActivity.class, 5000);
        click("选择学校");
        until(ChooseSchoolActivity.class, 5000);
        until(() -> texts().contains(school), 5000);
    }

    /** Pages through a guide pager to its last page and taps it, as a user does on a first start. */
    public void passGuide(int pagerId) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) current().findViewById(pagerId);
        if (pager == null || !pager.isShown()) {
            return;
        }
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            run(200);
        }
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
    }

    /** Taps the view with the id in the shown popup, dialog or top screen. */
    public void clickId(int id) {
        for (View v : views()) {
            if (v.getId() == id) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view with id " + id + " on " + describe());
    }

    /** Taps the view with the text, or where it has no click listener, the nearest one around it that has (a grid cell, a row). */
    public void click(String text) {
        View view = viewWithText(text);
        // a tab's title: its tab view selects the tab when tapped
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof View && view.getParent().getParent() instanceof android.support.design.widget.TabLayout)
                && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Pulls a refresh layout down, as a user does to reload (Robolectric plays no drag gesture: its listener is called). */
    public void pullToRefresh(int viewId) {
        try {
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(current().findViewById(viewId))).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Drags an item of a recycler view onto another's place, as a long press and a move do (Robolectric plays no drag gesture: the touch helper's callback is called). */
    public void drag(int recyclerId, int from, int to) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) current().findViewById(recyclerId);
        list.getChildAt(from).performLongClick();
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof android.support.v7.widget.helper.ItemTouchHelper) {
                try {
                    java.lang.reflect.Field callback = android.support.v7.widget.helper.ItemTouchHelper.class.getDeclaredField("mCallback");
                    callback.setAccessible(true);
                    ((android.support.v7.widget.helper.ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                            .onMove(list, list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Taps the row (of a list on the top screen or in the shown dialog) that shows the given text. */
    public void clickItem(String text) {
        View row = viewWithText(text);
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    public void type(int viewId, String text) {
        ((EditText) current().findViewById(viewId)).setText(text);
    }

    /** The texts that show: the shown dialog's, else the top screen's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View v : views()) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            }
        }
        return texts;
    }

    public String describe() {
        Activity top = current();
        return (top == null ? "no screen" : top.getClass().getSimpleName()) + " " + texts();
    }

    private List<View> views() {
        List<View> all = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View popup = shownPopup();
        if (popup != null) {
            collect(popup, all);
        } else if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), all);
        } else if (current() != null) {
            collect(current().getWindow().getDecorView(), all);
        }
        return all;
    }

    /** The content of a popup window shown over the screen, if any (the last window added, when it is a popup's). */
    private static View shownPopup() {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field field = global.getClass().getDeclaredField("mViews");
            field.setAccessible(true);
            List<?> roots = (List<?>) field.get(global);
            View last = roots.isEmpty() ? null : (View) roots.get(roots.size() - 1);
            return last != null && last.getClass().getName().contains("Popup") && last.isShown() ? last : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
