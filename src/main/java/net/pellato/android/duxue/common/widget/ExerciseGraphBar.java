/*
 * Draws a seven-point line chart of daily step counts for the last seven days and animates each
 * point up from the baseline while its label counts up. setData matches each of the past seven
 * days against the summary entries by formatted date, with today in the last slot. It then scales
 * the values so the largest sits topMargin below the top, and stores target y positions plus a
 * per-frame counter increment. onDraw paints the chart, moves every point and counter one step
 * toward its target and requests another frame. setData reads viewHeight, so it needs onMeasure to
 * have run first.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renvenia.russula.R;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.entity.response.ApiYunduoSummaryResponse;

public class ExerciseGraphBar extends View{

    private static final String className = ExerciseGraphBar.class.getSimpleName();

    private int viewWidth;//控件宽度
    private int viewHeight;//控件高度

    private Paint barPaint;//柱子画笔
    private Paint textPaint;//文字画笔
    private Paint baselinePaint;//基准线画笔
    private Paint dotPaint;//点画笔

    /**
     * Sizes every per-point array at construction, so changing it later would not resize them.
     */
    private int barCount = 7;//柱子个数
    /**
     * Points sit at x = (i + 1) * barSpacing.
     */
    private int barSpacing;//柱子之间的距离
    private int bottomMargin = 40;//距离底部基准线的距离
    private int topMargin = 100;//画的折线顶部和本控件顶部需要预留的距离

    private int dotRadius = 5;//点的大小
    private int textSize = 24;//文字大小

    private int values[] = new int[barCount];//每天记录的数据
    private int topYs[] = new int[barCount];//最上面一个点画折线的y坐标
    private float currentYs[] = new float[barCount];//当前点y坐标
    private int[] displayValues = new int[barCount];//当前点对应的数据
    /**
     * Amount each shown counter rises per frame, set by setData.
     */
    private int stepIncrement;//动画执行时数据的增量
    /**
     * Pixels each point moves up per frame.
     */
    private double animationStep = 5;//动画执行时当前点变化的大小
    private boolean hasData;//是否有数据

    public ExerciseGraphBar(Context context) {
        super(context);
        initPaints();
    }

    public ExerciseGraphBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ExerciseGraphBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        barPaint = new Paint();
        barPaint.setColor(getResources().getColor(R.color.dark_orange));
        barPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        barPaint.setAntiAlias(true);
        barPaint.setStrokeWidth(2);

        dotPaint = new Paint();
        dotPaint.setColor(getResources().getColor(R.color.white));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);

        // Also used for the vertical marker lines in onDraw.
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.seletor2));
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        baselinePaint = new Paint();
        baselinePaint.setColor(getResources().getColor(R.color.light_light_gray));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Dividing by barCount + 1 leaves one gap at each side: width 800 gives spacing 100 and
        // points at x = 100 to 700.
        barSpacing = viewWidth / (barCount + 1);
        for (int i = 0; i < barCount; i++) {
            // Each point starts on the baseline so the animation rises from the bottom.
            currentYs[i] = viewHeight - bottomMargin;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, viewHeight - bottomMargin, viewWidth, viewHeight, baselinePaint);
        for (int i = 0; i < barCount; i++) {
            canvas.drawLine((i + 1) * barSpacing, currentYs[i], (i + 1) * barSpacing, viewHeight - bottomMargin, textPaint);
            // With bottomMargin 40 and textSize 24 the label baseline sits 8 px above the bottom
            // edge.
            canvas.drawText(String.valueOf(i + 1), (i + 1) * barSpacing, viewHeight - (bottomMargin - textSize) / 2, textPaint);
            if (hasData) {
                if (i != barCount - 1) {
                    // The last point has no right neighbour, so it gets no segment; the dotRadius
                    // offset puts the line through the dot centres.
                    canvas.drawLine((i + 1) * barSpacing, currentYs[i] - dotRadius, (i + 2) * barSpacing, currentYs[i + 1] - dotRadius, barPaint);
                }
                // A filled circle followed by a white one 2 px smaller draws a ring.
                canvas.drawCircle((i + 1) * barSpacing, currentYs[i] - dotRadius, dotRadius, barPaint);
                canvas.drawCircle((i + 1) * barSpacing, currentYs[i] - dotRadius, dotRadius - 2, dotPaint);
                canvas.drawText(String.valueOf(displayValues[i]), (i + 1) * barSpacing, currentYs[i] - 40, textPaint);
                // Larger y is lower on screen, so the point climbs animationStep px per frame and
                // then snaps to its target.
                if (currentYs[i] > topYs[i]) {
                    currentYs[i] -= animationStep;
                } else {
                    currentYs[i] = topYs[i];
                }
                if (displayValues[i] < values[i]) {
                    displayValues[i] += stepIncrement;
                } else {
                    displayValues[i] = values[i];
                }
            }
        }

        // Requests the next frame every time, which drives the animation for as long as the view
        // is drawn.
        invalidate();
        super.onDraw(canvas);
    }

    /**
     * 获取数组中的最大值
     */
    public int findMax(int[] data) {
        // Needs at least one element; an empty array throws here.
        int maxNumber = data[0];
        for (int i = 1; i < data.length; i++) {
            if (data[i] > maxNumber) {
                maxNumber = data[i];
            }
        }

        return maxNumber;
    }

    public void setData(List<ApiYunduoSummaryResponse.StudentYunduoSummaries> studentYunduoSummaries) {
        // Clears old values so days with no matching entry show 0.
        for (int i = 0; i < barCount; i++) {
            values[i] = 0;
        }
        // A null list leaves hasData as it was and all values at zero.
        if (studentYunduoSummaries != null) {
            Calendar c = Calendar.getInstance();
            hasData = true;
            // Slot 6 is today, and each pass moves the calendar back one day.
            for (int i = barCount - 1; i >= 0; i--) {
                for (int j = 0; j < studentYunduoSummaries.size(); j++) {
                    String date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
                    // getDateline is taken as seconds and turned into milliseconds; the unpadded
                    // "yyyy-M-d" pattern matches the string built above.
                    String summaryDate = new SimpleDateFormat("yyyy-M-d").format(new Date(studentYunduoSummaries.get(j).getDateline() * 1000L));
                    Logger.d("date:" + date + "   studentTunduo: " + summaryDate + "  " + date.equals(summaryDate), new Object[0]);
                    // The first entry for a day wins, and later duplicates are ignored.
                    if (date.equals(summaryDate)) {
                        values[i] = studentYunduoSummaries.get(j).getSteps();
                        break;
                    }
                }
                c.add(Calendar.DATE, -1);
            }
        }
        // Steps per pixel: a maximum of 5000 over a drawable height of 400 gives 12.5.
        double avgHeight = findMax(values) / (double) (viewHeight - bottomMargin - topMargin);
        Logger.d("TAG:avgHeight:" + avgHeight, new Object[0]);
        for (int i = 0; i < barCount; i++) {
            if (values[i] == 0) {
                topYs[i] = viewHeight - bottomMargin;
            } else {
                // With 12.5 steps per pixel, 2500 steps lands 200 px above the baseline.
                topYs[i] = (int) (viewHeight - bottomMargin - values[i] / avgHeight);
                Logger.d("TAG:weekdays[i] / avgHeight:" + values[i] / avgHeight, new Object[0]);
                Logger.d("TAG:topYs[i]:" + topYs[i], new Object[0]);
            }
            // Restarts the points and counters from zero for each new data set.
            currentYs[i] = viewHeight - bottomMargin;
            displayValues[i] = 0;
        }
        // This matches the counter to the pixel step, so 5 * 12.5 gives 62 per frame. The floor of
        // 1 keeps the counters moving when avgHeight is small or zero.
        stepIncrement = Math.max(1, (int) (animationStep * avgHeight));
    }
}
