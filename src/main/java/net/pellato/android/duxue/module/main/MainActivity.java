/*
 * Hosts the app's five-tab main screen and routes incoming launch intents to other screens.
 * onCreate either returns to login when the saved state carries an account-removed or conflict
 * flag, or builds the tabs through init; init and onNewIntent then show a conflict or removal
 * dialog, or run initData followed by processIntent. Tab state is shared through the static
 * tabHost and the MyApplication fields currentTabIndex and pendingTabIndex, which
 * onResumeFragments, selectTab and the tab-change listener read and write. initData loads the
 * class list, syncs contacts per class, refreshes the current user and preloads the splash image.
 */
package net.pellato.android.duxue.module.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.easemob.util.EMLog;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.PreferenceUtils;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.huanxin.MyHXSDKHelper;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.ApiUsersChangesRequest;
import net.pellato.android.duxue.entity.request.ApiUsersClassesRequest;
import net.pellato.android.duxue.entity.request.ApiUsersMeRequest;
import net.pellato.android.duxue.entity.response.ApiAppCommonsResponse;
import net.pellato.android.duxue.entity.response.ApiUsersInitConfigResponse;
import net.pellato.android.duxue.entity.response.ApiUsersResponse;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.UsersChangeUserInfoResponse;
import net.pellato.android.duxue.entity.response.UsersCreateUserPlatformResponse;
import net.pellato.android.duxue.module.baby.BabyFragment;
import net.pellato.android.duxue.module.baby.BabyRealTimeTemperatureActivity;
import net.pellato.android.duxue.module.chat.ChatActivity;
import net.pellato.android.duxue.module.chat.ChatFragment;
import net.pellato.android.duxue.module.chat.GroupChatActivity;
import net.pellato.android.duxue.module.classes.homework.ShowHomeworkActivity;
import net.pellato.android.duxue.module.contacts.ContactsFragment;
import net.pellato.android.duxue.module.contacts.NewStudentActivity;
import net.pellato.android.duxue.module.discover.DiscoverFragment;
import net.pellato.android.duxue.module.home.HomeFragment;
import net.pellato.android.duxue.module.home.exercise.FenceActivity;
import net.pellato.android.duxue.module.home.leave.TodayLeavesActivity;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.mine.MineActivity;
import net.pellato.android.duxue.module.mine.classmanager.ClassManagementActivity;
import net.pellato.android.duxue.module.notification.MyNotificationsActivity;
import net.pellato.android.duxue.module.notification.SchoolNotificationsActivity;

public class MainActivity extends BaseActivity implements MineActivity.GuideCloseListener {

    /**
     * Used as the Volley request tag in fetchUserInfo and as the log tag in the dialog error
     * handlers.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Static so that the static selectTab can reach it from other classes; initView reassigns it
     * each time the tabs are built, so it refers to the most recently initialized activity.
     */
    public static FragmentTabHost tabHost;

    /**
     * Made visible by processIntent when the intent carries a "classes" extra, then swapped with
     * meGuideView by the tab-change listener while guideShown is true.
     */
    private View homeGuideView;

    /**
     * Badge views captured by createTabView for tab positions 0 to 3; they are rebound whenever
     * initView rebuilds the tabs.
     */
    public TextView classPoint;
    public TextView chatPoint;
    public TextView contactsPoint;
    public TextView minePoint;

    /**
     * Array order defines the tabs: each index becomes the tab id string and also indexes
     * tabTitles and tabIcons. Index 0 is the only tab the listener lets a logged-out user stay on.
     */
    private Class<?>[] tabFragments = {HomeFragment.class, ChatFragment.class, ContactsFragment.class,
            BabyFragment.class, DiscoverFragment.class};

    /**
     * Filled in init before initView runs; must have at least as many entries as tabFragments, or
     * createTabView throws ArrayIndexOutOfBoundsException.
     */
    private int[] tabTitles;
    private int[] tabIcons;
    private View meGuideView;
    private View guideImage;

    /**
     * Set by processIntent on a "classes" extra and cleared by close(); while true, switching to
     * tab 0 or 2 toggles the two guide overlays.
     */
    private boolean guideShown;


    /**
     * Read by processIntent's fence branch, so initData has to run before processIntent, as it
     * does in both init and onNewIntent.
     */
    public AppShowAppHomeResponse appHomeResponse;

    /**
     * Set when the conflict dialog is shown; while true, a further conflict intent falls through
     * to the removal check and then to initData.
     */
    private boolean conflictDialogShowing;

