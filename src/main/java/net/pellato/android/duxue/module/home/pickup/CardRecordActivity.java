/*
 * Shows two tabs of card records, CardRecordFragment pages built with 0 and 1, titled from
 * R.array.card_record and placed in the activity_exercise_rank layout. TopicCirclePagerAdapter
 * pairs the titles with the fragments, and setupWithViewPager links the tabs to the pager so
 * swiping and tapping stay in step. Once the views are set up it marks the matching signin
 * notifications in the local ORMLite database as read.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.module.home.topic.adapter.TopicCirclePagerAdapter;

public class CardRecordActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles;
    private TopicCirclePagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_rank);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.take_record);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        tabTitles  = getResources().getStringArray(R.array.card_record);
        tabLayout  = (TabLayout) findViewById(R.id.tabs);
        viewPager  = (ViewPager) findViewById(R.id.viewpager);
        //设置“ViewPager”Adapter
        fragments = new ArrayList<>();
        // Fragment order must match title order: argument 0 pairs with the first title, 1 with the
        // second.
        fragments.add(CardRecordFragment.newInstance(0));
        fragments.add(CardRecordFragment.newInstance(1));
        pagerAdapter = new TopicCirclePagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // MODE_FIXED shows both tabs at once, sharing the bar's width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        markSigninNotificationsRead();
    }

    /**
     * Sets read_status true on the current user's unread "signin" notifications whose class_id
     * equals the current class id or 0. All four conditions must match.
     */
    private void markSigninNotificationsRead() {
        try {
            UpdateBuilder updateBuilder = DatabaseHelper.getInstance().getDao(Notification.class)
                    .updateBuilder();
            // The or nests two class_id tests, so notifications stored with class 0 are cleared
            // from every class.
            Where where = updateBuilder.where();
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.or(
                            where.eq("class_id", NormalUtil.getCurrentClassId()),
                            where.eq("class_id", 0)
                    ),
                    where.eq("type", "signin"),
                    where.eq("read_status", false)
            );
            // Only read_status is set; update runs one UPDATE over every row matching the where
            // clause.
            updateBuilder.updateColumnValue("read_status", true);
            updateBuilder.update();
        } catch (SQLException e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }
}
