/*
 * Builds and refreshes a home screen made of an auto-scrolling advert banner, a five-column
 * draggable grid of category tiles with unread badges, a tip bar, recent class messages,
 * class-circle footprints, a five-slot album strip and a school introduction. Every section is
 * drawn from the home response stored through CacheUtil, so updateView and updateCommunityData
 * only read the cache. loadHomeData fetches a full response, merges its categories into the cached
 * list, saves it and redraws. loadAppSituation refreshes only the album, messages and footprints,
 * either after the 30-minute staleness check in onResume or when an EventBus event arrives. Badge
 * counts are read from the local Notification table through ORMLite, and initView must build the
 * views before any update method runs.
 */
package net.pellato.android.duxue.module.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.PreferenceUtils;
import com.renvenia.widget.AppUpdateDialog;
import com.renvenia.widget.adapter.FragmentPopupWindowSimpleAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.helper.OnStartDragListener;
import net.pellato.android.duxue.common.helper.SimpleItemTouchHelperCallback;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BannerPageIndicator;
import net.pellato.android.duxue.common.widget.FullyGridLayoutManager;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.WrapContentHeightListView;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ClassAlbum;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.AppAppSituationRequest;
import net.pellato.android.duxue.entity.request.AppShowAppHomeRequest;
import net.pellato.android.duxue.entity.request.WapUseQrcodeRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.QrCodeResponse;
import net.pellato.android.duxue.module.common.BrowserActivity;
import net.pellato.android.duxue.module.home.adapter.BannerPagerAdapter;
import net.pellato.android.duxue.module.home.adapter.HomeClassCircleAdapter;
import net.pellato.android.duxue.module.home.adapter.HomeClassMessageAdapter;
import net.pellato.android.duxue.module.home.adapter.RecyclerListAdapter;
import net.pellato.android.duxue.module.home.circle.ClassCircleActivity;
import net.pellato.android.duxue.module.home.circle.ClassCircleDetailActivity;
import net.pellato.android.duxue.module.home.classalbum.ClassAlbumActivity;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;
import net.pellato.android.duxue.module.home.mechine.MachineLoginActivity;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.launch.register.RegisterActivity;
import net.pellato.android.duxue.module.launch.register.teacher.TeacherChooseClassesActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.main.RefreshHomeCondition;
import net.pellato.android.duxue.module.mine.MineActivity;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;
import net.pellato.android.duxue.module.notification.MyNotificationDetailActivity;
import net.pellato.android.duxue.module.notification.MyNotificationsActivity;

