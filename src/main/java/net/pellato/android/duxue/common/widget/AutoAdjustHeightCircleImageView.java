/*
 * CircleImageView whose measured height follows its measured width. When the aspectRatio attribute
 * is positive, height is width divided by it. Otherwise the width-to-height proportion of the
 * bitmap present at construction is used, and failing that, the size from the height spec.
 * setAspectRatio changes the ratio used by the next measure pass but does not request one.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.renvenia.russula.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AutoAdjustHeightCircleImageView extends CircleImageView {
    //读取XML中的比例
    private double aspectRatio;

    private int imageWidth, imageHeight;

    public AutoAdjustHeightCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoAdjustHeightImageView);
        // Index 0 is the first attribute of the AutoAdjustHeightImageView styleable, and 0 means
        // no ratio was given.
        aspectRatio = typedArray.getFloat(0, 0.0f);
        if (aspectRatio == 0.0d) {//未指定比例 根据原图片大小计算比例（不准，可能不能整除）
            // Only the drawable present at construction time is sampled, so a drawable set later
            // does not change the proportion.
            getImageSize();
        }
        typedArray.recycle();
    }

    private void getImageSize() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // The cast requires a BitmapDrawable; any other drawable type throws
            // ClassCastException here.
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight;
        if (aspectRatio > 0) {
            // Example: width 600 with ratio 1.5 gives height 400. The cast truncates, so 601 / 1.5
            // gives 400 as well.
            measureHeight = (int) (measureWidth / aspectRatio);
        } else {
            if (imageHeight > 0) {
                // Integer math multiplies first to keep precision: width 600 with a 300x200 bitmap
                // gives 600*200/300 = 400.
                measureHeight = measureWidth * imageHeight / imageWidth;
            } else {
                // With no ratio and no sampled bitmap, the parent's offered height is kept
                // whatever its mode.
                measureHeight = MeasureSpec.getSize(heightMeasureSpec);
            }
        }

        setMeasuredDimension(measureWidth, measureHeight);
    }

    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
