/*
 * Shows a full-screen, swipeable gallery of the image attachments passed in the launching Intent,
 * starting at a given page. The adapter builds each page. It loads the full image at once for the
 * starting page and in the background for the pages next to it, and it records those background
 * loads in pendingPositions. When the user swipes to a page whose load is not pending, the
 * page-change listener finds that page by its tag and loads its image again at normal scale.
 * Tapping a page closes the screen, and a long press asks to confirm, then downloads that page's
 * image through Glide.
 */
package net.pellato.android.duxue.module.mine.growthfile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.widget.HackyViewPager;

import java.util.ArrayList;
import java.util.HashSet;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.glide.DownloadPhotoTarget;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.bean.ImageAttachment;

import com.renvenia.widget.photoview.PhotoView;
import com.renvenia.widget.photoview.PhotoViewAttacher;

public class ShowImagesPagerActivity extends BaseActivity {

    private static final String TAG = ShowImagesPagerActivity.class.getSimpleName();

    private HackyViewPager viewPager;
    private PhotoPagerAdapter photoPagerAdapter;

    /**
     * Index of the page selected last. It starts from the "current_index" extra and is updated at
     * the end of each onPageSelected, so createPage and the listener can tell the starting or
     * already-visited page from a newly selected one.
     */
    protected int currentIndex;
    private ArrayList<ImageAttachment> attachments;