    private String language;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d("onCreate", new Object[0]);
        super.onCreate(savedInstanceState);
        // A saved state with "account_removed" means the activity is being recreated after the
        // account was removed: it logs out, closes itself and opens login without inflating any
        // layout.
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            MyHXSDKHelper.getInstance().logout(true, null);
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            // The theme is applied before setContentView so the inflated layout uses it.
            ThemeUtils.applyTheme(this);
            setContentView(R.layout.activity_main);
            init();
        }
    }

    private void init() {
        Logger.d("init", new Object[0]);
        // Cached so onResume can detect a language change and rebuild the tabs by calling
        // initView again.
        language = getString(R.string.language);

        // Both arrays must be ready before initView, because createTabView reads them for every
        // tab.
        tabTitles = new int[]{
                R.string.tab_name_3,
                R.string.tab_name_2,
                R.string.tab_name_4,
                R.string.tab_name_5,
                R.string.tab_name_1,
        };

        tabIcons = new int[]{
                R.drawable.ic_main_tab_class_child_selector,
                R.drawable.ic_main_tab_chat_child_selector,
                R.drawable.ic_main_tab_contacts_child_selector,
                R.drawable.ic_main_tab_mine_child_selector,
                R.drawable.ic_main_tab_find_child_selector
        };
        initView();

        // A conflict takes precedence over an account removal; either dialog path skips data
        // loading and intent routing.
        if (getIntent().getBooleanExtra("conflict", false) && !conflictDialogShowing) {
            showConflictDialog();
        } else if (getIntent().getBooleanExtra("account_removed", false) && !removedDialogShowing) {
            showRemovedDialog();
        } else {
            initData();
            processIntent(getIntent());
        }
    }

    /**
     * Registers this instance in MyApplication.mainActivity and reloads the cached home response
     * before anything that reads appHomeResponse.
     */
    public void initData() {
        Logger.d("initData", new Object[0]);
        MyApplication.mainActivity = this;
        appHomeResponse = CacheUtil.getAppShowAppHome();
        if (NormalUtil.isLoggedIn()) {
            // With no cached classes, the contact sync runs only from the class request's
            // callback, so syncContacts sees the freshly stored list; otherwise it runs
            // immediately.
            if (Common.getInstance().getAllClasses().getAll().isEmpty()) {
                ApiUsersClassesRequest request = new ApiUsersClassesRequest(new ResponseAdapter<ApiUsersInitConfigResponse>() {
                    @Override
                    public void onResponse(ApiUsersInitConfigResponse response) {
                        Common.updateAllClasses(response);
                        syncContacts();
                    }
                });
                request.setShouldCache(true);
                VolleyUtil.addRequest(request);
            } else {
                syncContacts();
            }

            // The user-info request is sent right away, without waiting for the class request.
            fetchUserInfo();
        }

        NormalUtil.noOpTwo();

        loadSplashImage();
    }

    /**
     * Sends one changes request per known class; with an empty class list no request is sent. Each
     * response saves its contacts only when isSync is non-zero and the user list is non-empty;
     * errors are ignored.
     */
    private void syncContacts() {
        NormalUtil.updateWechatBadge(-1);
        if (NormalUtil.getAllClasses() != null && Common.getInstance().getAllClasses().getAll().size() > 0) {
            List<SchoolClass> all = Common.getInstance().getAllClasses().getAll();
            Logger.d("all.size(): " + all.size(), new Object[0]);
            for (SchoolClass sc : all) {
                Logger.d("schoolClass: " + sc.getId() + ", " + sc.getClassName(), new Object[0]);
                ApiUsersChangesRequest request = new ApiUsersChangesRequest(sc.getId(), new ResponseListener() {
                    @Override
                    public void onStart() {

                    }

                    // Typed overloads receive the calls that the Object overrides below cast and
                    // forward; a response of any other type would throw ClassCastException.
                    public void onCacheResponse(UsersChangeUserInfoResponse response) {

                    }

                    public void onResponse(UsersChangeUserInfoResponse response) {
                        if (response.getIsSync() != 0) {
                            if (response.getUsers() != null && response.getUsers().size() > 0) {
                                for (Contact contact : response.getUsers()) {
                                    ContactDao.saveContact(contact);
                                }
                            }
                        }
                    }

                    @Override
                    public void onResponse(Object response) {
                        onResponse((UsersChangeUserInfoResponse) response);
                    }

                    @Override
                    public void onCacheResponse(Object response) {
                        onCacheResponse((UsersChangeUserInfoResponse) response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
                request.setShouldCache(true);
                VolleyUtil.addRequest(request);
            }
        }
    }

    /**
     * Runs from init and again from onResume after a language change; existing tabs are cleared
     * first so a rebuild does not add a second set of five tabs.
     */
    private void initView() {
        Logger.d("initView", new Object[0]);
        homeGuideView = findViewById(R.id.rl_shouye_guide);

        meGuideView = findViewById(R.id.rl_me_guide);
        meGuideView.setVisibility(View.GONE);
        guideImage = findViewById(R.id.iv_guide);
        // Places the guide image 330 dp from the top of its parent, converted to pixels for the
        // current screen density.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(330), 0, 0);
        guideImage.setLayoutParams(params);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        if (tabHost.getTabWidget() != null && tabHost.getTabWidget().getTabCount() > 0) {
            tabHost.clearAllTabs();
        }

        // setup has to be called before addTab; it binds the host to this activity's fragment
        // manager and the realtabcontent container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        int count = tabFragments.length;
        for (int i = 0; i < count; i++) {
            // The tab id is the position as a string, which onTabChanged turns back into an int
            // with Integer.parseInt.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(i)).setIndicator(createTabView(i));
            tabHost.addTab(tabSpec, tabFragments[i], null);
        }
        tabHost.getTabWidget().setPadding(0, 0, 0, 0);
        tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);

        tabHost.setOnTabChangedListener(tabChangeListener);
    }

    /**
     * Converts dp to pixels and rounds to the nearest whole pixel for positive input: at density
     * 3.0, 330 dp gives 990.5 and becomes 990; at density 1.5 it gives 495.5 and becomes 495.
     */
    public int dpToPx(float dps) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dps * scale + 0.5f);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (NormalUtil.isLoggedIn()) {
            // A pendingTabIndex of 0 means no tab was requested, so the last remembered tab is
            // restored; a non-zero request wins and is consumed. For example, a pending 2 selects
            // tab 2, the listener records 2 as current, and the pending value goes back to 0.
            if (MyApplication.pendingTabIndex == 0) {
                if (tabHost.getCurrentTab() != MyApplication.currentTabIndex) {
                    selectTab(MyApplication.currentTabIndex);
                }
            } else {
                selectTab(MyApplication.pendingTabIndex);
                MyApplication.pendingTabIndex = 0;
            }
            FragmentOnline.loginOnlineTalk();
        } else {
            // When logged out, the remembered tab is reset and tab 0 is forced.
            MyApplication.currentTabIndex = 0;
            selectTab(MyApplication.currentTabIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Compares the localized language string with the value cached in init; a mismatch means
        // the locale changed, so the tab titles are rebuilt.
        if (!getString(R.string.language).equals(language)) {
            language = getString(R.string.language);
            initView();
        }
        // The tab widget is disabled in onPause and re-enabled here, so tab taps are only accepted
        // while the activity is resumed.
        tabHost.getTabWidget().setEnabled(true);

        NormalUtil.updateFootprintBadge();
        NormalUtil.noOpOne();
        NormalUtil.updateContactsBadge(Common.getInstance().getContactsBadge());
    }

    @Override
    protected void onPause() {
        super.onPause();
        tabHost.getTabWidget().setEnabled(false);
    }

    public boolean isGuideShown() {
        return guideShown;
    }

    /**
     * Inflates one tab indicator with its title and icon; only positions 0 to 3 keep a reference
     * to their badge view.
     */
    private View createTabView(int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_main_tab_item_child, null);
        TextView tv_main_tab_item = (TextView) view.findViewById(R.id.tv_main_tab_item);
        ImageView iv_main_tab_item = (ImageView) view.findViewById(R.id.iv_main_tab_item);
        tv_main_tab_item.setText(tabTitles[position]);
        iv_main_tab_item.setImageResource(tabIcons[position]);
        switch (position) {
            case 0:
                classPoint = (TextView) view.findViewById(R.id.point);
                break;
            case 1:
                chatPoint = (TextView) view.findViewById(R.id.point);
                break;
            case 2:
                contactsPoint = (TextView) view.findViewById(R.id.point);
                break;
            case 3:
                minePoint = (TextView) view.findViewById(R.id.point);
                break;
        }
        return view;
    }

    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String id) {
            Logger.d("onTabChanged: " + id, new Object[0]);
            // The id is the tab index string set in initView, so the parse always receives digits.
            MyApplication.currentTabIndex = Integer.parseInt(id);
            if (MyApplication.currentTabIndex != 0) {
                //判断是否登录，如果没有登录，就跳转至登录页面
                if (!Common.getInstance().isLoggedIn()) {
                    // Leaving tab 0 while logged out switches back to tab 0, which calls this
                    // listener again with id "0", and then opens the login screen.
                    if (tabHost.getCurrentTab() != 0) {
                        selectTab(0);
                    }
                    openLoginActivity();
                } else {
                    if (NormalUtil.isLoggedIn()) {
                        FragmentOnline.loginOnlineTalk();
                    }
                }
            }

            // Tab 2 shows the second guide and tab 0 shows the home guide; any other tab leaves
            // both overlays as they are.
            if (guideShown && MyApplication.currentTabIndex == 2) {
                homeGuideView.setVisibility(View.GONE);
                meGuideView.setVisibility(View.VISIBLE);
            } else if (guideShown && MyApplication.currentTabIndex == 0) {
                homeGuideView.setVisibility(View.VISIBLE);
                meGuideView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Depends on tabHost having been set by initView.
     */
    public static void selectTab(int tab) {
        tabHost.setCurrentTab(tab);
    }

    /*
    屏蔽了按下返回后， 退出app的操作。
     */
    @Override
    public void onBackPressed() {
        // The activity is not finished, so reopening the app resumes this instance with its tabs
        // and state.
        moveTaskToBack(true);
    }

    private void handleAppHome(AppShowAppHomeResponse response) {

    }


    private void openLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * Stores the 720x1280 boot image URL under "splash_url" and preloads it at full size into
     * Glide's disk cache. A URL that is empty or not http/https stores an empty string instead. If
     * the app or boot entry is null, the stored value is left unchanged.
     */
    private void loadSplashImage() {
        ApiAppCommonsResponse appCommons = CacheUtil.getAppCommons();
        if (appCommons.getApp() != null && appCommons.getApp().getBootAndroid() != null) {
            String imageUrl = appCommons.getApp().getBootAndroid().getBoot_720x1280();
            if (!TextUtils.isEmpty(imageUrl) && URLUtil.isNetworkUrl(imageUrl)) {
                PreferenceUtils.putString(getApplicationContext(), "splash_url", imageUrl);
                Logger.d("getSplashImage: " + imageUrl, new Object[0]);
                // Uses the application context so the preload is not tied to this activity's
                // lifecycle.
                Glide.with(MyApplication.getInstance())
                        .load(imageUrl)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                // Returning true from both callbacks marks the events as handled,
                                // so Glide does not pass them on to the preload target.
                                return true;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource,
                                             String model,
                                             Target<GlideDrawable> target,
                                             boolean isFromMemoryCache,
                                             boolean isFirstResource) {
                                return true;
                            }
                        }).preload(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            } else {
                PreferenceUtils.putString(getApplicationContext(), "splash_url", "");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d("onNewIntent", new Object[0]);
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent rather than the launching
        // one.
        setIntent(intent);

        Logger.d("Constant.ARG.KEY.CONFLICT: " + getIntent().hasExtra("conflict") + ", isConflictDialogShow: " + conflictDialogShowing, new Object[0]);

        // Same decision as in init: a conflict dialog first, then a removal dialog, otherwise
        // reload data and route the intent.
        if (intent.getBooleanExtra("conflict", false) && !conflictDialogShowing) {
            showConflictDialog();
        } else if (intent.getBooleanExtra("account_removed", false) && !removedDialogShowing) {
            showRemovedDialog();
        } else {
            initData();
            processIntent(intent);
        }
    }

    private void processIntent(Intent intent) {
        Logger.d("processIntent", new Object[0]);

        // Routing is chosen by the notification_type string. The "classes" extra is consulted only
        // when no notification type is present.
        if (intent.hasExtra("notification_type")) {
            String type = intent.getStringExtra("notification_type");
            Logger.d("processIntent: type: %s", type);
            if (type.equals("chat") && intent.hasExtra("notification_from") && !TextUtils.isEmpty(intent.getStringExtra("notification_from"))) {
                Contact contact = null;
                try {
                    // Looks up the chat partner by current user, sender id and class id; if the
                    // query fails or finds no row, no chat opens.
                    contact = DatabaseHelper.getInstance().getDao(Contact.class).queryBuilder()
                            .where()
                            .eq("current_user_id", Common.getInstance().getCurrentUserId())
                            .and()
                            .eq("contact_id", intent.getStringExtra("notification_from"))
                            .and()
                            .eq("class_id", intent.getStringExtra("class_id"))
                            .queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (contact != null) {
                    ChatActivity.launch(this, contact);
                }
            } else if (type.equals("groupchat") && intent.hasExtra("notification_from") && !TextUtils.isEmpty(intent.getStringExtra("notification_from"))) {
                Contact contact = null;
                try {
                    // Group chats are matched on room_uuid instead of contact_id, scoped the same
                    // way by current user and class.
                    contact = DatabaseHelper.getInstance().getDao(Contact.class).queryBuilder()
                            .where()
                            .eq("current_user_id", Common.getInstance().getCurrentUserId())
                            .and()
                            .eq("room_uuid", intent.getStringExtra("notification_from"))
                            .and()
                            .eq("class_id", intent.getStringExtra("class_id"))
                            .queryForFirst();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (contact != null) {
                    GroupChatActivity.startChat(this, contact);
                }
            } else if (type.equals("school_news")) { // 学校通知
                Intent screenIntent = new Intent(MyApplication.getInstance(), SchoolNotificationsActivity.class);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(screenIntent);
            } else if (type.equals("class_message") && intent.hasExtra("class_id")) { // 班级通知
                Intent screenIntent = new Intent(MyApplication.getInstance(), MyNotificationsActivity.class);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                screenIntent.putExtra("class_id", intent.getStringExtra("class_id"));
                startActivity(screenIntent);
            } else if (type.equals("homework") && intent.hasExtra("class_id")) { // 作业
                Intent screenIntent = new Intent(MyApplication.getInstance(), ShowHomeworkActivity.class);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                screenIntent.putExtra("class_id", intent.getStringExtra("class_id"));
                startActivity(screenIntent);
            } else if (type.equals("student_leave_message") && intent.hasExtra("class_id")) {
                Intent screenIntent = new Intent(MyApplication.getInstance(), TodayLeavesActivity.class);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // Here class_id is read with getIntExtra, default 0, whereas the branches above
                // forward it as a String.
                screenIntent.putExtra("class_id", intent.getIntExtra("class_id", 0));
                startActivity(screenIntent);
            } else if (type.equals("teacher_audit") || type.equals("student_audit")) {
                Intent screenIntent = new Intent(MyApplication.getInstance(), ClassManagementActivity.class);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                screenIntent.putExtra("class_id", intent.getIntExtra("class_id", 0));
                startActivity(screenIntent);
            } else if (type.equals("teacher_pass")) { // 老师审核通过
                // 不打开任何页面
            } else if (type.equals("range_in") || type.equals("range_out")) { // 孩子进入或离开电子围栏
                Intent screenIntent = new Intent(MyApplication.getInstance(), FenceActivity.class);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // The fence screen opens only if a home category of type "24" exists, titled with
                // that category's name; otherwise nothing opens. appHomeResponse must be non-null
                // here.
                for (AppShowAppHomeResponse.Category category: appHomeResponse.getCategories()) {
                    if (category.getType().equals(String.valueOf(24))) {
                        screenIntent.putExtra("title", category.getName());
                        startActivity(screenIntent);
                        return;
                    }
                }
            } else if (type.equals("low_battery") || type.equals("signin") || type.equals("class_invitation")) { // 低电量，签到提醒，班级邀请
                // 不打开任何页面
            } else if (type.equals("relative_apply")) { // 家长关联学生申请
                Intent screenIntent = new Intent(MyApplication.getInstance(), NewStudentActivity.class);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                screenIntent.putExtra("class_id", intent.getIntExtra("class_id", 0));
                startActivity(screenIntent);
            } else if (type.equals("baby_temperature")) { // 婴儿体温变化
                Intent screenIntent = new Intent(MyApplication.getInstance(), BabyRealTimeTemperatureActivity.class);
                screenIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                screenIntent.putExtra("baby", intent.getSerializableExtra("baby"));
                startActivity(screenIntent);
            }
        } else if (intent.hasExtra("classes")) {
            // Turns on guide mode so the tab-change listener can switch between the two guide
            // overlays.
            homeGuideView.setVisibility(View.VISIBLE);
            guideShown = true;
        }
    }

    /**
     * Called back through GuideCloseListener; it hides the second guide and ends guide mode, but
     * leaves homeGuideView's visibility as it is.
     */
    @Override
    public void close() {
        guideShown = false;
        meGuideView.setVisibility(View.GONE);
    }

    /**
     * The request is not cached and is tagged with TAG; a successful response replaces the current
     * user in Common, and errors are ignored.
     */
    private void fetchUserInfo() {
        ApiUsersMeRequest request = new ApiUsersMeRequest(new ResponseListener() {
            @Override
            public void onStart() {

            }

            public void onCacheResponse(ApiUsersResponse response) {

            }

            public void onResponse(ApiUsersResponse response) {
                Common.getInstance().setCurrentUser(response.getUser());
            }

            @Override
            public void onResponse(Object response) {
                onResponse((ApiUsersResponse) response);
            }

            @Override
            public void onCacheResponse(Object response) {
                onCacheResponse((ApiUsersResponse) response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onFinish() {

            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Hands this activity to callers as the listener whose close() ends guide mode.
     */
    public MineActivity.GuideCloseListener getGuideCloseListener() {
        return this;
    }

    /**
     * Handles the result of a push-platform binding request by logging only: success requires a
     * non-null response with a non-null user platform.
     */
    public class CreatePlatformResponseListener implements ResponseListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onResponse(Object response) {
            onResponse((UsersCreateUserPlatformResponse) response);
        }

        @Override
        public void onCacheResponse(Object response) {
            onCacheResponse((UsersCreateUserPlatformResponse) response);
        }

        public void onCacheResponse(UsersCreateUserPlatformResponse response) {

        }

        public void onResponse(UsersCreateUserPlatformResponse response) {
            if (response != null && response.getUserPlatform() != null) {
                Logger.i("getui: 个推推送绑定成功", new Object[0]);
            } else {
                Logger.d("getui: 个推推送绑定失败", new Object[0]);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.e(error, "getui: 个推推送绑定失败");
        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Each builder is created lazily and reused while non-null; its OK handler sets it back to
     * null before finishing.
     */
    private AlertDialog.Builder conflictDialogBuilder;
    private AlertDialog.Builder removedDialogBuilder;
    public boolean conflictDialogShown = false;
    private boolean removedDialogShown = false;
    private boolean removedDialogShowing;

    /**
     * 显示帐号在别处登录dialog
     */
    private void showConflictDialog() {
        Logger.d("showConflictDialog", new Object[0]);
        // The flag and the logout happen before the isFinishing check, so the session is ended
        // even when no dialog can be shown.
        conflictDialogShowing = true;

        MyHXSDKHelper.getInstance().logout(false, null);

        String title = getResources().getString(R.string.Logoff_notification);
        if (!isFinishing()) {
            try {

                if (conflictDialogBuilder == null)
                    conflictDialogBuilder = new AlertDialog.Builder(this);

                conflictDialogBuilder.setTitle(title);
                conflictDialogBuilder.setMessage(R.string.connect_conflict);
                conflictDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        conflictDialogBuilder = null;
                        finish();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                });

                // Not cancelable, so the only way out is OK, which finishes this activity and
                // opens login.
                conflictDialogBuilder.setCancelable(false);

                conflictDialogBuilder.create().show();
                conflictDialogShown = true;
            } catch (Exception e) {
                // An exception while building or showing the dialog is logged, and the activity
                // stays open without a dialog.
                EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
            }

        }

    }

    /**
     * 帐号被移除的dialog
     */
    private void showRemovedDialog() {
        removedDialogShowing = true;
        // Unlike the conflict path, logout is called with true; the dialog then follows the same
        // non-cancelable OK-to-login flow.
        MyHXSDKHelper.getInstance().logout(true, null);
        String title = getResources().getString(R.string.Remove_the_notification);
        if (!isFinishing()) {
            try {
                if (removedDialogBuilder == null)
                    removedDialogBuilder = new AlertDialog.Builder(this);
                removedDialogBuilder.setTitle(title);
                removedDialogBuilder.setMessage(R.string.em_user_remove);
                removedDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        removedDialogBuilder = null;
                        finish();
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    }
                });

                removedDialogBuilder.setCancelable(false);

                removedDialogBuilder.create().show();
                removedDialogShown = true;
            } catch (Exception e) {
                EMLog.e(TAG, "---------color userRemovedBuilder error" + e.getMessage());
            }
        }
    }

}
