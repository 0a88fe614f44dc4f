/*
 * Full-screen viewer for one image whose URL comes from the "image" extra. A tap anywhere closes
 * it. A long press opens a confirmation dialog, and confirming it downloads the image through
 * Glide into DownloadPhotoTarget. The dialog is built on the first long press and reused after
 * that.
 */
package com.renvenia.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.bumptech.glide.Glide;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.widget.photoview.PhotoView;
import com.renvenia.widget.photoview.PhotoViewAttacher;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.glide.DownloadPhotoTarget;

public class ShowWebImageActivity extends BaseActivity {


    /**
     * Null if the intent has no "image" extra.
     */
    private String imageUrl;
    private AlertDialog saveDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.show_webimage);
        imageUrl = getIntent().getStringExtra("image");

        PhotoView imageView = (PhotoView) findViewById(R.id.show_webimage_imageview);
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        ImageUtil.loadImage(this, imageView, imageUrl, 0, true);
    }

    /**
     * 使用Glide下载网络图片并交给DownloadPhotoTarget保存
     */
    public void saveImage() {
        Glide.with(this)
                .load(imageUrl)
                .downloadOnly(new DownloadPhotoTarget());
    }

    private void showSaveDialog() {
        // Reuses the dialog built on an earlier long press instead of creating another one.
        if (saveDialog != null) {
            saveDialog.show();
        } else {
            saveDialog = new AlertDialog.Builder(ShowWebImageActivity.this)
                    .setTitle(R.string.hint)
                    .setMessage(R.string.want_save_in_album)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // The save is posted to the current thread's looper, so it
                                    // runs after this click callback returns rather than inside
                                    // it.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveImage();
                                        }
                                    });
                                    // Closes the dialog right away; the posted save runs
                                    // afterwards.
                                    dialog.cancel();
                                }
                            }).setNegativeButton(R.string.cancel, null).create();
            saveDialog.show();
        }
    }
}
