/*
 * Hosts three tabs for a class's leave records: a LeavesListFragment for status 1, another for
 * status 0 and a LeavesStatisticsFragment, opening on the middle tab. The class id comes from the
 * intent or from the current class and is also used to mark stored leave notifications as read
 * when the screen opens. The top bar's right action opens ChooseStudentActivity in CHOOSE_CONTACT
 * mode, which leads to AskForLeaveTotalTypeActivity for the chosen student.
 */
package net.pellato.android.duxue.module.home.leave;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.module.home.topic.adapter.TopicCirclePagerAdapter;

public class TodayLeavesActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = TodayLeavesActivity.class.getSimpleName();

    /**
     * Written only by the tab listener; until that listener runs, it stays 0.
     */
    private int selectedTab;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    private ArrayList<Fragment> fragments;

    /**
     * Optional; when present with a non-empty name, that name becomes the top bar title.
     */
    private AppShowAppHomeResponse.Category category;
    private int classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_today_leaves);

        Intent data = getIntent();
        if (data.hasExtra("categoryObject")) {
            category = (AppShowAppHomeResponse.Category) getIntent().getSerializableExtra("categoryObject");
        }

        if (data.hasExtra("class_id")) {
            classId = data.getIntExtra("class_id", 0);
        } else {
            // Without a class_id extra, the current class id string is parsed.
            // Integer.parseInt throws NumberFormatException if it is not numeric.
            classId = Integer.parseInt(NormalUtil.getCurrentClassId());
        }

        initViews();
        setupTabs();
        // Runs after classId is set, since its query matches on it.
        markLeaveMessagesRead();
    }

    /**
     * Initialise views.
     */
    private void initViews() {
        TextView top_bar_title = (TextView) findViewById(R.id.tv_top_bar_title);
        if (category != null && !TextUtils.isEmpty(category.getName())) {
            top_bar_title.setText(category.getName());
        }
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.vp_today_leaves);
    }

    public void setupTabs() {
        // Titles are paired by index with the fragments list, so both must keep the same order:
        // status 1, status 0, statistics.
        tabTitles = getResources().getStringArray(R.array.today_leaves_tab_titles);
        fragments = new ArrayList<>();
        fragments.add(LeavesListFragment.newInstance(classId, 1));
        fragments.add(LeavesListFragment.newInstance(classId, 0));
        fragments.add(LeavesStatisticsFragment.newInstance(classId));

        viewPager.setAdapter(new TopicCirclePagerAdapter(getSupportFragmentManager(), tabTitles, fragments));
        // With three pages and a limit of 2, every page stays alive whichever tab is shown, so the
        // lists keep their loaded rows across tab switches.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Selects the status 0 tab before the listener below is attached, so this call does not
        // change selectedTab.
        tabLayout.getTabAt(1).select();
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                viewPager.setCurrentItem(selectedTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager.setCurrentItem(1);
        // If selectedTab is still 0 here, the middle tab and page are selected again.
        if (selectedTab == 0) {
            tabLayout.getTabAt(1).select();
            viewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideKeyboard(this);
                finish();
                break;
            // Builds the same intent that ChooseStudentActivity.start would for CHOOSE_CONTACT.
            case R.id.tv_top_bar_right:
                Intent intent = new Intent(this, ChooseStudentActivity.class);
                intent.putExtra("mode", ChooseStudentActivity.Mode.CHOOSE_CONTACT);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before default back handling closes the screen, as the back arrow
        // does.
        ViewUtils.hideKeyboard(this);
        super.onBackPressed();
    }

    /**
     * Marks unread student_leave_message notifications as read for the current user, where
     * class_id equals the shown class id or 0. A SQLException is ignored, so the screen opens
     * regardless.
     */
    private void markLeaveMessagesRead() {
        try {
            UpdateBuilder updateBuilder = DatabaseHelper.getInstance().getDao(Notification.class).updateBuilder();
            Where where = updateBuilder.where();
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.or(
                            where.eq("class_id", classId),
                            where.eq("class_id", 0)
                    ),
                    where.eq("type", "student_leave_message"),
                    where.eq("read_status", false)
            );
            updateBuilder.updateColumnValue("read_status", true);
            updateBuilder.update();
        } catch (SQLException e) {
            // do nothing
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
