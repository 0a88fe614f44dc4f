/*
 * Swipeable, auto-playing image carousel drawn on a SurfaceView by its own thread. setImgs creates
 * one Image per URL plus three sliding slots (left, center, right), each holding an index into
 * that list. Every 20 ms tick, the drawing thread moves the slots by snapDistance to animate a
 * slide, then resets their positions and rotates their indices. Touch events on the UI thread move
 * the slots during a drag and, on release, set pendingNext or pendingPrevious, and the thread then
 * finishes that slide. Both sides lock on the view for this shared state. The thread lives from
 * surfaceCreated to surfaceDestroyed and polls the playing and running flags that startPlay and
 * stopPlay set.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renvenia.russula.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class BannerView extends SurfaceView
        implements SurfaceHolder.Callback {
    private MyThread thread;
    /**
     * These flags are volatile because UI-thread callbacks write them while the drawing thread
     * reads them in its loops. surfaceAlive ends the outer loop.
     */
    private volatile boolean surfaceAlive;
    /**
     * playing selects the animation loop over idle sleeping. running keeps the inner loop going,
     * and clearing it stops drawing as well as sliding.
     */
    private volatile boolean playing;
    private volatile boolean running;
    private Paint paint;
    private String[] imageUrls;
    private Bitmap bitmap;
    /**
     * One Image per URL. Only images[0] is drawn directly, and only when there is exactly one URL;
     * with more, the three slots are drawn instead.
     */
    private Image[] images;
    /**
     * 滚动图的宽和高
     */
    private int width, height;
    /**
     * TODO Need to support all scale type
     */
    private int scaleType = 1;
    private int defaultImageRes;
    private int backgroundColor;
    /**
     * Aspect Ratio
     */
    private double aspectRatio = 0.0d;
    //左、右、中间的图片
    private Image leftImage, rightImage, centerImage;
    //正在显示的图片位置
    private int currentPosition = 0;

    /**
     * Milliseconds between automatic slides, also used as the idle sleep when not playing.
     */
    private int autoPlayInterval = 3000;
    /**
     * Time the last slide finished. 0 means the thread has not started timing yet.
     */
    private long lastScrollTime = 0L;
    /**
     * True while an automatic slide is under way, so the thread keeps stepping it after the
     * interval check would fail.
     */
    private boolean isMoving = false;
    /**
     * Pixels every slot moves per tick during an animated slide. For an untouched slide at width
     * 1080, the right slot goes from 1080 to -20 in 11 ticks.
     */
    private int snapDistance = 100;
    /**
     * True when a release was too short to change page, so the animated slide returns the slots to
     * where they started and the position does not change.
     */
    private boolean isSnapping;

    /**
     * Finger position at ACTION_DOWN. Tap detection and the release decision both measure from
     * here.
     */
    private float touchDownX, touchDownY;
    /**
     * Finger x at the last slot shift. 0 means unset, and it is cleared on release.
     */
    private float lastX;

    /**
     * Values for direction: set from the drag direction in onTouchEvent and read by drawFrame to
     * choose the paint order.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_SWIPE_LEFT = 1;
    private static final int MODE_SWIPE_RIGHT = 2;

    private long touchDownTime = 0L;

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    /**
     * True only when setImgs received more than one URL. It gates both dragging and automatic
     * sliding.
     */
    private boolean canScroll = false;

    /**
     * 滑动方向，决定Image的绘制顺序。如果是MODE_NONE，顺序为left, right, center；
     * 如果是MODE_SWIPE_LEFT，顺序为left, center, right;
     * 如果是MODE_SWIPE_RIGHT，顺序为right, center, left;
     */
    private int direction;
    /**
     * True if slide to next and not finish yet.
     */
    private boolean pendingNext;
    /**
     * True if slide to previous and not finish yet.
     */
    private boolean pendingPrevious;
    /**
     * Set by the first move of a drag and cleared when the resulting slide finishes or the gesture
     * is a tap. While it is set, the thread makes no automatic slide.
     */
    private boolean isDragging;

    private OnPageChangeListener pageChangeListener;
    private OnItemImageClickListener itemClickListener;
    private Context context;

    public BannerView(Context context) {
        super(context);
        init(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Registering the callback ties the drawing thread's lifetime to the surface. The attribute at
     * index 0 of the same styleable as AutoAdjustHeightCircleImageView supplies the aspect ratio.
     */
    private void init(Context context, AttributeSet attrs) {
        getHolder().addCallback(this);
        defaultImageRes = 0;
        // This colour fills only the placeholder bitmap; drawFrame clears each frame with white.
        backgroundColor = getResources().getColor(android.R.color.darker_gray);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoAdjustHeightImageView);
            aspectRatio = typedArray.getFloat(0, 0.0f);
            typedArray.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);

        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width and height are also the sizes setImgs gives each Image, so images set before the
        // first measure get zero-size slots.
        width = MeasureSpec.getSize(widthMeasureSpec);
        if (aspectRatio > 0) {
            // Example: width 1080 with ratio 2.0 gives 540. The spec is replaced with EXACTLY so
            // super.onMeasure records that height.
            height = (int) (width / aspectRatio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        // Placeholder drawn by every slot that has no bitmap of its own, rebuilt at the measured
        // size on each pass. createBitmap needs both sizes non-zero, so each is at least 1.
        bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread is made each time the surface is created. running and surfaceAlive are set
        // before start so its loops do not exit at once. playing is left as is, and
        // surfaceDestroyed clears it, so startPlay is needed again after the surface is recreated.
        thread = new MyThread();
        running = true;
        surfaceAlive = true;
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flags are cleared first so the loops end once the thread wakes. interrupt cuts short
        // a current sleep, and join returns only after the thread has stopped drawing on this
        // surface.
        running = false;
        surfaceAlive = false;
        playing = false;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * 开始播放图片
     */
    public void startPlay() {
        // The thread picks this up at its next check, which can be up to autoPlayInterval later if
        // it is in an idle sleep.
        playing = true;
        running = true;
    }

    /**
     * 关闭播放图片
     */
    public void stopPlay() {
        // Clearing running ends the inner loop after the current tick, and the thread then sleeps
        // in intervals until the surface goes away.
        playing = false;
        running = false;
    }

    /**
     * Performs one step of a leftward slide and returns true while the slide is still in progress;
     * the thread stores this back into pendingNext. A normal slide ends when the right slot
     * reaches x <= 0: currentPosition advances with wrap-around and the slot indices rotate. For
     * example, with 3 images position 2 becomes 0, left takes the old center, center takes the old
     * right, and right becomes 1. A snap-back ends once the left slot is back at -width, with no
     * change of page.
     */
    private boolean slideToNext() {
        boolean fast = false;
        isMoving = true;
        shiftImagesBack(snapDistance);

        if (rightImage.getX() <= 0 && !isSnapping) {
            currentPosition++;

            if (currentPosition >= images.length) {
                currentPosition = 0;
            }

            leftImage.setIndex(centerImage.getIndex());
            centerImage.setIndex(rightImage.getIndex());
            rightImage.setIndex(getRightImagePosition());
            onSlideFinished();
        } else if (isSnapping && leftImage.getX() <= -leftImage.getWidth()) {
            isSnapping = false;
            onSlideFinished();
        } else {
            fast = true;
        }

        return fast;
    }

    /**
     * The listener is called on the drawing thread while the view's lock is held. finishSlide has
     * just restamped lastScrollTime, so the next automatic slide waits a full interval.
     */
    private void onSlideFinished() {
        finishSlide();
        isDragging = false;

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(currentPosition);
        }
    }

    /**
     * Mirror of slideToNext for a rightward step. For example, with 3 images position 0 wraps to
     * 2, and the new left slot is 1.
     */
    private boolean slideToPrevious() {
        boolean fast = false;
        isMoving = true;
        shiftImages(snapDistance);

        if (leftImage.getX() >= 0 && !isSnapping) {
            currentPosition--;

            if (currentPosition < 0) {
                currentPosition = images.length - 1;
            }

            rightImage.setIndex(centerImage.getIndex());
            centerImage.setIndex(leftImage.getIndex());
            leftImage.setIndex(getLeftImagePosition());
            onSlideFinished();
        } else if (isSnapping && rightImage.getX() >= rightImage.getWidth()) {
            isSnapping = false;
            onSlideFinished();
        } else {
            fast = true;
        }

        return fast;
    }

    private void finishSlide() {
        resetPositions();
        isMoving = false;
        // Restamping the time restarts the auto-play interval after every finished slide, whether
        // it came from a swipe or from auto-play.
        lastScrollTime = System.currentTimeMillis();
    }

    /**
     * Synchronized on the view, so a touch cannot move the slots halfway through a frame.
     * lockCanvas returns null while the surface is unavailable, and the frame is then skipped.
     */
    private synchronized void drawFrame() {
        Canvas c = getHolder().lockCanvas();
        if (c == null) {
            return;
        }
        c.drawColor(getResources().getColor(android.R.color.white));//FIXME bg color
        if (images != null && images.length > 0) {
            // With one image no slots exist, so the single Image is drawn at its own bounds, which
            // start at x 0.
            if (images.length == 1) {
                if (images[0] != null) {
                    c.drawBitmap(images[0].getBitmap(), null, images[0].getBounds(), paint);
                }
            } else {
                // Later draws cover earlier ones, so the order set by direction decides which slot
                // stays on top where they overlap.
                switch (direction) {
                    case MODE_SWIPE_LEFT:
                        drawLeft(c);
                        drawCenter(c);
                        drawRight(c);
                        break;
                    case MODE_SWIPE_RIGHT:
                        drawRight(c);
                        drawCenter(c);
                        drawLeft(c);
                        break;
                    case MODE_NONE:
                    default:
                        drawLeft(c);
                        drawRight(c);
                        drawCenter(c);
                        break;
                }
            }
        }

        getHolder().unlockCanvasAndPost(c);
    }

    private void drawCenter(Canvas c) {
        if (centerImage != null) {
            c.drawBitmap(centerImage.getBitmap(), null, centerImage.getBounds(), paint);
        }
    }

    private void drawRight(Canvas c) {
        if (rightImage != null) {
            c.drawBitmap(rightImage.getBitmap(), null, rightImage.getBounds(), paint);

        }
    }

    private void drawLeft(Canvas c) {
        if (leftImage != null) {
            c.drawBitmap(leftImage.getBitmap(), null, leftImage.getBounds(), paint);
        }
    }

    /**
     * Places the slots one width apart around the view, for example -1080, 0 and 1080 at width
     * 1080.
     */
    private void resetPositions() {
        leftImage.setX(-leftImage.getWidth());
        centerImage.setX(0);
        rightImage.setX(rightImage.getWidth());
    }

    private int getLeftImagePosition() {
        // The neighbours wrap around: with 4 images, position 0 has left neighbour 3.
        return (currentPosition == 0 ? images.length - 1 : currentPosition - 1);
    }

    private int getRightImagePosition() {
        // With 4 images, position 3 has right neighbour 0.
        return (currentPosition == images.length - 1 ? 0 : currentPosition + 1);
    }

    /**
     * All three slots move by the same amount, so their spacing stays one width. A positive
     * distance moves them right, toward the previous image.
     */
    private void shiftImages(float distance) {
        leftImage.moveX(distance);
        rightImage.moveX(distance);
        centerImage.moveX(distance);
    }

    private void shiftImagesBack(float distance) {
        leftImage.moveXBack(distance);
        rightImage.moveXBack(distance);
        centerImage.moveXBack(distance);
    }

    /**
     * Get scaleType of images included in this BannerView.
     *
     * @return ScaleType
     */
    public int getScaleType() {
        return scaleType;
    }

    /**
     * Set scaleType of images included in this BannerView.
     */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Set multiple images.
     */
    public void setImgs(String[] imageUrls) {
        this.imageUrls = imageUrls;
        // Replaces the whole image set and the slots, but currentPosition is left as it was. A
        // null array throws here.
        images = new Image[imageUrls.length];

        for (int i = 0; i < images.length; i++) {
            images[i] = new Image(width, height, i);
            images[i].setIndex(i);
        }

        if (images.length > 1) {
            // The left slot starts on the last image and the right slot on image 1, so the first
            // swipe in either direction wraps correctly.
            leftImage = new Image(width, height, images.length - 1);
            leftImage.setX(0 - leftImage.getWidth());

            rightImage = new Image(width, height, 1);
            rightImage.setX(rightImage.getWidth());

            centerImage = new Image(width, height, 0);
            canScroll = true;
        } else {
            canScroll = false;
        }
    }

    /**
     * Handles taps on the current image and drags that swipe images.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent ev) {

        // Every event is consumed (the method returns true) so the view receives the whole
        // gesture. A tap is a release within 500 ms that moved less than 5 px on both axes, and it
        // reports currentPosition to the click listener.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (canScroll) {
                    if (!isDragging) {
                        isDragging = true;
                    }

                    // An unset lastX means this is the first move, so the shift is measured from
                    // the down point. A real finger x of exactly 0 is treated the same way.
                    if (lastX == 0) {
                        lastX = touchDownX;
                    }

                    float readX = ev.getX() - lastX;
                    // The slots follow the finger only in steps over 10 px, and smaller moves
                    // build up because lastX is not updated. For example, moving from 100 to 106
                    // and then to 112 shifts the slots by 12 once.
                    if (readX > 10) {
                        direction = MODE_SWIPE_RIGHT;
                        shiftImages(readX);
                        lastX = ev.getX();
                    } else if (readX < -10) {
                        direction = MODE_SWIPE_LEFT;
                        shiftImagesBack(-readX);
                        lastX = ev.getX();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // UP and CANCEL both reset the direction and lastX, and both run the tap check and
                // release logic below.
                direction = MODE_NONE;
                lastX = 0;
                if (System.currentTimeMillis() - touchDownTime < 500
                        && Math.abs(ev.getY() - touchDownY) < 5
                        && Math.abs(ev.getX() - touchDownX) < 5) {
                    isDragging = false;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(currentPosition);
                    }
                } else if (isDragging && canScroll) {
                    float touchUpX = ev.getX();
                    float readX = touchUpX - touchDownX;
                    // The total drag is compared with a quarter of the width (integer division:
                    // width 1080 gives 270). Dragging left by 300 completes a move to the next
                    // image, right by 100 snaps back, and right by 300 moves to the previous
                    // image. Any other drag, such as left by 100 or exactly 270 in either
                    // direction, snaps back by moving right.
                    if (readX < 0 && Math.abs(readX) > width / 4) {
                        pendingNext = true;
                        isSnapping = false;
                    } else if (readX > 0 && Math.abs(readX) < width / 4) {
                        pendingNext = true;
                        isSnapping = true;
                    } else if (readX > 0 && Math.abs(readX) > width / 4) {
                        pendingPrevious = true;
                        isSnapping = false;
                    } else {
                        pendingPrevious = true;
                        isSnapping = true;
                    }
                }
                break;
        }

        return true;
    }

    /**
     * Set default image resource.
     *
     * @param defaultImageRes RES ID of default image
     */
    public void setDefaultImageRes(int defaultImageRes) {
        this.defaultImageRes = defaultImageRes;
    }

    /**
     * DisplayImageOptions to display image.
     *
     * @return DisplayImageOptions
     */
    private DisplayImageOptions getOptions() {
        // Universal Image Loader options: memory and disk caching, resource 0 for the loading,
        // empty-URI and failure cases, and EXIF orientation applied.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(0)
                .showImageForEmptyUri(0)
                .showImageOnFail(0)
                .considerExifParams(true)
                .build();
    }

    /**
     * Drawing thread: while playing, it updates the slides under the view's lock, draws a frame
     * and sleeps 20 ms. Otherwise it sleeps one interval and checks again.
     */
    private class MyThread extends Thread {
        @Override
        public void run() {
            while (surfaceAlive) {
                if (playing) {
                    while (running) {
                        synchronized (BannerView.this) {
                            if (canScroll) {
                                // The first tick only starts the timer, so the first automatic
                                // slide comes one full interval after playback starts.
                                if (lastScrollTime == 0) {
                                    lastScrollTime = System.currentTimeMillis();
                                } else if ((System.currentTimeMillis() - lastScrollTime >= autoPlayInterval
                                        || isMoving) && !isDragging && !pendingNext && !pendingPrevious) {
                                    // The interval has passed, or an automatic slide is still in
                                    // progress, and no drag or release-driven slide is pending.
                                    // The return value is not needed because isMoving tracks
                                    // progress.
                                    slideToNext();
                                } else {
                                    // A release-driven slide moves one step per tick, and its flag
                                    // clears when the slide method reports that it has finished.
                                    if (pendingNext) {
                                        pendingNext = slideToNext();
                                    } else if (pendingPrevious) {
                                        pendingPrevious = slideToPrevious();
                                    }
                                }
                            }
                        }

                        // Called outside the block but synchronized itself, so the lock is taken
                        // again for each frame.
                        drawFrame();

                        try {
                            // The 20 ms sleep caps the rate at about 50 frames per second. An
                            // interrupt from surfaceDestroyed lands here or in the idle sleep, and
                            // the cleared flags then end the loops.
                            sleep(20);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                    }
                } else {
                    try {
                        sleep(autoPlayInterval);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A drawable slot: x changes as it slides while y stays 0, the size is copied at creation, and
     * index names the image it stands for.
     */
    private class Image {
        private int height;
        private Bitmap bitmap;
        private int width;
        private float x;
        private float y;
        private int index;
        private RectF bounds;

        public Image(int width, int height, int index) {
            bitmap = null;
            this.width = width;
            this.height = height;
            this.index = index;
            bounds = new RectF();
        }

        /**
         * Returns the same RectF instance each time, recomputed from x. For example, x -1080 with
         * width 1080 gives left -1080 and right 0, just off the left edge.
         */
        public RectF getBounds() {
            bounds.left = x;
            bounds.top = y;
            bounds.right = x + width;
            bounds.bottom = y + height;
            return bounds;
        }

        public Bitmap getBitmap() {
            // Without a bitmap of its own, the slot draws the shared placeholder made in
            // onMeasure.
            return (bitmap == null ? BannerView.this.bitmap : bitmap);
        }

        public void setX(float x) {
            this.x = x;
        }

        public int getWidth() {
            return width;
        }

        public void moveX(float distance) {
            x += distance;
        }

        public void moveXBack(float distance) {
            x -= distance;
        }

        public float getX() {
            return x;
        }

        public void snapToEdge() {
            if (Math.abs(x + width) < snapDistance) {
                x = 0 - width;
            } else if (Math.abs(x - snapDistance) < 0) {
                x = 0;
            } else {
                x = width;
            }
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Image{");
            sb.append(", width=").append(width);
            sb.append(", height=").append(height);
            sb.append(", x=").append(x);
            sb.append(", y=").append(y);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * 设置页面更改监听器
     *
     * @param pageChangeListener OnPageChangeListener
     */
    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * 设置点击事件监听器
     *
     * @param itemClickListener OnItemImageClickListener
     */
    public void setOnItemImageClickListener(OnItemImageClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public interface OnItemImageClickListener {
        void onItemClick(int position);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }
}
