/*
 * Measures itself so its height follows the width it is given. The height comes from a ratio set
 * in XML, or else from the drawable's intrinsic proportions, or else from the ImageView's own
 * measurement.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvenia.russula.R;

/**
 * ImageView whose height follows its width, using the XML ratio (width / height, index 0 of the
 * AutoAdjustHeightImageView styleable) or, failing that, the drawable's own size.
 */
public class AutoAdjustHeightImageView extends ImageView {

    private double aspectRatio;

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoAdjustHeightImageView);
        // The ratio is read as a float with default 0, and 0 or any negative value means no ratio
        // was set.
        aspectRatio = typedArray.getFloat(0, 0.0f);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super call runs first so getMeasuredHeight holds a value for the last fallback.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        Drawable drawable = getDrawable();
        int measureHeight;
        if (aspectRatio > 0) {
            // The ratio is width over height; for example, width 1080 with ratio 1.5 gives a
            // height of 720.
            measureHeight = (int) (measureWidth / aspectRatio);
        } else if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // Multiplication comes before division to keep int precision; for example, width 1080
            // with a 400x300 drawable gives 1080*300/400 = 810.
            measureHeight = measureWidth * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        } else {
            measureHeight = getMeasuredHeight();
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }
}