/**
 * Acts as the click listener for the fixed buttons built in initView and as the
 * OnStartDragListener that the grid adapter calls to begin a tile drag.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, OnStartDragListener {

    /**
     * Serves both as a log tag and as the Volley tag for the QR-code and situation requests.
     */
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Equals 1,800,000 ms; refreshIfStale compares the time since the last successful load against
     * it.
     */
    public static final int REFRESH_INTERVAL_MS = 30 * 60 * 1000;

    /** The notification types the grid counts, which the home tab's badge counts too. */
    public static final Object[] COUNTED_NOTIFICATION_TYPES = {
            "comment", "praise", "school_news",
            "class_message", "homework", "student_leave_message",
            "student_audit", "teacher_audit", "range_in",
            "range_out", "signin"};
    /**
     * Static, so the value is shared by every instance of this fragment in the process. Zero means
     * no load has succeeded yet, and refreshIfStale then does nothing.
     */
    public static long lastRefreshTime = 0;

    /**
     * Inflated once and kept for the fragment's lifetime; onCreateView hands back this same view
     * each time instead of inflating a new one.
     */
    private View rootView;

    private TextView titleView;

    private BannerPagerAdapter bannerAdapter;
    private RecyclerListAdapter recyclerAdapter;
    private HomeClassMessageAdapter classMessageAdapter;
    private HomeClassCircleAdapter classCircleAdapter;

    private View tipsView;
    private TextView tipTextView;

    private View noClassView;
    private View contentView;

    private PopupWindow classPopupWindow;

    private SwipeRefreshLayout swipeRefresh;

    private ImageView qrCodeView;
    private ImageView avatarView;

    private RecyclerView recyclerView;
    private ViewPager bannerPager;
    private BannerPageIndicator bannerIndicator;

    private WrapContentHeightListView classMessageList;
    private WrapContentHeightListView classCircleList;
    private TextView checkJoinClassView;

    private View albumLayout;
    private View albumEmptyView;
    private ImageView[] albumImageViews;
    private View detailView;

    private ImageView introImageView;

    private ItemTouchHelper itemTouchHelper;

    /**
     * Set by updateView from the cached response and read in onClick when the school introduction
     * is tapped.
     */
    private AppShowAppHomeResponse.Introduction introduction;

    /**
     * Starts from the cache in initView and is replaced by each server response; checkForUpdate
     * reads its version block.
     */
    private AppShowAppHomeResponse latestHomeResponse;
    /**
     * Re-read from CacheUtil on every updateView; onResume and refreshCategories rely on it being
     * current.
     */
    private AppShowAppHomeResponse cachedHomeResponse;
    /**
     * Only checked for null in refreshCategories, which uses it as a sign that updateView has
     * already run with a cached response.
     */
    private List<AppShowAppHomeResponse.Category> categories;


    /**
     * Built on the first call of showNotLoginDialog and reused after that.
     */
    private AlertDialog.Builder notLoginDialogBuilder;

    /**
     * Replaced by a new map on every loadNotificationCounts call, so the adapter only sees new
     * counts after setBadgeCounts is called again.
     */
    private Map<String, Integer> notificationCounts;

    /**
     * Five seconds between automatic banner steps, used both for advancing and for re-checking
     * while the user is touching the pager.
     */
    private final int bannerSwitchDelay = 5000;
    private final int bannerPauseDelay = 3000;

    /**
     * These three lists are handed to their adapters once and are then only cleared and refilled,
     * never reassigned, before notifyDataSetChanged is called.
     */
    private List<ClassesShowClassMessageDetailResponse.MessageDetail> classMessages = new ArrayList<>();
    private List<Footprint> footprints = new ArrayList<>();
    private List<AppShowAppHomeResponse.Advert> adverts = new ArrayList<>();
    /**
     * Reassigned from each response; the album click listeners read it at tap time, so they always
     * use the latest photos.
     */
    private List<AppShowAppHomeResponse.AlbumPhoto> albumPhotos;

    /**
     * Cleared by any touch on the pager and set again on ACTION_UP or ACTION_CANCEL; the handler
     * only advances the banner while it is true.
     */
    private boolean bannerAutoScroll = true;

    /**
     * Drives the banner. Each message reschedules the next one, so a single post starts a chain
     * that stops only when messages are removed in onStop or when the pager or list is null. The
     * message's what value is never read, so 0 and 1 behave the same.
     */
    private Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // updateView and onResume each post a message without clearing first, so two can be
            // pending at once. Clearing here merges them back into one chain and keeps the banner
            // from stepping twice per interval.
            bannerHandler.removeCallbacksAndMessages(null);

            if (bannerPager != null && adverts != null) {
                if (bannerAutoScroll) {
                    // The handler stops at the last padded page and never wraps by itself. With
                    // three adverts padded to five pages, it stops at index 4, and the
                    // scroll-state listener then jumps back to index 1.
                    if (bannerPager.getCurrentItem() < adverts.size() - 1) {
                        bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1, true);
                    }

                    // cycle
                    bannerHandler.sendEmptyMessageDelayed(0, bannerSwitchDelay);
                } else {
                    bannerHandler.sendEmptyMessageDelayed(1, bannerSwitchDelay);
                }
            }
        }
    };

    /**
     * A public no-argument constructor lets the framework re-create the fragment when it restores
     * state.
     */
    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    /**
     * Ignores the supplied inflater and container and returns the view built and kept by initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initView(false);

        // A kept rootView may still be attached to the parent of an earlier view hierarchy. A view
        // can have only one parent, so it must be detached before it is returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    /**
     * On the first call this registers with EventBus, builds every view and listener, and starts a
     * server load. Later calls, such as the one made after loadHomeData gets a response, skip
     * straight to updateView. Passing true makes updateView reload badge counts and categories.
     */
    public void initView(boolean showProgress) {
        if (rootView == null) {
            // Registration happens only while rootView is null, so it runs once and matches the
            // single unregister in onDestroy.
            EventBus.getDefault().register(this);

            // Inflated with no parent, so it can be returned from onCreateView and attached by the
            // framework.
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);

            titleView = (TextView) rootView.findViewById(R.id.tv_top_bar_title);

            tipsView = rootView.findViewById(R.id.ll_tips);
            tipTextView = (TextView) rootView.findViewById(R.id.tv_tip);

            noClassView = rootView.findViewById(R.id.ll_no_class);
            noClassView.setOnClickListener(this);
            contentView = rootView.findViewById(R.id.sv_content);
            rootView.findViewById(R.id.ll_add_class).setOnClickListener(this);

            rootView.findViewById(R.id.rl_header).setOnClickListener(this);

            avatarView = (ImageView) rootView.findViewById(R.id.iv_header);
            qrCodeView = (ImageView) rootView.findViewById(R.id.iv_qr_code);

            qrCodeView.setOnClickListener(this);

            bannerPager = (ViewPager) rootView.findViewById(R.id.vp_banner);
            bannerIndicator = (BannerPageIndicator) rootView.findViewById(R.id.bp_banner);

            // The banner's height is half the screen width; for example, a 1080 px wide screen
            // gives a 1080 × 540 banner.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(BaseInfoUtil.getScreenWidth(), BaseInfoUtil.getScreenWidth() / 2);
            bannerPager.setLayoutParams(lp);

            bannerAdapter = new BannerPagerAdapter(getActivity(), adverts);

            bannerPager.setAdapter(bannerAdapter);
            bannerIndicator.setViewPager(bannerPager);
            // The loop relies on the padded advert list that updateView builds. When scrolling
            // settles, the argument here is the scroll state and 0 means idle, and the pager jumps
            // from a padding copy to the matching real page. For adverts A, B, C the pages are C,
            // A, B, C, A: landing on index 0 jumps to index 3, and landing on index 4 jumps to
            // index 1.
            bannerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {
                    if (position == 0) {
                        if (bannerPager.getCurrentItem() == 0) {
                            bannerPager.setCurrentItem(adverts.size() - 2, false);
                        } else if (bannerPager.getCurrentItem() == adverts.size() - 1) {
                            bannerPager.setCurrentItem(1, false);
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }
            });

            // Any touch event pauses auto-scroll, and ACTION_UP or ACTION_CANCEL resumes it. Returning false leaves
            // the event to the pager so swiping still works.
            bannerPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Set false on every event, including ACTION_DOWN and ACTION_MOVE, so
                    // auto-advance pauses for as long as a finger stays down.
                    bannerAutoScroll = false;

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        bannerAutoScroll = true;
                    }

                    return false;
                }
            });

            recyclerView = (RecyclerView) rootView.findViewById(R.id.rw_home);


            // On the first build this map may still be null, because loadNotificationCounts has
            // not run yet. updateView and onResume supply the map later through setBadgeCounts.
            recyclerAdapter = new RecyclerListAdapter(getActivity(), this, notificationCounts);

            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(recyclerAdapter);

            // Lays the category tiles out in five columns.
            FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(getActivity(), 5);
            recyclerView.setLayoutManager(layoutManager);

            // The callback is built around the adapter, and onStartDrag below forwards drag starts
            // to this helper.
            SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(recyclerAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            rootView.findViewById(R.id.ll_check_have_join_class).setOnClickListener(this);

            checkJoinClassView = (TextView) rootView.findViewById(R.id.tv_check_join_class);
            checkJoinClassView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            rootView.findViewById(R.id.ll_class_message_more).setOnClickListener(this);

            classMessageList = (WrapContentHeightListView) rootView.findViewById(R.id.lv_class_message);

            // The empty-state view is shown while the adapter has no messages and hidden once
            // updateCommunityData adds some.
            classMessageList.setEmptyView(rootView.findViewById(R.id.ll_class_message_empty));
            classMessageAdapter = new HomeClassMessageAdapter(getActivity(), classMessages);

            classMessageList.setAdapter(classMessageAdapter);
            classMessageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), MyNotificationDetailActivity.class);
                    // Passes the adapter's item at the tapped position to the detail screen under
                    // the key "message".
                    intent.putExtra("message", classMessageAdapter.getMessage(position));
                    startActivity(intent);
                }
            });

            rootView.findViewById(R.id.ll_class_circle_more).setOnClickListener(this);

            classCircleList = (WrapContentHeightListView) rootView.findViewById(R.id.lv_class_circle);

            classCircleList.setEmptyView(rootView.findViewById(R.id.ll_class_circle_empty));
            classCircleAdapter = new HomeClassCircleAdapter(getActivity(), footprints);

            classCircleList.setAdapter(classCircleAdapter);
            classCircleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getActivity(), ClassCircleDetailActivity.class);
                    intent.putExtra("footprint", classCircleAdapter.getFootprint(position));
                    startActivity(intent);
                }
            });

            rootView.findViewById(R.id.ll_class_album_more).setOnClickListener(this);

            albumLayout = rootView.findViewById(R.id.ll_class_album);
            albumEmptyView = rootView.findViewById(R.id.ll_class_album_empty);
            // There are five fixed slots; updateCommunityData shows at most the first five album
            // photos.
            albumImageViews = new ImageView[5];

            int space = 10;
            // The slot width is the screen width minus 24 dp of padding and four 10 px gaps, split
            // five ways. For example, at 1080 px and density 3: (1080 − 72 − 40) / 5 = 193 px
            // after integer division. The gap value is in raw pixels, not dp.
            int albumWidth = (BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dipToPx(24.0F) - space * 4) / 5;
            LinearLayout.LayoutParams albumImageParams = new LinearLayout.LayoutParams(albumWidth, albumWidth);
            // The first slot has no margin; the other four share one params object with a 10 px
            // left margin, which forms the four gaps counted above.
            LinearLayout.LayoutParams otherImageParams = new LinearLayout.LayoutParams(albumWidth, albumWidth);
            otherImageParams.setMargins(space, 0, 0, 0);

            ImageView image1 = (ImageView) rootView.findViewById(R.id.iv_1);
            image1.setLayoutParams(albumImageParams);
            ImageView image2 = (ImageView) rootView.findViewById(R.id.iv_2);
            image2.setLayoutParams(otherImageParams);
            ImageView image3 = (ImageView) rootView.findViewById(R.id.iv_3);
            image3.setLayoutParams(otherImageParams);
            ImageView image4 = (ImageView) rootView.findViewById(R.id.iv_4);
            image4.setLayoutParams(otherImageParams);
            ImageView image5 = (ImageView) rootView.findViewById(R.id.iv_5);
            image5.setLayoutParams(otherImageParams);

            albumImageViews[0] = image1;
            albumImageViews[1] = image2;
            albumImageViews[2] = image3;
            albumImageViews[3] = image4;
            albumImageViews[4] = image5;

            for (int i = 0; i < albumImageViews.length; i++) {
                // A final copy of the loop index, so each anonymous listener keeps its own slot
                // number.
                final int position = i;
                albumImageViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on a slot with no photo behind it, or before any data has loaded,
                        // does nothing.
                        if (albumPhotos != null && position < albumPhotos.size()) {
                            ArrayList<ImageAttachment> imageAttachments = new ArrayList<>();

                            int currentIndex = position;

                            // The viewer gets every album photo, not just the five on screen; the
                            // slot index only picks the starting page. For example, with eight
                            // photos, tapping the third slot opens an eight-image viewer at index
                            // 2.
                            for (int i = 0; i < albumPhotos.size(); i++) {
                                ImageAttachment imageAttachment = new ImageAttachment();
                                imageAttachment.setPhoto(albumPhotos.get(i).getPhoto());
                                imageAttachments.add(imageAttachment);
                            }

                            Intent intent = new Intent(MyApplication.getInstance(), ShowImagesPagerActivity.class);
                            intent.putExtra("attachments", imageAttachments);
                            intent.putExtra("current_index", currentIndex);
                            intent.putExtra("do_not_change", true);
                            startActivity(intent);
                        }
                    }
                });
            }

            rootView.findViewById(R.id.ll_school_introduction).setOnClickListener(this);
            rootView.findViewById(R.id.tv_check_near_school).setOnClickListener(this);
            rootView.findViewById(R.id.tv_near_school).setOnClickListener(this);

            introImageView = (ImageView) rootView.findViewById(R.id.iv_introduction);

            detailView = rootView.findViewById(R.id.ll_detail);

            // Starts the server request before swipeRefresh is assigned below. Volley delivers on
            // the main thread only after initView returns, so the callbacks find swipeRefresh set,
            // but the not-logged-in branch of loadHomeData must still check it for null.
            loadHomeData();

            // Seeds the update check with the cached response; the server response replaces it
            // once it arrives.
            latestHomeResponse = CacheUtil.getAppShowAppHome();

            swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);

            // The spinner colour comes from the theme's highlightedTextColor attribute, resolved
            // to a resource id.
            TypedValue typedValue = ThemeUtils.resolveThemeAttribute(getActivity(), R.attr.highlightedTextColor);
            int refreshBarColor = typedValue.resourceId;

            swipeRefresh.setColorSchemeResources(refreshBarColor);

            // Setup refresh listener which triggers new data loading
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadHomeData();
                }
            });
        }

        // Runs on every call, including the first, so a cached response is shown right away while
        // the server request is still running.
        updateView(showProgress);
    }

    /**
     * Redraws the whole screen from the cached response. With no cache it only hides the detail
     * section and returns, leaving the banner, tips and grid as they were. Otherwise it sets the
     * class/no-class state, the title, the tip bar, the introduction image and the banner, and
     * then fills the community section.
     */
    public void updateView(boolean showProgress) {
        cachedHomeResponse = CacheUtil.getAppShowAppHome();

        if (cachedHomeResponse == null) {
            detailView.setVisibility(View.GONE);
            return;
        }

        categories = cachedHomeResponse.getCategories();

        if (Common.getInstance().getCurrentClass() != null && Common.getInstance().getCurrentClass().getSchoolName() != null) {
        }

        // Badges and categories are reloaded only when the caller asks for it; onResume passes
        // false and does this itself right after.
        if (showProgress && cachedHomeResponse.getCategories() != null) {
            loadNotificationCounts();

            recyclerAdapter.setBadgeCounts(notificationCounts);
            recyclerAdapter.setCategories(cachedHomeResponse.getCategories());
            recyclerAdapter.notifyDataSetChanged();
        }

        // A logged-in user with no classes sees the no-class panel and the app name as title. Any
        // class makes the content and the current class name visible. Logged-out users always see
        // the content.
        if (Common.getInstance().isLoggedIn()) {
            if (Common.getInstance().getAllClasses() == null || Common.getInstance().getAllClasses().getAll().isEmpty()) {
                noClassView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);

                titleView.setText(R.string.app_name);
            } else {
                noClassView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);

                titleView.setText(Common.getInstance().getCurrentClass().getClassName());
            }
        } else {
            noClassView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }

        AppShowAppHomeResponse.Tip tip = cachedHomeResponse.getTips();

        // The tip bar appears only when a tip exists, isNotNull() is true and isShow() is true; in
        // every other case it is hidden.
        if (tip != null && tip.isNotNull()) {
            if (tip.isShow()) {
                tipsView.setVisibility(View.VISIBLE);

                tipTextView.setText(tip.getContent());
            } else {
                tipsView.setVisibility(View.GONE);
            }
        } else {
            tipsView.setVisibility(View.GONE);
        }

        introduction = cachedHomeResponse.getIntroduction();

        ImageUtil.loadImage(getActivity(), introImageView, introduction.getPhoto(), R.color.light_light_gray);

        // The adverts are padded as last, all, first; for A, B, C this gives C, A, B, C, A. The
        // extra copies at both ends let the scroll-state listener wrap the loop without a visible
        // jump. An empty list stays empty.
        adverts.clear();
        if (cachedHomeResponse.getAdverts() != null && !cachedHomeResponse.getAdverts().isEmpty()) {
            adverts.add(cachedHomeResponse.getAdverts().get(cachedHomeResponse.getAdverts().size() - 1));
            adverts.addAll(cachedHomeResponse.getAdverts());
            adverts.add(cachedHomeResponse.getAdverts().get(0));
        }

        bannerAdapter.notifyDataSetChanged();
        // Index 1 is the first real advert, because index 0 is the padding copy of the last one.
        bannerPager.setCurrentItem(1, false);
        // Restarts the banner chain; any duplicate post is merged when the handler clears its
        // queue.
        bannerHandler.sendEmptyMessageDelayed(0, bannerSwitchDelay);

        // The community section is also drawn from the cache here; fresher server data reaches it
        // through loadAppSituation.
        updateCommunityData(cachedHomeResponse);
    }

    /**
     * Fills the album strip, class messages and footprints. Passing null makes it re-read the
     * cache, which is how loadAppSituation redraws after saving. With neither a response nor a
     * cache it hides the detail section.
     */
    public void updateCommunityData(AppShowAppHomeResponse response) {
        if (response == null) {
            response = CacheUtil.getAppShowAppHome();

            if (response == null) {
                detailView.setVisibility(View.GONE);
                return;
            }
        }

        detailView.setVisibility(View.VISIBLE);

        albumPhotos = response.getAlbumPhotos();

        // A null or empty album shows the empty view instead of the strip.
        if (albumPhotos == null || albumPhotos.isEmpty()) {
            albumEmptyView.setVisibility(View.VISIBLE);
            albumLayout.setVisibility(View.GONE);
        } else {
            albumEmptyView.setVisibility(View.GONE);
            albumLayout.setVisibility(View.VISIBLE);

            // Slots past the photo count are made INVISIBLE rather than GONE, so they keep their
            // space and the shown photos stay the same width. With three photos, slots 3 and 4 are
            // hidden and slots 0 to 2 show the photos.
            for (int i = 0; i < albumImageViews.length; i++) {
                if (i >= albumPhotos.size()) {
                    albumImageViews[i].setVisibility(View.INVISIBLE);
                } else {
                    albumImageViews[i].setVisibility(View.VISIBLE);
                    ImageUtil.loadImage(getActivity(), albumImageViews[i], albumPhotos.get(i).getPhoto(), R.drawable.df_img);
                }
            }
        }

        List<ClassesShowClassMessageDetailResponse.MessageDetail> messages = response.getClassMessages();

        // The list is cleared first, so a null or empty response empties it and brings up the
        // list's empty view.
        classMessages.clear();
        if (messages != null && !messages.isEmpty()) {
            classMessages.addAll(messages);
        }

        classMessageAdapter.notifyDataSetChanged();

        List<Footprint> newFootprints = response.getFootprints();

        footprints.clear();
        if (newFootprints != null && !newFootprints.isEmpty()) {
            footprints.addAll(newFootprints);
        }

        classCircleAdapter.notifyDataSetChanged();
    }


    /**
     * Reloads badge counts, the category grid and the title style. It does nothing until
     * updateView has stored a cached response with categories.
     */
    public void refreshCategories() {
        if (cachedHomeResponse != null && categories != null) {
            loadNotificationCounts();

            recyclerAdapter.setCategories(cachedHomeResponse.getCategories());
            recyclerAdapter.setBadgeCounts(notificationCounts);
            recyclerAdapter.notifyDataSetChanged();

            updateTitleStyle();
        }
    }


    /**
     * Dispatches clicks for the views that were given this fragment as their listener in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qr_code:
                Intent intent = new Intent(getActivity(), QRCodeActivity.class);
                intent.putExtra("type", 2);
                // Request code 0x02 matches the check in onActivityResult, which handles the
                // scanned text.
                startActivityForResult(intent, 0x02);
                break;
            case R.id.rl_header:
                startActivity(new Intent(getActivity(), MineActivity.class));
                break;
            case R.id.ll_class_message_more:
                Intent nt = new Intent(getActivity(), MyNotificationsActivity.class);
                nt.putExtra("class_id", NormalUtil.getCurrentClassId());
                startActivity(nt);
                break;
            case R.id.ll_class_circle_more:
                startActivity(new Intent(getActivity(), ClassCircleActivity.class));
                break;
            case R.id.ll_class_album_more:
                Intent al = new Intent(getActivity(), ClassAlbumActivity.class);
                al.putExtra("class_id", Common.getInstance().getCurrentClassId());
                startActivity(al);
                break;
            case R.id.ll_school_introduction:
                // Tapping the introduction opens an embedded browser only when getIsBrowser() is 1
                // and the URL is non-empty; otherwise nothing happens.
                if (introduction.getIsBrowser() == 1 && !TextUtils.isEmpty(introduction.getUrl())) {
                    Intent in = new Intent(getActivity(), BrowserActivity.class);
                    in.putExtra("url", introduction.getUrl());
                    in.putExtra("type", BrowserActivity.TYPE_EMBEDDED);
                    startActivity(in);
                }
                break;
            case R.id.tv_near_school:
            case R.id.tv_check_near_school:
                startActivity(new Intent(getActivity(), NearSchoolActivity.class));
                break;
            case R.id.ll_check_have_join_class:
                Intent link = new Intent(getActivity(), BrowserActivity.class);
                // The help page address is the configured base URL plus a fixed relative path.
                link.putExtra("url", AppConfig.getInstance().getBaseUrl() + "api/help/jiabanji.shtml");
                link.putExtra("type", BrowserActivity.TYPE_EMBEDDED);
                startActivity(link);
                break;
            case R.id.ll_add_class:
                startActivity(new Intent(getActivity(), TeacherChooseClassesActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Handles results for request code 0x02 that carry data. Text containing "wap/signin_qrcode"
     * is sent to the server first, and any other text goes straight to the machine-login screen.
     * The superclass is always called afterwards.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x02 && data != null) {
            String result = data.getStringExtra("result");
            Logger.d("TAG:onActivityResult", result);

            if (result.indexOf("wap/signin_qrcode") != -1) {
                submitQrCode(result);
            } else {
                Intent i = new Intent(getActivity(), MachineLoginActivity.class);
                i.putExtra("result", result);
                startActivity(i);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a blocking progress dialog and sends the scanned text. On a response whose status is
     * true, the server's link opens the machine-login screen; otherwise a failure toast is shown.
     * onFinish dismisses the dialog again so it closes on error paths too.
     */
    private void submitQrCode(String result) {
        ProgressDialog.getInstance().show(getActivity(), R.string.wait_for_submit);

        WapUseQrcodeRequest request = new WapUseQrcodeRequest(result, new ResponseAdapter<QrCodeResponse>() {
            @Override
            public void onResponse(QrCodeResponse response) {
                ProgressDialog.getInstance().dismiss();
                if (response != null && response.isStatus()) {
                    Intent i = new Intent(getActivity(), MachineLoginActivity.class);
                    i.putExtra("result", response.getLink());
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), R.string.check_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });

        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Re-reads the cache through updateView(false) first, because the category check below uses
     * the cachedHomeResponse it sets. It then restyles the title, pushes fresh badge counts,
     * refreshes stale community data, restarts the banner and loads the avatar.
     */
    @Override
    public void onResume() {
        super.onResume();

        updateView(false);

        updateTitleStyle();
        loadNotificationCounts();

        if (cachedHomeResponse != null && cachedHomeResponse.getCategories() != null) {
            recyclerAdapter.setBadgeCounts(notificationCounts);
            recyclerAdapter.setCategories(cachedHomeResponse.getCategories());


            recyclerAdapter.notifyDataSetChanged();
        }

        // This check is skipped until some load has set lastRefreshTime.
        refreshIfStale();

        // Restarts the banner chain stopped in onStop; together with the post made in updateView
        // this can leave two messages pending, which the handler merges.
        bannerHandler.sendEmptyMessageDelayed(0, bannerSwitchDelay);

        if (Common.getInstance().getCurrentUser() != null) {
            ImageUtil.loadImage(getActivity(), avatarView, Common.getInstance().getCurrentUser().getAvatar().getSmall(), R.drawable.df_avatar);
        } else {
            avatarView.setImageResource(R.drawable.df_avatar);
        }
    }

    /**
     * Refreshes the community data only when more than REFRESH_INTERVAL_MS has passed since the
     * last successful load. For example, an age of 1,860,000 ms exceeds 1,800,000 and triggers
     * loadAppSituation, while 1,200,000 does not.
     */
    private void refreshIfStale() {
        if (lastRefreshTime == 0) {
            return;
        }

        long now = System.currentTimeMillis();
        long staleIn = now - lastRefreshTime;


        if (staleIn > REFRESH_INTERVAL_MS) {
            loadAppSituation();
        }
    }

    /**
     * Fetches community data and copies only the album photos, class messages and footprints into
     * the cached response, leaving categories, adverts and tips untouched. It then saves the cache
     * and redraws through updateCommunityData(null). If there is no cached response, the result is
     * dropped and lastRefreshTime stays as it was.
     */
    private void loadAppSituation() {
        AppAppSituationRequest request = new AppAppSituationRequest(Common.getInstance().getCurrentClassId(), Common.getInstance().getCurrentUserType(), new ResponseAdapter<AppShowAppHomeResponse>() {
            @Override
            public void onResponse(AppShowAppHomeResponse response) {
                if (response != null) {
                    AppShowAppHomeResponse latest = CacheUtil.getAppShowAppHome();

                    if (latest != null) {
                        latest.setAlbumPhotos(response.getAlbumPhotos());
                        latest.setClassMessages(response.getClassMessages());
                        latest.setFootprints(response.getFootprints());

                        CacheUtil.saveAppShowAppHome(latest);

                        updateCommunityData(null);
                        lastRefreshTime = System.currentTimeMillis();
                    }
                }
            }
        });

        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Only runs when the user is logged in. A successful response has its categories merged with
     * the cached ones, is saved, redraws the screen through initView(true), marks the refresh time
     * and checks for an app update. When logged out it only stops a running pull-to-refresh
     * spinner.
     */
    public void loadHomeData() {
        if (Common.getInstance().isLoggedIn()) {
            Logger.d("initIndexInfo");

            AppShowAppHomeRequest request = new AppShowAppHomeRequest(Common.getInstance().getCurrentClassId(), Common.getInstance().getCurrentUserType(), new ResponseListener<AppShowAppHomeResponse>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onCacheResponse(AppShowAppHomeResponse response) {

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(AppShowAppHomeResponse appShowAppHomeResponse) {
                    if (appShowAppHomeResponse != null) {

                        //更新模块
                        if (appShowAppHomeResponse.getCategories() == null) {
                            // Replaces a null category list with an empty one so the size check
                            // below cannot fail.
                            appShowAppHomeResponse.setCategories(new ArrayList<AppShowAppHomeResponse.Category>());
                        }

                        // 记录最新的首页信息
                        latestHomeResponse = appShowAppHomeResponse;

                        // When the server sends no categories, the merge is skipped and the empty
                        // list is saved, so the grid becomes empty.
                        if (appShowAppHomeResponse.getCategories().size() != 0) {
                            if (appShowAppHomeResponse.getCategories() != null && !appShowAppHomeResponse.getCategories().isEmpty()) {
                                // Null entries are removed by walking backwards, so each removal
                                // does not shift the indices still to be visited.
                                for (int i = appShowAppHomeResponse.getCategories().size() - 1; i >= 0; i--) {
                                    if (appShowAppHomeResponse.getCategories().get(i) == null) {
                                        appShowAppHomeResponse.getCategories().remove(i);
                                    }
                                }
                            }

                            AppShowAppHomeResponse cachedResponse = CacheUtil.getAppShowAppHome();

                            if (cachedResponse != null && cachedResponse.getCategories() != null) {
                                if (cachedResponse.getCategories() != null && !cachedResponse.getCategories().isEmpty()) {
                                    for (int i = cachedResponse.getCategories().size() - 1; i >= 0; i--) {
                                        if (cachedResponse.getCategories().get(i) == null) {
                                            cachedResponse.getCategories().remove(i);
                                        }
                                    }
                                }

                                // Pass one: each cached category is matched to a server one by id
                                // when both ids are positive, or by type otherwise. A match copies
                                // the server data into the cached entry through setCategory, and
                                // cached entries with no match are marked for removal.
                                List<AppShowAppHomeResponse.Category> needRemoveCategory = new ArrayList<>();

                                for (AppShowAppHomeResponse.Category localCategory : cachedResponse.getCategories()) {
                                    boolean matched = false;
                                    for (AppShowAppHomeResponse.Category serverCategory : appShowAppHomeResponse.getCategories()) {
                                        if (localCategory.getId() > 0 && serverCategory.getId() > 0) {
                                            if (localCategory.getId() == serverCategory.getId()) {
                                                localCategory.setCategory(serverCategory);
                                                matched = true;
                                                break;
                                            }
                                        } else {
                                            if (localCategory.getType().equals(serverCategory.getType())) {
                                                localCategory.setCategory(serverCategory);
                                                matched = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (!matched) {
                                        needRemoveCategory.add(localCategory);
                                    }
                                }

                                // Removal happens after the loop, because removing from a list
                                // while a for-each loop walks it throws
                                // ConcurrentModificationException.
                                if (needRemoveCategory.size() != 0) {
                                    for (AppShowAppHomeResponse.Category category : needRemoveCategory) {
                                        cachedResponse.getCategories().remove(category);
                                    }
                                }

                                // Pass two: server categories with no cached counterpart are
                                // appended at the end, so the cached order is kept. For example,
                                // cached [1, 3, 2] and server [2, 4, 1] give [1, 2] after removal
                                // and [1, 2, 4] after appending.
                                List<AppShowAppHomeResponse.Category> needAddCategory = new ArrayList<>();

                                for (AppShowAppHomeResponse.Category serverCategory : appShowAppHomeResponse.getCategories()) {
                                    boolean matched = false;
                                    for (AppShowAppHomeResponse.Category localCategory : cachedResponse.getCategories()) {
                                        if (localCategory.getId() > 0 && serverCategory.getId() > 0) {
                                            if (localCategory.getId() == serverCategory.getId()) {
                                                matched = true;
                                                break;
                                            }
                                        } else {
                                            if (serverCategory.getType().equals(localCategory.getType())) {
                                                matched = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (!matched) {
                                        needAddCategory.add(serverCategory);
                                    }
                                }

                                cachedResponse.getCategories().addAll(needAddCategory);

                                // The merged cached list, in cached order, replaces the server's
                                // list in the response that gets saved.
                                appShowAppHomeResponse.setCategories(cachedResponse.getCategories());
                            }
                        }

                        CacheUtil.saveAppShowAppHome(appShowAppHomeResponse);

                        // rootView already exists, so this only runs updateView(true), which
                        // redraws from the just-saved cache and reloads badges and categories.
                        initView(true);

                        // record the recent refresh time
                        lastRefreshTime = System.currentTimeMillis();

                        checkForUpdate();
                    }
                }

                @Override
                public void onFinish() {
                    // Stops the pull-to-refresh spinner whether the request succeeded or failed.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            });

            // Keeps Volley from storing this response in its HTTP cache, so every load reaches the
            // server.
            request.setShouldCache(false);

            VolleyUtil.addRequest(request);
        } else if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Shows an update dialog when the installed version code is below the server's and either the
     * user's ignored version code is also below it or androidUpdate is non-zero. For example,
     * installed 10, server 12 and ignored 12 stays silent when androidUpdate is 0, but with
     * androidUpdate 1 it shows a forced dialog. Any other non-zero value shows the automatic type,
     * and an empty download URL shows nothing.
     */
    private void checkForUpdate() {
        Logger.d("checkForUpdate");

        if (latestHomeResponse != null && latestHomeResponse.getVersion() != null) {
            final AppShowAppHomeResponse.Version version = latestHomeResponse.getVersion();

            LogUtil.error(MainActivity.class.getSimpleName(), "getVersionCode: " + Common.getInstance().getVersionCode() + ", " +
                    "android_version_code: " + version.getAndroidVersionCode());

            if (Common.getInstance().getVersionCode() < version.getAndroidVersionCode()) {
                int ignoreVersionCode = PreferenceUtils.getInt(getActivity(), "ignore_version_code", 0);
                if (ignoreVersionCode < version.getAndroidVersionCode() || version.getAndroidUpdate() != 0) {
                    String url = version.getAndroidDownloadUrl();

                    AppUpdateDialog.Type type = AppUpdateDialog.Type.AUTO;
                    if (1 == version.getAndroidUpdate()) {
                        type = AppUpdateDialog.Type.FORCE;
                    }

                    if (!TextUtils.isEmpty(url)) {
                        AppUpdateDialog.showUpdateDialog(
                                getActivity(), type, true,
                                version.getAndroidVersionCode(),
                                version.getAndroidVersion(),
                                version.getAndroidChangelog(),
                                url);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the badge map from unread local notifications. Each of the seven keys starts at 0,
     * so the adapter finds zeros for empty buckets, and on a SQLException the map stays all zeros.
     * Rows with class_id 0 count toward whichever class is current.
     */
    private void loadNotificationCounts() {
        notificationCounts = new HashMap<>();
        notificationCounts.put("comment", 0);
        notificationCounts.put("school_news", 0);
        notificationCounts.put("class_message", 0);
        notificationCounts.put("homework", 0);
        notificationCounts.put("student_leave_message", 0);
        notificationCounts.put("signin", 0);
        notificationCounts.put("range_in", 0);

        Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(Notification.class);

        try {
            QueryBuilder<Notification, Integer> builder = notificationDao.queryBuilder();
            Where where = builder.where();
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.or(
                            where.eq("class_id", NormalUtil.getCurrentClassId()),
                            where.eq("class_id", 0)
                    ),
                    where.eq("read_status", false),
                    where.in("type", COUNTED_NOTIFICATION_TYPES)
            );

            List<Notification> notifications = builder.query();

            // Some types share a bucket: praise adds to comment, and range_out adds to range_in.
            // Types with no branch here add nothing. For example, two comments, one praise and one
            // range_out give comment 3 and range_in 1.
            if (notifications.size() > 0) {
                for (Notification notification : notifications) {
                    if (notification.getType().equals("comment") || notification.getType().equals("praise")) {
                        notificationCounts.put("comment", notificationCounts.get("comment") + 1);
                    } else if (notification.getType().equals("school_news")) {
                        notificationCounts.put("school_news", notificationCounts.get("school_news") + 1);
                    } else if (notification.getType().equals("class_message")) {
                        notificationCounts.put("class_message", notificationCounts.get("class_message") + 1);
                    } else if (notification.getType().equals("homework")) {
                        notificationCounts.put("homework", notificationCounts.get("homework") + 1);
                    } else if (notification.getType().equals("student_leave_message")) {
                        notificationCounts.put("student_leave_message", notificationCounts.get("student_leave_message") + 1);
                    } else if (notification.getType().equals("signin")) {
                        notificationCounts.put("signin", notificationCounts.get("signin") + 1);
                    } else if (notification.getType().equals("range_in") || notification.getType().equals("range_out")) {
                        notificationCounts.put("range_in", notificationCounts.get("range_in") + 1);
                    }
                }
            }
        } catch (SQLException e) {

        }
    }


    /**
     * Logged in with a user: tapping the title opens the class picker. The title shows a red dot
     * when there is more than one class and the main activity's classPoint text is non-empty, the
     * theme's expand icon for more than one class otherwise, and no icon for a single class.
     * Logged out: no icon, and a tap shows the login dialog.
     */
    private void updateTitleStyle() {
        if (Common.getInstance().isLoggedIn() && Common.getInstance().getCurrentUser() != null) {
            titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showClassPopup();
                }
            });
            if (NormalUtil.getAllClasses().size() > 1) {
                if (MyApplication.mainActivity != null && MyApplication.mainActivity.classPoint != null && !MyApplication.mainActivity.classPoint.getText().toString().isEmpty()) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_small_red_dot, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeUtils.resolveThemeAttribute(getActivity(), R.attr.topBarExpandImageView).resourceId, 0);
                }
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showNotLoginDialog();
                }
            });
        }
    }

    /**
     * Builds the class picker each time it opens. Every class gets a message flag of 1 or 0, not a
     * count, because queryForFirst stops at the first unread notification of the listed types for
     * that class or class 0. This type list differs from COUNTED_NOTIFICATION_TYPES.
     */
    private void showClassPopup() {
        if (NormalUtil.getAllClasses() != null) {
            View favorites = null;
            favorites = View.inflate(getActivity(), R.layout.layout_pw_choose_classes_add,
                    null);

            for (SchoolClass sc : Common.getInstance().getAllClasses().getAll()) {
                Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(Notification.class);

                try {
                    QueryBuilder<Notification, Integer> builder = notificationDao.queryBuilder();
                    Where<Notification, Integer> where = builder.where();
                    where.and(
                            where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                            where.or(
                                    where.eq("class_id", sc.getId()),
                                    where.eq("class_id", 0)
                            ),
                            where.eq("read_status", false),
                            where.in("type", "comment", "praise", "school_news",
                                    "class_message", "homework", "student_leave_message",
                                    "teacher_audit", "student_audit")
                    );

                    Notification notification = builder.queryForFirst();

                    if (notification != null) {
                        sc.setMsgCount(1);
                    } else {
                        sc.setMsgCount(0);
                    }
                } catch (SQLException e) {

                }
            }

            ListView listView = (ListView) favorites.findViewById(R.id.list);

            final FragmentPopupWindowSimpleAdapter adapter = new FragmentPopupWindowSimpleAdapter(getActivity(), Common.getInstance().getAllClasses().getAll());

            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking the class that is already current just closes the popup; a different
                    // class becomes current, and badge counts and home data are reloaded for it.
                    if (!adapter.getSchoolClass(position).equals(Common.getInstance().getCurrentClass())) {
                        Common.getInstance().setCurrentClass(adapter.getSchoolClass(position));
                        titleView.setText(adapter.getSchoolClass(position).getClassName());

                        loadNotificationCounts();
                        loadHomeData();
                    }

                    classPopupWindow.dismiss();
                }
            });

            // The popup window is created once and reused; its content view, adapter and listeners
            // are rebuilt on every opening.
            if (classPopupWindow == null) {
                classPopupWindow = new PopupWindow(getActivity());
                classPopupWindow.setFocusable(true);
                classPopupWindow.setOutsideTouchable(true);
            }

            favorites.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TeacherChooseClassesActivity.class);
                    startActivity(intent);
                    classPopupWindow.dismiss();
                }
            });

            classPopupWindow.setContentView(favorites);

            int maxWidth = 0;
            View listItem = null;

            // The popup is as wide as the widest row, measured with an unspecified spec, plus 24
            // dp, and capped at the screen width minus 5 dp. For example, a 300 px row at density
            // 3 gives 372 px, which is below the 1065 px cap of a 1080 px screen.
            for (int i = 0; i < adapter.getCount(); i++) {
                listItem = adapter.getView(i, null, listView);
                if (listItem != null) {
                    listItem.measure(0, 0);

                    int width = listItem.getMeasuredWidth();

                    LogUtil.error(TAG, "listItem.getMeasuredWidth(): " + listItem.getMeasuredWidth());
                    if (width > maxWidth) {
                        maxWidth = width;
                    }
                }
            }

            int listWidth = maxWidth + BaseInfoUtil.dipToPx(24.0F);

            if (listWidth > BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dipToPx(5.0F)) {
                listWidth = BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dipToPx(5.0F);
            }

            classPopupWindow.setWidth(listWidth);
            classPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            classPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            // Horizontally centred, and placed at the title's bottom edge in screen coordinates,
            // so the popup hangs just below the title.
            classPopupWindow.showAtLocation(titleView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getViewBottomY(titleView));

            // The title stays in the selected state while the popup is open; the dismiss listener
            // clears it.
            titleView.setSelected(true);
            classPopupWindow.update();

            classPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    titleView.setSelected(false);
                }
            });
        }
    }

    /**
     * Returns the screen y of the view's bottom edge: its top location plus its height. For
     * example, a top at 75 px and a height of 144 px gives 219.
     */
    public int getViewBottomY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        return location[1] + view.getHeight();
    }

    /**
     * The builder is created on the first call. Later calls use the builder's show(), which
     * creates and shows a new dialog from the same settings. Item 0 opens login and item 1 opens
     * registration. Item 2 has no case, so it only closes the list dialog.
     */
    private void showNotLoginDialog() {
        if (notLoginDialogBuilder != null) {
            notLoginDialogBuilder.show();
        } else {
            notLoginDialogBuilder = new AlertDialog.Builder(getActivity());
            notLoginDialogBuilder.setTitle(R.string.not_login);
            notLoginDialogBuilder.setItems(new String[]{getString(R.string.login), ThemeUtils.resolveThemeAttribute(getActivity(), R.attr.changeSchoolString).string.toString(), getString(R.string.cancel)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    getActivity().startActivity(intent);
                                    break;
                                case 1:
                                    Intent register = new Intent(getActivity(), RegisterActivity.class);
                                    getActivity().startActivity(register);
                                    break;
                            }
                        }
                    }
            );
            notLoginDialogBuilder.create().show();
        }
    }


    /**
     * Called by the grid adapter when a tile's drag should begin; it hands the holder to the
     * ItemTouchHelper attached in initView.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onDestroy() {
        // Matches the single EventBus registration made when initView first built the view.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ClassAlbum classAlbum) {
        // Only events for the current user with status 3 and a non-null album trigger a community
        // refresh; every other status is ignored.
        if (classAlbum != null && classAlbum.getUid() == Common.getInstance().getCurrentUserId()) {
            switch (classAlbum.getStatus()) {
                case 3:
                    if (classAlbum.getAlbum() != null) {
                        loadAppSituation();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Any non-null refresh event reloads the community section from the server.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(RefreshHomeCondition condition) {
        if (condition != null) {
            loadAppSituation();
        }
    }


    /**
     * A posted footprint reloads the community section so the class circle list picks it up.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Footprint footprint) {
        if (footprint != null) {
            loadAppSituation();
        }
    }

    @Override
    public void onStop() {
        // Drops pending banner steps so the banner does not advance while the fragment is not
        // visible; onResume posts a new one.
        bannerHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
