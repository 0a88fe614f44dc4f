/*
 * Keeps three matrices: a base fit, a user zoom and pan, and their product, which is handed to the
 * view. Touch events go first to the scale detector and then to the gesture detector. Pinches,
 * drags and double taps all edit the user matrix and then call applyMatrix. Layout and image
 * changes go through update, which refits and drops any zoom.
 */
package com.renvenia.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Adds pinch zoom, drag and tap handling to an ImageView through its image matrix. The image is
 * first fitted into the view and centred; the zoom then ranges from 1 to 3 times that.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private static final float MAX_SCALE = 3.0f;

	private final ImageView imageView;
	/**
	 * Fit of the drawable into the padded view, rebuilt only by update.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * User zoom and pan in view coordinates; its x scale is the zoom level, 1 meaning fitted.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Scratch product of base then supp, refilled by each applyMatrix.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (viewTapListener != null) {
					viewTapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 returns to the fit; otherwise the view jumps to 1.5, half of
				// MAX_SCALE, around the view centre.
				setScale(getScale() > 1.0f ? 1.0f : MAX_SCALE / 2);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The detector reports distance as previous minus current position, so the sign is
				// flipped to make the image follow the finger.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				imageView.performLongClick();
			}
		});
		scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps the zoom to the range 1 to MAX_SCALE and then rewrites the factor so the
				// step lands exactly on the clamp. For example, at 2.8 with a raw factor of 1.2,
				// the target 3.36 becomes 3, so the factor used is 3 / 2.8 ≈ 1.07.
				float target = Math.max(1.0f, Math.min(MAX_SCALE, getScale() * factor));
				factor = target / getScale();
				// Scaling about the pinch focus keeps the point under the fingers in place.
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// Reads only the x scale; pinches and setScale scale both axes alike, so it stands for the
		// zoom.
		return values[Matrix.MSCALE_X];
	}

	public void setScale(float scale) {
		// Replaces the whole user matrix, so any pan is lost and the zoom is taken about the view
		// centre.
		suppMatrix.setScale(scale, scale, imageView.getWidth() / 2f, imageView.getHeight() / 2f);
		applyMatrix();
	}

	/** Fits the drawable into the view, called when the drawable or the size changes. */
	public void update() {
		Drawable drawable = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		// Stays identity when the drawable or the padded view has no positive size, so the image
		// is then drawn unscaled.
		baseMatrix.reset();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& viewWidth > 0 && viewHeight > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		// Earlier zoom and pan are dropped because they were relative to the old fit.
		suppMatrix.reset();
		applyMatrix();
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies supp after base, so the user matrix acts on the already fitted image
		// in view coordinates.
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getParent() != null && getScale() > 1.0f) {
			// While zoomed in, the drag moves the photo rather than the pager.
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Always consumes the event so the detectors see the whole gesture, including its later
		// moves.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a real change of bounds refits, so layout passes that keep the size do not reset
		// the zoom.
		if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
			update();
		}
	}
}
