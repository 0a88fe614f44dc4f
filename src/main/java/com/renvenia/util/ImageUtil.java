/*
 * Loads images into ImageViews through Glide and reshapes bitmaps: it sizes views to the screen,
 * rounds corners, adds a mirrored reflection, centers an icon with text and decodes files with
 * EXIF rotation. Every loadImage overload funnels into loadImageInternal, filling in 0 for a
 * missing placeholder or size, true for caching and null for a missing listener. Both file
 * decoders follow one order: decode first, read the EXIF orientation, then rotate only for 90, 180
 * or 270. The only shared state is pendingRunnable, which each layoutDrawableWithText call
 * replaces.
 */
package com.renvenia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renvenia.application.MyApplication;

import java.io.IOException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;

/**
 * 图片相关工具类
 */
public class ImageUtil {

	public static void loadImage(Context context, ImageView imageView, String imagePath, boolean isCached) {
		loadImage(context, imageView, imagePath, 0, isCached);
	}

	public static void loadImage(Context context, ImageView imageView, String imagePath) {
		loadImage(context, imageView, imagePath, 0);
	}

	public static void loadImage(Context context, final ImageView imageView, String imagePath, int dw, int dh) {
		loadImageInternal(context, imageView, imagePath, 0, true, null, dw, dh);
	}

	public static void loadImage(Context context, ImageView imageView, String imagePath, int defaultResId) {
		loadImage(context, imageView, imagePath, defaultResId, true);
	}

	public static void loadImage(Context context, ImageView imageView, String imagePath, boolean isCached,
			RequestListener<String, GlideDrawable> listener) {
		loadImage(context, imageView, imagePath, 0, isCached, listener);
	}

	public static void loadImage(Context context, ImageView imageView, String imagePath, int defaultResId,
			boolean isCached) {
		loadImage(context, imageView, imagePath, defaultResId, isCached, null);
	}

	public static void loadImage(Context context, ImageView imageView, String imagePath, int defaultResId,
			boolean isCached, RequestListener<String, GlideDrawable> listener) {
		loadImageInternal(context, imageView, imagePath, defaultResId, isCached, listener, 0, 0);
	}

