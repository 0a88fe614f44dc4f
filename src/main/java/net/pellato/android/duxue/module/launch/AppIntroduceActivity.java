/*
 * Shows the guide images in a ViewPager, one page each, and closes when a page is clicked. The
 * activity is its own page-click listener, handed to GuidePageAdapter together with the images.
 */
package net.pellato.android.duxue.module.launch;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.module.launch.adapter.GuidePageAdapter;

/**
 * 功能介绍：逐页显示引导图，点击最后一页返回
 */
public class AppIntroduceActivity extends BaseActivity implements GuidePageAdapter.OnPageClickListener {

    /**
     * Page order follows this array; adding a drawable adds a page.
     */
    private int[] introduceImages = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_app_introduce);
        ViewPager introducePager = (ViewPager) findViewById(R.id.vp_introduce);
        introducePager.setAdapter(new GuidePageAdapter(this, introduceImages, this));
    }

    @Override
    public void onPageClick(int position) {
        // position is ignored, so a click on any page closes the guide, not only on the last.
        finish();
    }
}
