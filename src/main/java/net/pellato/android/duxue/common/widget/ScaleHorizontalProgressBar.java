/*
 * Draws a rounded horizontal bar whose inner fill reaches a position derived from a numeric value,
 * with optional tick marks and labels below and an optional value label with a short pointer line
 * above. onMeasure fixes the size, places the bar and builds the tick values and x positions
 * through calculateScales. setCurrentNum turns a value into a target x from those ticks. onDraw
 * paints everything and, while animating, moves the fill's right edge by a few pixels per frame
 * until it reaches that target. setAnimation has to be called before setCurrentNum for a change to
 * animate.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvenia.russula.R;
import com.orhanobut.logger.Logger;

import net.pellato.android.duxue.common.util.BaseInfoUtil;

public class ScaleHorizontalProgressBar extends View {

    private final static boolean DEFAULT_LEADING_SCALE = false;
    private final static boolean DEFAULT_SHOW_TEXT = false;
    private final static boolean DEFAULT_SHOW_LABELS = false;
    /**
     * Converted from 28dp to pixels once, when the class loads.
     */
    private final static int DEFAULT_HEIGHT = BaseInfoUtil.dipToPx(28);
    private final static int DEFAULT_PADDING = 0;
    private final static int DEFAULT_CORNER = 0;
    private final static int DEFAULT_COLOR = Color.BLACK;
    private final static int DEFAULT_OFFSET = 0;

    private RectF barRect;
    private int barHeight = DEFAULT_HEIGHT;
    private int progressPadding = DEFAULT_PADDING;
    private RectF progressRect;
    private Paint barPaint;
    private int barColor = DEFAULT_COLOR;
    private Paint scalePaint;
    private int viewWidth;
    private int viewHeight;
    private int[] scaleValues;
    /**
     * Holds four floats per tick (x0, y0, x1, y1), the layout Canvas.drawLines expects, so tick i
     * starts at index i * 4.
     */
    private float[] scaleLinePoints;// 存放连线的点坐标
    private float scaleInterval; // 刻度间隔
    private boolean showScale = DEFAULT_SHOW_LABELS; // 是否显示刻度
    private boolean leadingScale = DEFAULT_LEADING_SCALE;
    private int minValue = 0; // 最小值
    private int maxValue = 0; // 最大值
    /**
     * Starts equal to showScale from the XML attributes; calculateScales overwrites it on every
     * measure pass.
     */
    private boolean scaleValid; // 传入的最大最小值和分级数是否有效
    /**
     * Only accepted when it equals maxValue - minValue, so each tick covers exactly one unit.
     */
    private int stepValue = 0; // 最大最小值分割片数
    private int strokeWidth = BaseInfoUtil.dipToPx(1);// 边框粗细
    /**
     * Inset of the bar from the left edge, equal to the 1dp outline thickness.
     */
    private int horizontalMargin = strokeWidth; // view内容的横向边距
    /**
     * Pixels moved per frame; setCurrentNum sets its sign to the direction of travel.
     */
    private int speed = 5; // 绘制进度的速度
    private boolean running; // 是否正在动画状态
    private boolean animating; // 是否要显示动画
    private float indicatorX; // 进度条当前右端的坐标x
    private boolean showValue;
    private float textX; // 上方文本坐标x
    private Paint textPaint;
    /**
     * Differs from targetX only when the value reaches maxValue: the fill then runs to the bar's
     * end while the label stays at the value's own position.
     */
    private float limitX; // 进度条动画终点的坐标x
    private float targetX; // 当前数值对应的坐标x
    /**
     * Space kept above the bar for the value label, and kept below it for tick labels when
     * onMeasure caps the height.
     */
    private float textOffset = BaseInfoUtil.dipToPx(30);  //文本偏移
    private boolean animateText; // 是否显示文本动画
    private float barTop;
    private float barBottom;
    private float currentNum;

    public ScaleHorizontalProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public ScaleHorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleHorizontalProgressBar, defStyleAttr, 0);
        progressPadding = a.getDimensionPixelSize(R.styleable.ScaleHorizontalProgressBar_progressPadding, DEFAULT_PADDING);
        barColor = a.getColor(R.styleable.ScaleHorizontalProgressBar_progressBarColor, DEFAULT_COLOR);
        showScale = a.getBoolean(R.styleable.ScaleHorizontalProgressBar_showScale, DEFAULT_SHOW_LABELS);
        leadingScale = a.getBoolean(R.styleable.ScaleHorizontalProgressBar_leadingScale, DEFAULT_LEADING_SCALE);
        showValue = a.getBoolean(R.styleable.ScaleHorizontalProgressBar_showValue, DEFAULT_SHOW_TEXT);
        barHeight = a.getDimensionPixelSize(R.styleable.ScaleHorizontalProgressBar_progressBarHeight, DEFAULT_HEIGHT);
        minValue = a.getInteger(R.styleable.ScaleHorizontalProgressBar_minValue, 0);
        maxValue = a.getInteger(R.styleable.ScaleHorizontalProgressBar_maxValue, 0);
        stepValue = a.getInteger(R.styleable.ScaleHorizontalProgressBar_stepValue, 0);
        scaleValid = showScale;
        a.recycle();
        initPaints();
    }

    /**
     * 计算刻度值和点坐标
     */
    private void calculateScales() {
        // With min 0, max 5 and step 5, this passes and yields six ticks 0..5; with min 0, max 10
        // and step 5 it fails because the difference is not equal to the step.
        if (minValue == 0 && maxValue == 0 || maxValue < minValue || stepValue == 0
                || maxValue - minValue != stepValue) {
            scaleValid = false;
            return;
        }

        scaleValid = true;
        scaleValues = new int[stepValue + 1];
        scaleLinePoints = new float[scaleValues.length * 4];

        // 计算刻度间间隔位置
        float startX;
        if (leadingScale) {// 首位留有余白
            // The division is integer division before the float assignment, so the gap is
            // truncated: width 400, margin 2 and barHeight 56 give 340 / 6 = 56, and the first
            // tick sits one gap in, at 56 + 2 + 28 = 86.
            scaleInterval = (viewWidth - horizontalMargin * 2 - barHeight) / (stepValue + 1);
            startX = scaleInterval + horizontalMargin + barHeight / 2;
        } else {
            // Without the leading gap the same numbers give 340 / 5 = 68, with ticks at 30, 98,
            // 166 and so on, starting at the centre of the bar's rounded left end.
            scaleInterval = (viewWidth - horizontalMargin * 2 - barHeight) / stepValue;
            startX = horizontalMargin + barHeight / 2;
        }
        for (int i = 0; i < scaleValues.length; i++) {
            // Because the earlier check forces (maxValue - minValue) / stepValue to 1, the values
            // are simply minValue, minValue + 1, and so on.
            scaleValues[i] = minValue + ((maxValue - minValue) / stepValue) * i;
            scaleLinePoints[i * 4] = startX + i * scaleInterval;
            // Each tick is a vertical segment starting just under the outline and running 10dp
            // down.
            scaleLinePoints[i * 4 + 1] = barBottom + strokeWidth;
            scaleLinePoints[i * 4 + 2] = startX + i * scaleInterval;
            scaleLinePoints[i * 4 + 3] = barBottom + BaseInfoUtil.dipToPx(10) + strokeWidth;
            Logger.d("mScale[" + i + "]" + " : " + scaleValues[i]);
        }

    }


    private void initPaints() {
        barPaint = new Paint();
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(strokeWidth);
        barPaint.setAntiAlias(true);
        barPaint.setStyle(Paint.Style.STROKE);
        textPaint = new Paint();
        textPaint.setColor(barColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text sizes are raw pixels, not dp; the 24 added to label positions in onDraw matches
        // scalePaint's size.
        textPaint.setTextSize(28);
        scalePaint = new Paint();
        scalePaint.setColor(getResources().getColor(R.color.seletor2));
        scalePaint.setTextSize(24);
        scalePaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        Logger.d("height:" + viewHeight);
        if (showScale) {
            if (showValue) {
                // The height is only ever reduced: room for the bar, the outline, and one
                // textOffset for each enabled text row. A smaller given height is kept as it is.
                if (viewHeight > barHeight + textOffset + textOffset + strokeWidth * 2) {
                    viewHeight = (int) (barHeight + textOffset + textOffset + strokeWidth * 2);
                }
            } else {
                if (viewHeight > barHeight + textOffset + strokeWidth * 2) {
                    viewHeight = (int) (barHeight + textOffset + strokeWidth * 2);
                }
            }
        } else {
            if (viewHeight > barHeight + strokeWidth * 2) {
                viewHeight = barHeight + strokeWidth * 2;
            }
        }
        // The bar moves down by textOffset when the value label needs room above it.
        barTop = horizontalMargin + (showValue ? textOffset : 0);
        barBottom = barTop + barHeight;
        // The right edge is viewWidth minus twice the margin, not viewWidth minus one margin.
        barRect = new RectF(horizontalMargin, barTop, viewWidth - horizontalMargin * 2, barBottom);
        // The fill keeps its current right edge; before any value it has zero width (left == right)
        // and stays invisible until setCurrentNum or the animation moves its right edge.
        progressRect = new RectF(horizontalMargin + progressPadding, barTop + progressPadding,
                Math.max(horizontalMargin + progressPadding, indicatorX), barBottom - progressPadding);
        calculateScales();
        // The parent's measurement is replaced at once by the capped size below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 背景
        canvas.drawRoundRect(barRect, barHeight / 2, barHeight / 2, barPaint);
        // 进度条
        if (progressRect != null) {
            // The fill is painted with textPaint, so it shares barColor. Its corner radius is half
            // the inner height, using integer division.
            canvas.drawRoundRect(progressRect, (barHeight - progressPadding * 2) / 2,
                    (barHeight - progressPadding * 2) / 2, textPaint);
        }
        //  刻度线和文本
        if (showScale && scaleValid) {
            if (scaleLinePoints != null) {
                canvas.drawLines(scaleLinePoints, scalePaint);
                for (int i = 0; i < scaleValues.length; i++) {
                    // The label baseline is set 4dp plus the 24px text size below the tick's lower
                    // end, and the text is centred on the tick's x.
                    canvas.drawText("" + scaleValues[i], scaleLinePoints[i * 4], scaleLinePoints[i * 4 + 3] + BaseInfoUtil.dipToPx(4) + 24, scalePaint);
                }
            }
        }

        // 绘制上方单独的文本和指示线
        if (showValue) {
            // A zero value draws no label or pointer; setCurrentNum also never stores zero.
            if (currentNum != 0) {
                canvas.drawLine(textX, barTop - BaseInfoUtil.dipToPx(10), textX, barTop, textPaint);
                canvas.drawText("" + currentNum, textX, barTop - strokeWidth - BaseInfoUtil.dipToPx(14), textPaint);
            }
        }

        // Each frame advances the fill by speed and then calls invalidate, so the redraws keep
        // going until running is cleared.
        if (animating && running) {
            indicatorX += speed;
            // A step that passes limitX in either direction is pulled back onto it, and the
            // animation stops.
            if (speed > 0 && indicatorX >= limitX || speed < 0 && indicatorX <= limitX) {
                indicatorX = limitX;
                running = false;
            }
            if (animateText) {// 显示文本动画
                textX = indicatorX;
                if (speed > 0 && textX >= targetX || speed < 0 && textX <= targetX) {
                    textX = targetX;
                }
            }
            progressRect.right = indicatorX;
            // While the fill is narrower than the bar is tall, its height is cut to its width. For
            // example, with barHeight 56, a width of 20 and no padding, top is barTop + 18 and
            // bottom is barBottom - 18.
            if (progressRect.right - progressRect.left < barHeight) {
                progressRect.top = barTop + barHeight / 2 - (progressRect.right - progressRect.left) / 2 + progressPadding;
                progressRect.bottom = barBottom - (barHeight / 2 - (progressRect.right - progressRect.left) / 2) - progressPadding;
            } else {
                progressRect.top = barTop + progressPadding;
                progressRect.bottom = barBottom - progressPadding;
            }

            // Requests the next animation frame.
            invalidate();

        }

        super.onDraw(canvas);
    }


    /**
     * Zero is ignored entirely. The method relies on the tick arrays and barTop built in
     * onMeasure; before they exist (no measure pass yet, or invalid scale attributes), only the
     * value is kept and the bar does not move.
     */
    public void setCurrentNum(float currentNum) {
        if (currentNum == 0) {
            return;
        }
        this.currentNum = currentNum;
        if (scaleValues == null) {
            return;
        }
        // Ticks are ascending, so any value at or above minValue matches at i = 0 and is placed
        // relative to the first tick.
        for (int i = 0; i < scaleValues.length; i++) {
            if (currentNum >= scaleValues[i]) {
                float x = scaleLinePoints[i * 4];
                // With the first tick at 30, an interval of 68 and min 0, a value of 2.5 gives 30
                // + 68 * 2.5 = 200.
                targetX = x + scaleInterval * ((currentNum - scaleValues[i]) / ((maxValue - minValue) / stepValue));
                if (currentNum >= maxValue) {
                    // At or beyond the maximum, the fill runs to the bar's inner end, whatever
                    // targetX is.
                    limitX = viewWidth - horizontalMargin * 2 - progressPadding;
                } else {
                    limitX = targetX;
                }
                // The sign of speed is chosen by which side of the current edge the target lies.
                if (animating) {
                    if (indicatorX > targetX) {
                        speed = -Math.abs(speed);
                    } else {
                        speed = Math.abs(speed);
                    }
                    running = true;
                    // Without text animation, the label jumps straight to its final spot while the
                    // fill animates.
                    if (!animateText) {
                        textX = targetX;
                    }
                } else {
                    // Without animation, the fill and label move at once; only the right edge
                    // changes and the top and bottom are left as they are.
                    indicatorX = targetX;
                    progressRect.right = targetX;
                    textX = targetX;
                }
                break;
            } else if (i == 0 && leadingScale) {
                // The edge sits about 0.382 of one interval left of the first tick: with the tick
                // at 86 and an interval of 56, that is about 64.6.
                targetX = scaleLinePoints[0] - scaleInterval * 0.38200003f;
                limitX = targetX;
                if (animating) {
                    if (indicatorX > targetX) {
                        speed = 0 - Math.abs(speed);
                    } else {
                        speed = Math.abs(speed);
                    }
                    running = true;
                    if (!animateText) {
                        textX = targetX;
                    }
                } else {
                    indicatorX = targetX;
                    progressRect.right = targetX;
                    textX = targetX;
                }
                break;
            } else {
                continue;
            }
        }
        invalidate();
    }


    /**
     * One flag drives both the fill and label animation; setCurrentNum reads them, so set this
     * first.
     */
    public void setAnimation(boolean isAnimation) {
        animating = isAnimation;
        animateText = isAnimation;
    }

}
