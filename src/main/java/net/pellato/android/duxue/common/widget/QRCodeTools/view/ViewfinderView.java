package net.pellato.android.duxue.common.widget.QRCodeTools.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import net.pellato.android.duxue.common.widget.QRCodeTools.camera.CameraManager;

/**
 * Darkens the preview outside the scan square and draws a moving line inside it; after a scan it
 * shows the scanned picture in the square.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 40L;
    /**
     * Translucent black (alpha 0x60) laid over the preview outside the square.
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int FRAME_COLOR = Color.GREEN;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;
    private Bitmap resultBitmap;
    private int laserOffset;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        paint.setColor(MASK_COLOR);
        // Top band, left strip, right strip and bottom band cover everything outside the frame
        // without overlapping, so no area is darkened twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (resultBitmap != null) {
            // The picture is scaled into the frame. Returning here skips the border, the line and
            // the next scheduled redraw, so the animation stops while a result is shown.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
            return;
        }
        paint.setColor(FRAME_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(frame, paint);
        // Back to FILL because the same Paint draws the mask at the start of the next onDraw,
        // which would otherwise come out as outlines.
        paint.setStyle(Paint.Style.FILL);
        // Wraps at the frame height; with a 600 px frame, offset 592 becomes (592 + 8) % 600 = 0,
        // back at the top.
        laserOffset = (laserOffset + 8) % frame.height();
        canvas.drawRect(frame.left + 4, frame.top + laserOffset, frame.right - 4, frame.top + laserOffset + 3, paint);
        // Invalidates only the frame area after 40 ms, since the mask outside does not change
        // between frames.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * With the bitmap cleared, the next onDraw draws the border and line again and restarts the
     * redraw loop.
     */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Shows the scanned picture in the square instead of the moving line.
     */
    public void drawResultBitmap(Bitmap barcode) {
        resultBitmap = barcode;
        invalidate();
    }
}