	private static void loadImageInternal(Context context, final ImageView imageView, String imagePath,
			int defaultResId, boolean isCached, RequestListener<String, GlideDrawable> listener, int dw, int dh) {
		// No load is started without a context, or for an Activity that is already finishing.
		if (context == null || ((context instanceof Activity) && ((Activity) context).isFinishing()))
			return;
		SimpleTarget<GlideDrawable> mTarget = null;
		// A listener switches the output from the ImageView itself to a SimpleTarget that sets the
		// drawable by hand. With both dw and dh non-zero the target requests exactly that size,
		// for example 200×100. If either is 0, it uses the no-argument constructor's default size.
		if (listener != null) {
			if (dw != 0 && dh != 0) {
				mTarget = new SimpleTarget<GlideDrawable>(dw, dh) {
					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
						imageView.setImageDrawable(resource);
					}

				};
			} else {
				mTarget = new SimpleTarget<GlideDrawable>() {
					@Override
					public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
						imageView.setImageDrawable(resource);
					}

				};
			}
		}
		// With isCached true, Glide keeps both source and transformed results on disk (ALL) and
		// uses its memory cache. With false, both caches are bypassed, so every call fetches
		// imagePath again.
		if (isCached) {
			if (listener == null) {
				Glide.with(context).load(imagePath)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.crossFade()
				.placeholder(defaultResId)
				.into(imageView);
			}else{
				// The listener runs before mTarget. If its onResourceReady returns true, Glide
				// treats the result as handled and never calls mTarget, so the ImageView is left
				// unchanged.
				Glide.with(context).load(imagePath)
				.listener(listener)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.crossFade()
				.placeholder(defaultResId)
				.into(mTarget);
			}
			
		} else {
			if (listener == null) {
				Glide.with(context).load(imagePath)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.crossFade()
				.placeholder(defaultResId)
				.into(imageView);
			}else{
				Glide.with(context).load(imagePath)
				.listener(listener)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.skipMemoryCache(true)
				.crossFade()
				.placeholder(defaultResId)
				.into(mTarget);
			}
		}
	}
	
	/**
	 * 设置根据屏幕比例拉伸后的图片
	 * @param view
	 * @param resId
	 * @param ration
	 */
	public static void setScaledBackground(View view,int resId,float ration){
		// Sizing comes first so the view already holds its final LayoutParams when the background
		// is applied.
		scaleViewToScreen(view, resId, ration);
		view.setBackgroundResource(resId);
	}
	public static void setScaledImage(ImageView imageView,int resId,float ration){
		scaleViewToScreen(imageView, resId, ration);
		// The full resource is decoded here, after scaleViewToScreen read only its bounds. It then
		// goes through roundCorners with a 6 px radius, measured in the bitmap's own pixels.
		Bitmap bmp = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId);
		imageView.setImageBitmap(roundCorners(bmp,6));
	}
	
	/**
	 * Width is the screen width times ration, and height keeps the image's aspect ratio. For
	 * example, screen 1080 and ration 0.5 give width 540; an image 400×300 then gets height 300 ×
	 * 540/400 = 405. The view must already have LayoutParams, or lp.height throws a
	 * NullPointerException.
	 */
	public static void scaleViewToScreen(View view,int resId,float ration){
		float viewWidthScaled = BaseInfoUtil.getScreenWidth()*ration;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With this flag set, decoding fills only outWidth and outHeight and allocates no pixels,
		// so measuring even a large resource stays cheap.
		options.inJustDecodeBounds = true;
		
		BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), resId, options);
		float imageWidth = options.outWidth, imageHeight = options.outHeight;
		float imageWidthScaled = viewWidthScaled;
		float imageHeightScaled = imageHeight*(viewWidthScaled/imageWidth);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = (int)imageHeightScaled;
		lp.width = (int)imageWidthScaled;
		view.setLayoutParams(lp);
	}
	
	 /**
	   * 圆角美化
	   * @param bit
	   * @param pixels
	   * @return
	   */
	  public static Bitmap roundCorners(Bitmap bit, int pixels) {
	    // Builds the result in a fresh ARGB_8888 bitmap of the same size and leaves the input
	    // bitmap unmodified. The opaque grey rounded rectangle drawn first serves only as an alpha
	    // mask; its color never shows.
	    Bitmap output = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(),
	        Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);

	    int color = 0xFF424242;
	    Paint paint = new Paint();
	    Rect rect = new Rect(0, 0, bit.getWidth(), bit.getHeight());
	    RectF rectF = new RectF(rect);
	    float roundPx = pixels;

	    paint.setAntiAlias(true);
	    canvas.drawARGB(0, 0, 0, 0);
	    paint.setColor(color);

	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	    // SRC_IN has to be set after the mask is drawn. It keeps source pixels only where the mask
	    // is opaque, so the corners outside the rounded rectangle stay transparent.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bit, rect, rect, paint);
	    return output;
	  }
	  
	  /**
	   * 倒影效果
	   * @param originalImage
	   * @return
	   */
	  public static Bitmap reflect(final Bitmap originalImage) {
		  // The output is height + height/4 tall, so a 400 px image gets a 100 px reflection and a
		  // 500 px result. Because height/4 uses integer division, an image under 4 px tall gives
		  // a zero reflection height, and the createBitmap call below then throws
		  // IllegalArgumentException.
		  int width = originalImage.getWidth();
		  int height = originalImage.getHeight();
		  final int reflectionHeight = height / 4;

		  final Matrix matrix = new Matrix();
		  // preScale(1, -1) flips the copied bottom quarter upside down, so its lowest row ends up
		  // at the top of the reflection.
		  matrix.preScale(1f, -1f);

		  final Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height - reflectionHeight, width, reflectionHeight, matrix, false);

		  final Bitmap output = Bitmap.createBitmap(width, height + reflectionHeight, Bitmap.Config.ARGB_8888);

		  final Canvas canvas = new Canvas(output);
		  canvas.drawBitmap(originalImage, 0, 0, null);

		  // A new Paint draws opaque black, so this leaves a 1 px dark line at y = height between
		  // the image and its reflection, which starts at height + 1.
		  canvas.drawRect(0, height, width, height + 1, new Paint());
		  canvas.drawBitmap(reflectionImage, 0, height + 1, null);

		  final Paint shaderPaint = new Paint();
		  // The gradient runs from alpha 0x70 at the original's bottom edge down to 0. DST_IN
		  // multiplies the existing pixels' alpha by it, which fades the reflection out while the
		  // drawn rectangle leaves the original above height untouched.
		  final LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, output.getHeight() + 1, 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
		  shaderPaint.setShader(shader);
		  shaderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		  canvas.drawRect(0, height, width, output.getHeight() + 1, shaderPaint);

		  return output;
	  }
	  /**
	   * Holds only the latest runnable. A second call overwrites it, while a runnable posted
	   * earlier still runs from its own view's queue.
	   */
	  private static Runnable pendingRunnable;
	  // 等待 TextView 测量完成后，把左侧图标和文字一起水平居中
	  public static void layoutDrawableWithText(TextView tv,int drawableId, final int space){
			pendingRunnable = new Runnable(){
				@Override
				public void run() {
					// Retries every 300 ms while the view has no measured width. The retries are
					// posted on the view, so they stop once it leaves its window.
					if (tv.getMeasuredWidth() == 0) {
						tv.postDelayed(this, 300);
						return;
					}
					Drawable drawable = tv.getResources().getDrawable(drawableId);
					int width = tv.getMeasuredWidth();
					int height = tv.getMeasuredHeight();
					Rect bounds = new Rect();
					// Text bounds are measured with the view's own Paint, so they follow its
					// current font and text size.
					tv.getPaint().getTextBounds(tv.getText().toString(), 0, tv.getText().length(), bounds);
					int textHeight = bounds.height();
					int textWidth = bounds.width();
					int drawableWidth = drawable.getIntrinsicWidth();
					int drawableHeight = drawable.getIntrinsicHeight();
					int totalHeight = textHeight + drawableHeight + space;
					// For example, width 300, text 100, icon 40 and space 10 give totalWidth 150
					// and x = 150 − 75 = 75. When totalWidth exceeds the view width, x stays 0 and
					// no centering shift is applied.
					int totalWidth = textWidth + drawableWidth + space;
					int x =0;
					if (width>=totalWidth){
						x = width/2 - totalWidth /2;
					}
					int y = height/2 - totalHeight /2;
					// Any existing compound drawables are replaced by this one alone on the left.
					// The left padding x then shifts it, and the drawable padding of −x offsets
					// the text by the same amount.
					tv.setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null);
					tv.setPadding(x, 0, 0, 0);
					tv.setCompoundDrawablePadding(-x);
				}
			};
			// The first attempt runs 300 ms after the call, on the UI thread through the view's
			// handler, and retries from there.
			tv.postDelayed(pendingRunnable, 300);
		}
	  
	  /**
	   * 加载图片
	 * @param pathName
	 * @param opts
	   * @see {@link BitmapFactory#decodeFile(String, android.graphics.BitmapFactory.Options)}
	 * @return
	 */
