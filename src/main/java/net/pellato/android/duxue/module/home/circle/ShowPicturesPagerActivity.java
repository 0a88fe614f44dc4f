/*
 * Full-screen image pager: it shows the list of image URIs passed in the launching Intent, lets
 * the user swipe between them and zoom, and can delete the current image after asking for
 * confirmation. onCreate reads the "uris", "current_index" and "delete_able" extras and binds
 * PhotoPagerAdapter to the shared uris list. A page listener keeps currentIndex and the "n/total"
 * title in step with the pager. A delete removes the entry from that same list and then rebuilds
 * the adapter. The back arrow, the system back key and deleting the last image all return the
 * list, possibly shortened, under "uris" as the RESULT_OK result.
 */
package net.pellato.android.duxue.module.home.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.widget.HackyViewPager;
import com.renvenia.widget.photoview.PhotoView;
import com.renvenia.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;

public class ShowPicturesPagerActivity extends BaseActivity implements
        View.OnClickListener {
    private static final String TAG = ShowPicturesPagerActivity.class
            .getSimpleName();
    /**
     * Replaced with a new instance after each delete, so the pager builds every page again from
     * the shortened list.
     */
    private PhotoPagerAdapter photoPagerAdapter;

    /**
     * The one list read by the adapter, the title and the result; a delete changes it in place,
     * and it goes back to the caller unchanged in type.
     */
    private ArrayList<Uri> uris;
    /**
     * Zero-based index of the image on screen; the title adds one, so index 2 of 5 images shows
     * "3/5".
     */
    protected int currentIndex;
    private HackyViewPager viewPager;

    private View topBar;
    private TextView titleView;
    private ImageView rightButton;

    /**
     * Deleting stays available unless the caller passes delete_able as false.
     */
    private boolean deleteAble = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_show_pictures_pager);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);

        topBar = findViewById(R.id.rl_top_bar);
        ((ImageView) findViewById(R.id.iv_top_bar_back))
                .setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        rightButton = (ImageView) findViewById(R.id.iv_top_bar_right);
        rightButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("uris")) {
            // The extra must be a serializable ArrayList of Uri; current_index, default 0, is read
            // only when uris is present.
            uris = (ArrayList<Uri>) intent.getSerializableExtra("uris");
            currentIndex = intent.getIntExtra("current_index", 0);
        }

        if (intent != null && intent.hasExtra("delete_able")) {
            deleteAble = intent.getBooleanExtra("delete_able", true);
        }

        // With no images there is nothing to page; the return matters because finish() does not
        // stop the rest of onCreate from running.
        if (uris == null || uris.size() == 0) {
            finish();
            return;
        }
        titleView.setText((currentIndex + 1) + "/" + uris.size());

        // Hides the delete button; onClick checks deleteAble again before it opens the dialog.
        if (!deleteAble) {
            findViewById(R.id.iv_top_bar_right).setVisibility(View.GONE);
        }

        photoPagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(photoPagerAdapter);
        // ViewPager raises limits below 1 to its default of 1, so the pages next to the current
        // one are still built.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(currentIndex);

        viewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position,
                            float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Fires only on a real page change; the new page is found by the Integer
                        // tag createPhotoView set on it, and its zoom is reset to 1.0.
                        if (currentIndex != position) {
                            View view = viewPager
                                    .findViewWithTag(position);
                            if (view != null) {
                                ((PhotoView) view).setScale(1.0F);
                            }
                            currentIndex = position;
                            titleView.setText((currentIndex + 1) + "/"
                                    + uris.size());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_top_bar_back:
            finishWithResult();
            break;
        case R.id.iv_top_bar_right:
            // The right button only opens the confirm dialog; nothing is removed until the user
            // confirms.
            if (deleteAble) {
                showDeleteDialog();
            }
            break;
        default:
            break;
        }
    }

    private void showDeleteDialog() {
        // The window is changed after show(), so that getWindow() returns the window the dialog
        // really uses.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(view);
        dialog.show();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();

        // 20dp is converted to pixels and used as padding around the decor, so the dialog with
        // MATCH_PARENT width spans the screen minus that inset.
        int padding = BaseInfoUtil.dipToPx(MyApplication.getInstance(), 20.0F);
        window.getDecorView().setPadding(padding, padding, padding, padding);
        // copyFrom keeps the window's other attributes, and only width and height are then
        // replaced.
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        TextView dialogTitleView = (TextView) view.findViewById(R.id.tv_title);
        dialogTitleView.setText(R.string.hint);

        view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);

        TextView contentView = (TextView) view.findViewById(R.id.tv_content);
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(R.string.are_you_sure_delete);

        TextView leftView = (TextView) view.findViewById(R.id.tv_left);
        leftView.setText(R.string.cancel);

        TextView rightView = (TextView) view.findViewById(R.id.tv_right);
        rightView.setText(R.string.ok);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // After the removal the index steps back one, unless it is already 0. With 5
                // images at index 3, one delete leaves 4 images at index 2, shown as "3/4".
                // Deleting at index 0 stays at 0 and shows the image that was second.
                uris.remove(currentIndex);
                if (uris.size() > 0) {
                    currentIndex = currentIndex == 0 ? 0 : currentIndex - 1;
                    titleView.setText((currentIndex + 1) + "/" + uris.size());
                    // Setting a new adapter throws away every page that exists; the default
                    // getItemPosition used by notifyDataSetChanged would keep the old pages.
                    photoPagerAdapter = new PhotoPagerAdapter();
                    viewPager.setAdapter(photoPagerAdapter);
                    viewPager.setCurrentItem(currentIndex);
                } else {
                    // The last image was deleted, so the empty list is returned and the screen
                    // closes.
                    finishWithResult();
                }
            }
        });
    }

    /**
     * Always RESULT_OK with the current list, even if nothing was deleted, so the caller can take
     * it as the new list.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("uris", uris);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Each page is a new PhotoView built for its position in uris, and that view is also the
     * page's key object.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPhotoView(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Reads the shared list each time it is called, so the count falls as soon as an entry
            // is removed.
            return uris.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds a zoomable view, loads the image through ImageUtil with a black placeholder, adds
         * the tap toggle for the top bar, then adds the view to the pager and tags it with its
         * position.
         */
        public View createPhotoView(final ViewGroup container, final int pos) {
            final PhotoView photoView = new PhotoView(container.getContext());
            String uriString = uris.get(pos).toString();
            LogUtil.error(TAG,
                    "uriString: "
                            + uriString
                            + ", uriString.charAt(uriString.length() - 5): "
                            + uriString.charAt(uriString.length() - 5));
            // Only URIs that start with "http" are rewritten through StringUtils.getImageUrl;
            // other URIs are loaded as given.
            if (uriString.startsWith("http")) {
                uriString = StringUtils
                        .getImageUrl(uriString);
                LogUtil.error(TAG, "uriString: " + uriString);
            }
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.black).considerExifParams(true)
                    .cacheInMemory(true).build();
            ImageUtil.loadImage(ShowPicturesPagerActivity.this, photoView,
                    uriString, R.color.black, true);
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    // 切换显示状态
                    if (topBar.getVisibility() != View.VISIBLE) {
                        topBar.setVisibility(View.VISIBLE);
                    } else {
                        topBar.setVisibility(View.GONE);
                    }
                }
            });

            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The page listener looks pages up by this tag; after a rebuild the tags follow the
            // new positions.
            photoView.setTag(pos);
            return photoView;
        }
    }

    /**
     * Holds an explicit list of page views, and a view's position is its index in that list.
     */
    class PicturesPagerAdapter extends PagerAdapter {

        private ArrayList<View> views = new ArrayList<View>();

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager to drop a view that is no longer in the list.
            int index = views.indexOf(object);
            if (index == -1)
                return POSITION_NONE;
            else
                return index;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            View view = views.get(pos);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Looks the view up by position in the list, not through the object passed in.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public int addViewAtEnd(View view) {
            // Appending at size() adds the view as the last page and returns its index.
            return addViewAt(view, views.size());
        }

        public int addViewAt(View view, int pos) {
            views.add(pos, view);
            return pos;
        }

        public int removeView(ViewPager pager, View view) {
            // The view must be in the list, since its index is passed straight to removeViewAt.
            return removeViewAt(pager, views.indexOf(view));
        }

        public int removeViewAt(ViewPager pager, int pos) {
            // Detaching the adapter and attaching it again makes the pager rebuild all pages from
            // the list after the removal; the removed position is returned.
            pager.setAdapter(null);
            views.remove(pos);
            pager.setAdapter(this);
            return pos;
        }

        public View getView(int pos) {
            return views.get(pos);
        }
    }

}
