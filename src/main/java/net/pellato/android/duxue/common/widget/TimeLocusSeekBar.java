/*
 * Draws a one-day timeline where each minute maps to a fixed pixel step, with recorded time spans
 * as highlighted segments and a draggable thumb. setData stores the locus list and turns each
 * start and end time into pixel segments. onTouchEvent moves the thumb and shows an HH:mm tip
 * while dragging. On release it snaps the thumb onto a segment, maps it back to a locus index and
 * reports that index through OnSeekListener. Segment positions use the pxPerMinute from onMeasure,
 * so data set before the first measure pass lands at the track's left end.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.entity.response.ApiYunduoLocusResponse;

/**
 * 轨迹拖动进度条
 */
public class TimeLocusSeekBar extends View {

    /**
     * Minutes in a day; a touch past the track's right end sets currentMinutes to this value,
     * which shows as 24:00.
     */
    private int maxMinutes = 24 * 60;  //最大刻度数
    private int viewWidth;
    private int viewHeight;
    private Paint playedPaint;
    private Paint trackPaint;
    private Bitmap tipBitmap;
    private Bitmap thumbBitmap;
    private Paint bitmapPaint;  //画图片的paint
    private Paint textPaint;
    private float pxPerMinute; // 每分刻度对应的px值
    private int currentMinutes;
    private int lineY;  // 刻度轨迹线的Y坐标
    /**
     * The thumb bitmap is scaled into a 32px square centred on the track at thumbX.
     */
    private int thumbRadius = 16; // 拖动游标图片的圆形半径
    /**
     * Half the tip bitmap's width; the track is inset by this much at both ends, so the tip never
     * runs past the view's edges.
     */
    private int thumbHalfWidth;  //提示图片宽度的一半
    private float thumbX = thumbRadius; // 拖动游标的X坐标
    private boolean dragging = false;
    /**
     * Played segments in pixel x, built by buildLines and read by onDraw and the release snapping.
     */
    private ArrayList<Line> lines = new ArrayList<Line>();
    private OnSeekListener seekListener;
    private List<ApiYunduoLocusResponse.StudentYunduoLocuse> locuses;

    public TimeLocusSeekBar(Context context) {
        super(context);
        initPaints();
    }

