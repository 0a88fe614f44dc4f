/*
 * Hosts the exercise ranking screen. It sets the title, hides the tab container, then requests the
 * children list. When the list arrives, it is appended to the public babies field, and a pager
 * holding a single type-0 ExerciseRankFragment is built and bound to the tabs. Because the pager
 * is created only inside that callback, nothing is shown until a non-null response arrives.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiBabyBabiesRequest;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.module.home.topic.adapter.TopicCirclePagerAdapter;

/**
 * 运动排名界面
 */
public class ExerciseRankActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Titles from the exercise_rank array, handed to the pager adapter.
     */
    private String[] tabTitles;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TopicCirclePagerAdapter pagerAdapter;

    private ArrayList<Fragment> fragments;


    private TextView titleText;

    /**
     * Used as the tag of the Volley request in loadBabies.
     */
    private static final String TAG = ExerciseRankActivity.class.getSimpleName();
    /**
     * Public and filled by loadBabies with addAll, so each response is appended to what is already
     * there.
     */
    public ArrayList<ApiBabyBabiesResponse.Baby> babies = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_rank);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        titleText = (TextView) findViewById(R.id.tv_top_bar_title);
        titleText.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        tabTitles = getResources().getStringArray(R.array.exercise_rank);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The tab container is hidden, though the tabs are still bound to the pager later.
        findViewById(R.id.rl_tabs).setVisibility(View.GONE);

        loadBabies();


    }


    /**
     * 获取孩子数据
     */
    private void loadBabies() {
        ApiBabyBabiesRequest request = new ApiBabyBabiesRequest(new ResponseAdapter<ApiBabyBabiesResponse>() {
            @Override
            public void onResponse(ApiBabyBabiesResponse response) {
                // A null response or a null list leaves the pager without an adapter.
                if (response == null || response.getBabies() == null) {
                    return;
                }
                babies.addAll(response.getBabies());

                fragments = new ArrayList<>();

                // Only one page is created, and type 0 is the only type for which the fragment
                // loads data.
                fragments.add(ExerciseRankFragment.newInstance(0));

                pagerAdapter = new TopicCirclePagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
                viewPager.setAdapter(pagerAdapter);
                // setupWithViewPager comes after setAdapter so the tabs take their pages from that
                // adapter.
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                ProgressDialog.getInstance().dismiss();
            }
        });
        // Allows Volley to store this response in its cache.
        request.setShouldCache(true);
        // Tagged with TAG so the request can be cancelled by that tag.
        VolleyUtil.addRequest(request, TAG);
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
