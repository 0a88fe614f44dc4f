/*
 * Wraps the old Camera API for a portrait scanner. The order is openDriver, then startPreview,
 * then requestPreviewFrame for each frame wanted, then stopPreview and closeDriver. Torch and zoom
 * changes go through the camera's parameters while it is open. The preview size is cached when the
 * camera opens and sent with each frame. The framing square is computed once from the screen and
 * kept until the camera closes.
 */
package net.pellato.android.duxue.common.widget.QRCodeTools.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Opens the back camera for the portrait scanner, runs the preview and hands single preview
 * frames to the decoder.
 */
public final class CameraManager {

    private final Context context;
    private Camera camera;
    private Point previewSize;
    private boolean previewing;
    private Rect framingRect;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open with no id opens the first back-facing camera and returns null if there
            // is none, hence the IOException.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
        }
        // The preview is rotated 90 degrees for portrait display.
        camera.setDisplayOrientation(90);
        camera.setPreviewDisplay(holder);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview size is stored so that frame messages can carry width and height.
        previewSize = new Point(size.width, size.height);
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            previewing = false;
            // The framing square is dropped so it is computed again on the next use.
            framingRect = null;
        }
    }

    public synchronized void startPreview() {
        // The previewing flag makes repeated start and stop calls no-ops.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // The torch uses FLASH_MODE_TORCH and goes back to FLASH_MODE_OFF.
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public synchronized void zoomIn() {
        zoomBy(1);
    }

    public synchronized void zoomOut() {
        zoomBy(-1);
    }

    private void zoomBy(int step) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                // Zoom is clamped to 0 through getMaxZoom; for example, zoomOut at 0 stays 0.
                parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step)));
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Sends the next preview frame to handler as message what, with the frame size in arg1/arg2.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // One-shot means one frame per call, so the decoder must ask again for the next one.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // arg1 is the preview width, arg2 is the height, and obj holds the raw frame
                    // bytes.
                    handler.obtainMessage(what, previewSize.x, previewSize.y, data).sendToTarget();
                }
            });
        }
    }

    /**
     * The square in the middle of the screen where the code should be held.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // For example, a 1080x1920 screen gives side 675, left 202 and top 415, a third of the
            // spare height.
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 3;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * The whole preview frame (YUV, luminance first) as a ZXing source.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        // The whole frame is used, with no crop to the framing square and no horizontal flip.
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }
}