    public TimeLocusSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TimeLocusSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        playedPaint = new Paint();
        playedPaint.setColor(getResources().getColor(R.color.dark_orange));
        playedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        playedPaint.setAntiAlias(true);
        playedPaint.setStrokeWidth(4);
        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(BaseInfoUtil.dipToPx(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
        trackPaint = new Paint();
        trackPaint.setColor(getResources().getColor(R.color.seletor2));
        trackPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(4);
        bitmapPaint = new Paint();
        tipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_shoes_tip);
        // Computed before thumbX is set, so the thumb starts at the track's left end.
        thumbHalfWidth = tipBitmap.getWidth() / 2;
        thumbX = thumbHalfWidth;
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_slider_locushome);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The track sits 10dp below the vertical centre, leaving the upper part for the tip
        // bitmap.
        lineY = viewHeight / 2 + BaseInfoUtil.dipToPx(10);
        // The usable width is divided across the day: a width of 1000 and a half width of 20 give
        // 960 / 1440 ≈ 0.667px per minute.
        pxPerMinute = Float.valueOf("" + (viewWidth - thumbHalfWidth * 2)) / maxMinutes;
        Logger.d("" + pxPerMinute);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawLine(thumbHalfWidth, lineY, viewWidth - thumbHalfWidth, lineY, trackPaint);
        if (lines != null) {
            for (Line line : lines) {
                canvas.drawLine(line.getStartX(), lineY, line.getEndX(), lineY, playedPaint);
            }
        }
        // Passing null as the source rect draws the whole bitmap scaled into the destination
        // square.
        canvas.drawBitmap(thumbBitmap, null, new RectF(thumbX - thumbRadius, lineY - thumbRadius, thumbX + thumbRadius,
                lineY + thumbRadius), bitmapPaint);
        if (dragging) {
            // The tip is drawn at the very top, centred on the thumb.
            canvas.drawBitmap(tipBitmap, thumbX - tipBitmap.getWidth() / 2, 0, bitmapPaint);
            String hours = currentMinutes / 60 + "";
            // Each part is zero-padded to two digits, so 65 minutes reads 01:05.
            String hourText = currentMinutes / 60 < 10 ? "0" + hours : hours;
            String minutes = currentMinutes % 60 + "";
            String minuteText = currentMinutes % 60 < 10 ? "0" + minutes : minutes;
            String text = hourText + ":" + minuteText;
            canvas.drawText(text, thumbX, lineY / 2, textPaint);
        }
        // A redraw is requested on every frame, so thumb moves from setPosition or touch show
        // without their own invalidate call.
        invalidate();
        super.onDraw(canvas);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int position = -1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches are clamped to the track. Inside it, minutes are counted from the left
                // end: x = 520 with the numbers above gives (520 - 20) / 0.667 ≈ 750, shown as
                // 12:30.
                if (event.getX() < thumbHalfWidth) {
                    thumbX = thumbHalfWidth;
                    currentMinutes = 0;
                } else if (event.getX() > viewWidth - thumbHalfWidth) {
                    thumbX = viewWidth - thumbHalfWidth;
                    currentMinutes = maxMinutes;
                } else {
                    thumbX = event.getX();
                    currentMinutes = (int) ((event.getX() - thumbHalfWidth) / pxPerMinute);
                }
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getX() < thumbHalfWidth) {
                    thumbX = thumbHalfWidth;
                    currentMinutes = 0;
                } else if (event.getX() > viewWidth - thumbHalfWidth) {
                    thumbX = viewWidth - thumbHalfWidth;
                    currentMinutes = maxMinutes;
                } else {
                    thumbX = event.getX();
                    currentMinutes = (int) ((event.getX() - thumbHalfWidth) / pxPerMinute);
                }
                dragging = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release or cancel only the thumb is clamped; currentMinutes is left as it
                // was, because the tip is hidden once dragging is cleared.
                if (event.getX() < thumbHalfWidth) {
                    thumbX = thumbHalfWidth;
                } else if (event.getX() > viewWidth - thumbHalfWidth) {
                    thumbX = viewWidth - thumbHalfWidth;
                } else {
                    thumbX = event.getX();
                }
                // With no segments there is nothing to snap to, so the thumb returns to the start
                // and no seek is reported.
                if (!lines.isEmpty()) {
                    if (thumbX < lines.get(0).getStartX()) {
                        position = 0;
                        thumbX = lines.get(0).getStartX();
                    } else if (thumbX > lines.get(lines.size() - 1).getEndX()) {
                        // This is an index into the locus list, not the segment list. Loci without
                        // an end time produce no segment of their own, so the two lists can differ
                        // in length.
                        position = locuses.size() - 1;
                        thumbX = lines.get(lines.size() - 1).getEndX();
                    } else {
                        // Positions before the first segment were handled above, so the first
                        // segment always contains or precedes the thumb. prevLine is therefore set
                        // before any gap is found.
                        Line prevLine = null;
                        int linePosition = -1;
                        float startX;
                        // 游标落在两段轨迹之间时吸附到较近的一端
                        for (Line line : lines) {
                            if (thumbX < line.getStartX()) {
                                // Compares the distance back to the previous segment's end with
                                // the distance forward to this segment's start. With an end at
                                // 300, a start at 400 and the thumb at 370, 70 > 30, so the thumb
                                // snaps forward to 400.
                                if (thumbX - prevLine.getEndX() > line.getStartX() - thumbX) {
                                    linePosition = 0;
                                    prevLine = line;
                                } else {
                                    linePosition = 2;
                                }
                                break;
                            } else if (thumbX >= line.getStartX() && thumbX <= line.getEndX()) {
                                prevLine = line;
                                linePosition = 1;
                                break;
                            }
                            // A copy of the segment just passed, so its end is at hand when the
                            // next segment begins after the thumb.
                            prevLine = new Line(line.getStartX());
                            prevLine.setEndX(line.getEndX());
                        }
                        // 0 snaps to the next segment's start, 1 keeps a thumb already inside a
                        // segment, and 2 snaps back to the previous segment's end.
                        switch (linePosition) {
                            case 0:
                                thumbX = prevLine.getStartX();
                                break;
                            case 1:

                                break;
                            case 2:
                                thumbX = prevLine.getEndX();
                                break;
                        }

                        // This maps the snapped x back to a locus index by comparing it with each
                        // start's hour:minute. Here startX is the start of locus i and
                        // prevStartX is the start of locus i-1. Seconds are dropped, and position
                        // stays -1 if nothing matches.
                        if (locuses.size() == 1) {
                            position = 0;
                        }
                        for (int i = 1; i < locuses.size(); i++) {
                            String[] times = TimeUtil.formatTimeOfDay((locuses.get(i).getStart() * 1000L)).split(":");
                            startX = (Integer.valueOf(times[0]).intValue() * 60 + Integer.valueOf(times[1]).intValue()) * pxPerMinute + thumbHalfWidth;
                            String[] prevTimes = TimeUtil.formatTimeOfDay((locuses.get(i - 1).getStart() * 1000L)).split(":");
                            float prevStartX = (Integer.valueOf(prevTimes[0]).intValue() * 60 + Integer.valueOf(prevTimes[1]).intValue()) * pxPerMinute + thumbHalfWidth;
                            if (thumbX == startX) {
                                position = i;
                                break;
                            }
                            if (prevStartX < thumbX && startX > thumbX) {
                                if (prevStartX - thumbX > startX - thumbX) {
                                    position = i;
                                } else {
                                    position = i - 1;
                                }
                                break;
                            } else {
                                // A thumb past the last locus start maps to the last index.
                                if (i == locuses.size() - 1 && thumbX > startX) {
                                    position = locuses.size() - 1;
                                }
                            }
                        }
                    }
                    // The listener receives -1 when no locus start could be matched.
                    if (seekListener != null) {
                        Logger.d("startx: " + thumbX);
                        seekListener.onSeek(position);
                    }
                } else {
                    thumbX = thumbHalfWidth;
                }
                dragging = false;
                break;
        }
        return true;
    }

    /**
     * Segments are computed from the current pxPerMinute and are not rebuilt on later measure
     * passes.
     */
    public void setData(List<ApiYunduoLocusResponse.StudentYunduoLocuse> locuses) {
        this.locuses = locuses;
        buildLines();
    }

    private void buildLines() {
        if (lines == null) {
            lines = new ArrayList<Line>();
        } else {
            lines.clear();
        }
        Line line = null;
        // Each timestamp is in seconds and is scaled to milliseconds for TimeUtil; only the hour
        // and minute fields of the formatted text are used.
        for (int i = 0; i < locuses.size(); i++) {
            ApiYunduoLocusResponse.StudentYunduoLocuse item = locuses.get(i);
            String[] times = TimeUtil.formatTimeOfDay((item.getStart() * 1000L)).split(":");
            if (i == 0) {
                line = new Line((Integer.valueOf(times[0]).intValue() * 60 + Integer.valueOf(times[1]).intValue()) * pxPerMinute + (thumbHalfWidth));
            } else {
                // A new segment starts only when the previous locus had an end time. Otherwise the
                // open segment continues, so a locus from 8:00 with no end followed by one from
                // 8:30 to 9:00 gives a single 8:00–9:00 segment.
                if (locuses.get(i - 1).getEnd() != 0) {
                    line = new Line((Integer.valueOf(times[0]).intValue() * 60 + Integer.valueOf(times[1]).intValue()) * pxPerMinute + (thumbHalfWidth));
                }
            }
            // A segment is stored only once a locus with a nonzero end closes it.
            if (item.getEnd() != 0) {
                String[] endTimes = TimeUtil.formatTimeOfDay((item.getEnd() * 1000L)).split(":");
                line.setEndX((Integer.valueOf(endTimes[0]).intValue() * 60 + Integer.valueOf(endTimes[1]).intValue()) * pxPerMinute + (thumbHalfWidth));
                lines.add(line);
            }
        }
        for (Line segment : lines) {
            Logger.d("lines:" + segment.toString());
        }
    }

    /**
     * Puts the thumb at the given locus's start minute; the index must be within the stored list.
     */
    public void setPosition(int position) {
        String[] times = TimeUtil.formatTimeOfDay(locuses.get(position).getStart() * 1000L).split(":");
        thumbX = (Integer.valueOf(times[0]).intValue() * 60 + Integer.valueOf(times[1]).intValue()) * pxPerMinute + thumbHalfWidth;
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.seekListener = listener;
    }

    public static final int MODE_START = 1;
    public static final int MODE_END = 2;

    /**
     * One highlighted span in pixel x; the start is fixed at construction and the end is set once
     * a closing time is known.
     */
    private class Line {
        private float startX;
        private float endX;

        public Line(float startX) {
            this.startX = startX;
        }

        public void setEndX(float endX) {
            this.endX = endX;
        }

        public float getStartX() {
            return startX;
        }

        public float getEndX() {
            return endX;
        }

        @Override
        public String toString() {
            return "startX:" + startX + "  endX :" + endX;
        }
    }

    /**
     * Receives the locus index chosen when a drag is released.
     */
    public interface OnSeekListener {
        public void onSeek(int position);
    }


}