public static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
	  return BitmapFactory.decodeFile(pathName, opts);
	}
  
/**
 * 加载图片
 * @param pathName
 * @see {@link BitmapFactory#decodeFile(String)}
 * @return
 */
public static Bitmap decodeFile(String pathName) {
	  return BitmapFactory.decodeFile(pathName);
	}
  
  /**
   * 加载图片并旋转图片
   * 一部分手机照相时，拍到的照片图片方向是垂直的，这种情况下 返回图片为rotatedBitmap，
   * 一部分则不是，这种情况下rotatedBitmap==srcBitmap
   * @param pathName
   * @param opts
   * @param flag 是否根据图片原始旋转方向将图片转正
   * @return 旋转后的图片对象
   */
  public static Bitmap decodeFileWithOrientation(String pathName, BitmapFactory.Options opts, boolean flag){
	  Bitmap bitmap = null;
		if (!flag) {
			bitmap = decodeFile(pathName, opts);
		} else {
			//1.拍摄的原图片
			bitmap = decodeFile(pathName, opts);
			//2.读取方向信息
			ExifInterface exif = null;
			try {
				// An unreadable file is only logged and leaves exif null, so the orientation stays
				// 0 and the bitmap is returned as decoded. If decodeFile itself returned null,
				// null is returned.
				exif = new ExifInterface(pathName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			int orientation = 0;
			if (exif != null) {
				// Only the three pure rotation tags map to degrees. NORMAL, UNDEFINED and the
				// mirrored tags all become 0, so such images come back as decoded.
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
				default:
					orientation = 0;
					break;
				}
			}
			Log.i("读取图片中相机方向信息", "" + orientation);
			if (orientation!=0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(orientation);
				//3.根据方向矩阵旋转图片
				if (bitmap != null) {
					// Filtering is on for smoother rotated pixels. A 4000×3000 decode rotated by
					// 90 comes back as a new 3000×4000 bitmap.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}
		}
		return bitmap;
  }
  
  /**
   * 根据屏幕的高和宽生成缩略图
   * 加载图片并旋转图片
   * 一部分手机照相时，拍到的照片图片方向是垂直的，这种情况下 返回图片为rotatedBitmap，
   * 一部分则不是，这种情况下rotatedBitmap==srcBitmap
   * @param pathName
   * @param opts
   * @param flag 是否根据图片原始旋转方向将图片转正
   * @return 旋转后的图片对象
   */
  public static Bitmap decodeScaledFileWithOrientation(String pathName, BitmapFactory.Options opts, boolean flag){
	  // Follows the same path as decodeFileWithOrientation and differs only inside the rotation
	  // branch, where the image is also shrunk.
	  Bitmap bitmap = null;
		if (!flag) {
			bitmap = decodeFile(pathName, opts);
		} else {
			//1.拍摄的原图片
			bitmap = decodeFile(pathName, opts);
			//2.读取方向信息
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(pathName);
			} catch (IOException e) {
				e.printStackTrace();
			}
			int orientation = 0;
			if (exif != null) {
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					orientation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					orientation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					orientation = 270;
					break;
				default:
					orientation = 0;
					break;
				}
			}
			Log.i("读取图片中相机方向信息", "" + orientation);
			if (orientation!=0) {
				Matrix matrix = new Matrix();
				// setScale(1, 1) starts the matrix from identity. Because the shrink is added
				// later with preScale, it applies before the rotation.
				matrix.setScale(1, 1);
				matrix.postRotate(orientation);
				//3.根据方向矩阵旋转图片
				if (bitmap != null) {
					// Before rotating, this scales the whole image down to fit. Width is capped at
					// Common's getScreenHeight() and height at getScreenDensity() × 200, so
					// density 3 gives 600 px. The scaling only happens when a rotation applies;
					// unrotated decodes come back full size.
					float scale = Math.min(1f, Math.min(Common.getInstance().getScreenHeight() / (float) bitmap.getWidth(), Common.getInstance().getScreenDensity() * 200.0F / bitmap.getHeight()));
					// For example, a 4000×3000 bitmap with screen height 1920 and density 3 gives
					// 1920/4000 = 0.48 and 600/3000 = 0.2. The scale is 0.2, so the bitmap becomes
					// 800×600 and then 600×800 after a 90° rotation. Because of the outer min with
					// 1, the image is never enlarged.
					matrix.preScale(scale, scale);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				}
			}
		}
		return bitmap;
  }
}