    /**
     * Positions whose full-image load createPage started while the page was not current. Each is
     * removed when its load succeeds or fails, and onPageSelected does not reload a position while
     * it is still in here.
     */
    private HashSet<Integer> pendingPositions = new HashSet<>();
    /**
     * When true, every page loads attachment.getPhoto() as given: no local path, no
     * StringUtils.getImageUrl conversion and no thumbnail.
     */
    private boolean doNotChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_showimages_pager);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);

        Intent intent = getIntent();
        // Extras are read only when "attachments" is present; otherwise the fields keep their
        // defaults of a null list, index 0 and doNotChange false.
        if (intent != null && intent.hasExtra("attachments")) {
            attachments = (ArrayList<ImageAttachment>) intent.getSerializableExtra("attachments");
            currentIndex = intent.getIntExtra("current_index", 0);//显示的图片的position
            doNotChange = intent.getBooleanExtra("do_not_change", false);
        }

        // With no attachments the activity stays open with an empty pager, because no adapter or
        // page listener is attached.
        if (attachments == null || attachments.size() == 0) {
            return;
        }
        photoPagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(photoPagerAdapter);
        // Keeps one page on each side of the current one alive, so createPage builds neighbours
        // before they are swiped to and their views can be found by tag.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.error(ShowImagesPagerActivity.class.getSimpleName(), "mCurrentIndex: " + currentIndex + ", position: " + position + "doNotNeed1Change:" + doNotChange);
                ImageAttachment attachment = attachments.get(position);
                // Same source choice as createPage: the raw photo when doNotChange is set, else a
                // non-empty local path, else the photo run through StringUtils.getImageUrl.
                String url = doNotChange ? attachment.getPhoto() : (!TextUtils.isEmpty(attachment.getLocalPath()) ? attachment.getLocalPath() : StringUtils.getImageUrl(attachment.getPhoto()));
                // Reloads only when the selection moved to another page and that page has no
                // background load still running. For example, starting at index 2 and swiping to 3
                // after page 3's first load finished reloads page 3, while swiping there with the
                // load still pending does nothing here.
                if (currentIndex != position && !pendingPositions.contains(position)) {
                    // createPage tags each page with its Integer position. A null result means the
                    // page is not attached, and then nothing is loaded.
                    View view = ShowImagesPagerActivity.this.viewPager.findViewWithTag(position);
                    if (view != null) {
                        final PhotoView largeImage = (PhotoView) view.findViewById(R.id.iv_large);
                        final ImageView smallImage = (ImageView) view.findViewById(R.id.iv_small);
                        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);

                        // Resets any zoom left from an earlier visit before the image is loaded
                        // again.
                        largeImage.setScale(1);
                        ImageUtil.loadImage(ShowImagesPagerActivity.this, largeImage, url, 0, true, new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(MyApplication.getInstance(), R.string.down_load_original_pic_fail, Toast.LENGTH_SHORT).show();
                                // Returning false lets Glide go on with its normal handling of the
                                // failure or of the ready image on the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                                progressBar.setVisibility(View.GONE);
                                smallImage.setVisibility(View.GONE);
                                return false;
                            }
                        });
                    }
                }
                // Updated only after the check above, which has to compare against the page
                // selected before.
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Opens the pager on the requested starting page.
        viewPager.setCurrentItem(currentIndex);

    }

    /**
     * Builds one page view per attachment; instantiateItem returns the page view itself as the
     * page key.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return attachments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            return createPage(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPage(ViewGroup parent, final int position) {
            // Inflated without a parent; it is added to the container at match-parent size near
            // the end of this method.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_vp_photo_view, null);
            final PhotoView largeImage = (PhotoView) view.findViewById(R.id.iv_large);
            final ImageView smallImage = (ImageView) view.findViewById(R.id.iv_small);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
            ImageAttachment attachment = attachments.get(position);
            final String url;
            final String miniUrl;
            // url feeds the full-size PhotoView and the save dialog. miniUrl is set only for
            // remote photos and feeds the small placeholder image shown while the full one loads.
            if (ShowImagesPagerActivity.this.doNotChange) {
                url = attachment.getPhoto();
                miniUrl = null;
            } else if (!TextUtils.isEmpty(attachment.getLocalPath())) {
                url = attachment.getLocalPath();
                miniUrl = null;
            } else {
                url = StringUtils.getImageUrl(attachment.getPhoto());
                miniUrl = StringUtils.getImageUrl(attachment.getPhoto());
            }

            // The progress bar stays visible until one of the load listeners below hides it, on
            // success or on failure.
            progressBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(miniUrl)) {
                smallImage.setVisibility(View.VISIBLE);
                ImageUtil.loadImage(ShowImagesPagerActivity.this, smallImage, miniUrl, 0, true);
            }
            // The starting page loads its full image straight away and reports a failure with a
            // toast. Any other page is first registered as pending, and its listener shows the
            // toast only if that page is the one on screen.
            if (currentIndex == position) {
                ImageUtil.loadImage(ShowImagesPagerActivity.this, largeImage, url, 0, true, new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(MyApplication.getInstance(), R.string.down_load_original_pic_fail, Toast.LENGTH_SHORT).show();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                        progressBar.setVisibility(View.GONE);
                        smallImage.setVisibility(View.GONE);
                        return false;
                    }
                });
            } else {
                // Added before the load starts, so that onPageSelected does not start a second
                // load for this position.
                pendingPositions.add(position);
                ImageUtil.loadImage(ShowImagesPagerActivity.this, largeImage, url, 0, true, new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        pendingPositions.remove(position);
                        progressBar.setVisibility(View.GONE);
                        // Avoids a toast for a neighbouring page the user is not looking at.
                        if (viewPager.getCurrentItem() == position) {
                            Toast.makeText(MyApplication.getInstance(), R.string.down_load_original_pic_fail, Toast.LENGTH_SHORT).show();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                        pendingPositions.remove(position);
                        progressBar.setVisibility(View.GONE);
                        smallImage.setVisibility(View.GONE);
                        return false;
                    }
                });
            }

            // A tap on the placeholder, the progress bar or the full image closes the gallery.
            smallImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            largeImage.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float v, float v2) {
                    finish();
                }
            });
            // Offers this page's url for download. Returning false leaves the long-click event
            // unconsumed.
            largeImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showSaveDialog(url);
                    return false;
                }
            });
            parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // onPageSelected looks up this Integer tag with findViewWithTag.
            view.setTag(position);
            return view;
        }

    }

    public void downloadImage(String url) {
        // Fetches the image at url with Glide's downloadOnly and hands the result to a
        // DownloadPhotoTarget.
        Glide.with(this).load(url).downloadOnly(new DownloadPhotoTarget());
    }

    /**
     * Builds a confirm dialog from the dialog_confirm layout. Confirming downloads path;
     * cancelling only closes the dialog.
     */
    private void showSaveDialog(final String path) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(dialogView);
        dialog.show();

        WindowManager.LayoutParams windowAttributes = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Pads the dialog window by 20 dp on every side while letting it span the full width, so
        // the box sits 20 dp in from each screen edge.
        int padding = BaseInfoUtil.dipToPx(MyApplication.getInstance(), 20);
        window.getDecorView().setPadding(padding, padding, padding, padding);
        // Starts from the window's current attributes, so only the width and height change.
        windowAttributes.copyFrom(window.getAttributes());
        windowAttributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowAttributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(windowAttributes);

        TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
        title.setText(R.string.hint);

        View divider = dialogView.findViewById(R.id.view_divider);
        divider.setVisibility(View.VISIBLE);

        TextView content = (TextView) dialogView.findViewById(R.id.tv_content);
        content.setVisibility(View.VISIBLE);
        content.setText(R.string.want_save_in_album);

        TextView left = (TextView) dialogView.findViewById(R.id.tv_left);
        left.setText(R.string.cancel);
        TextView right = (TextView) dialogView.findViewById(R.id.tv_right);
        right.setText(R.string.ok);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                // Posted so the download runs after the current click handling, once the dialog
                // has been cancelled.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        downloadImage(path);
                    }
                });
            }
        });

    }

}
