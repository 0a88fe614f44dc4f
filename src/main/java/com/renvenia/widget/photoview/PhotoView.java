/*
 * Wraps an ImageView with a PhotoViewAttacher that owns its matrix and touch handling. Every image
 * change goes through the attacher again, so the new picture is refitted and any zoom is reset.
 */
package com.renvenia.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with pinch zoom, drag and tap handling (see PhotoViewAttacher).
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The attacher is still null while ImageView's own constructor runs, and that constructor
		// can set an image from XML before the field is assigned.
		if (attacher != null) {
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	public void setScale(float scale) {
		attacher.setScale(scale);
	}
}
