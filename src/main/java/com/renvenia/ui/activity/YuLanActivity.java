/*
 * Previews a list of image Uris passed in the "uris" extra as swipeable full-screen pages,
 * starting at the "position" extra. The finish button sends the list on: either back to the caller
 * as a result, when "isSetResult" is true, or forward to PostClassCircleActivity. The page change
 * listener keeps currentIndex in step with the visible page. The remove action deletes the Uri at
 * that index and rebuilds the pager.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.widget.HackyViewPager;
import com.renvenia.widget.photoview.PhotoView;

import java.util.ArrayList;

import net.pellato.android.duxue.module.home.circle.PostClassCircleActivity;

public class YuLanActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Replaced in onCreate by the list from the intent. The list that reaches either destination
     * includes any removals.
     */
    private ArrayList<Uri> uris = new ArrayList<Uri> ();
    protected int currentIndex = 0;
    private HackyViewPager viewPager;
    private int initialPosition = 0;
    /**
     * Chooses between returning a result and starting the post screen when finishing.
     */
    private boolean setResultMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_yulan);
        setResultMode=getIntent().getBooleanExtra("isSetResult", false);
        uris = getIntent().getParcelableArrayListExtra("uris");
        initialPosition = getIntent().getIntExtra("position", 0);
        setupTopBar();
        initViewPager();
    }

     public void setupTopBar() {

    }


    public void initViewPager() {
        viewPager = (HackyViewPager) findViewById(R.id.pager);
        Button fin=(Button)findViewById(R.id.wancheng);
        fin.setOnClickListener(this);
        viewPager.setAdapter(new PhotoPagerAdapter());
        // Registered before the jump to initialPosition, so that jump can update currentIndex
        // through onPageSelected.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageSelected(int position) {
                                                  currentIndex = position;
                                              }

                                              @Override
                                              public void onPageScrolled(int arg0, float arg1, int arg2) {
                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int arg0) {
                                              }

                                          }

        );

        viewPager.setCurrentItem(initialPosition);
    }

     @Override
     public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_top_bar:
                finish();
                break;

            case R.id.wancheng:
                // Both branches finish this screen. Only the result branch hands the list back to
                // the activity that started it.
                if (setResultMode) {
                    Intent okIntent = new Intent (this, XiangCeActivity.class);
                    okIntent.putParcelableArrayListExtra("uris", uris);
                    setResult(RESULT_OK, okIntent);
                } else {
                    Intent okIntent = new Intent (this, PostClassCircleActivity.class);
                    okIntent.putParcelableArrayListExtra("uris", uris);

                    startActivity(okIntent);
                }

                finish();
                break;

            case R.id.right_btn:
                // The size check means currentIndex is a valid index. For example, with 3 Uris and
                // currentIndex 2, the third one is removed.
                if (uris != null && uris.size() > 0 && uris.size() >= currentIndex + 1) {
                    uris.remove(currentIndex);
                    // A new adapter rebuilds every page from the shortened list and returns the
                    // pager to the first page, so currentIndex is reset to 0 to match.
                    viewPager.setAdapter(new PhotoPagerAdapter());
                    currentIndex = 0;
                }

                break;

            default:
                break;
        }
    }


    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return createPhotoView(container, position);
        }

        @Override
        public int getCount() {
            return uris.size();
        }

        public View createPhotoView(final ViewGroup parent, final int position) {
            final PhotoView photoView = new PhotoView(parent.getContext());
            // Each page loads its Uri as a string with no placeholder.
            ImageUtil.loadImage(YuLanActivity.this, photoView, uris.get(position).toString(), 0);

            parent.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
