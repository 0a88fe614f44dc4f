/*
 * Shows a pager with two TopicFragment pages, built with indices 0 and 1 and titled from the
 * topic_circle string array, plus a back button and a release button that opens
 * ReleaseTopicActivity.
 */
package net.pellato.android.duxue.module.home.topic;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;

import net.pellato.android.duxue.module.home.topic.adapter.TopicCirclePagerAdapter;

public class TopicCircleActivity extends BaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private String[] titles;
    private TopicCirclePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_circle);
        initViews();
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        titles = getResources().getStringArray(R.array.topic_circle);
        fragments = new ArrayList<>();
        fragments.add(TopicFragment.newInstance(0));
        fragments.add(TopicFragment.newInstance(1));

        // The adapter receives the titles and the fragments as separate arrays, so both must hold
        // the same pages in the same order.
        pagerAdapter = new TopicCirclePagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Builds the tabs from the pager's adapter so they follow its pages and titles. Fixed mode
        // spreads the two tabs across the whole bar.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.rl_release).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.rl_release:
                startActivityOfClass(ReleaseTopicActivity.class);
                break;
        }
    }
}
