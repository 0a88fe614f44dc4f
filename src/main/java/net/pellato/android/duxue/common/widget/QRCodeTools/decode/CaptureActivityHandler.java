/*
 * Runs scanning as a loop of single frame requests shared between two threads. The constructor
 * merges the hints, starts a HandlerThread named "decode", starts the preview and asks for the
 * first frame; requestPreviewFrame is given decodeHandler and DECODE, and a DECODE message there
 * carries the frame bytes in obj and the width and height in arg1 and arg2. decode runs on that
 * thread and posts R.id.decode_succeeded or DECODE_FAILED back to this handler. A failure during
 * PREVIEW requests the next frame, while a success hands the result to the activity and pauses
 * until R.id.restart_preview; quitSynchronously switches to DONE so later replies are ignored.
 */
package net.pellato.android.duxue.common.widget.QRCodeTools.decode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renvenia.russula.R;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import net.pellato.android.duxue.common.widget.QRCodeTools.camera.CameraManager;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;

/**
 * Runs on the scanner's thread: asks the camera for preview frames, decodes each on a decode
 * thread until one holds a code, and passes the result to QRCodeActivity.handleDecode.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * DECODE is handled by decodeHandler on the decode thread; DECODE_FAILED comes back to this
     * handler, alongside the R.id message codes.
     */
    private static final int DECODE = 1;
    private static final int DECODE_FAILED = 2;

    /**
     * PREVIEW means one frame request is outstanding. SUCCESS means none is outstanding, either
     * after a hit or before the first request. DONE means scanning has been shut down.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final QRCodeActivity activity;
    private final CameraManager cameraManager;
    /**
     * Used only from decode on the decode thread, with the hints set in the constructor.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private State state;

    public CaptureActivityHandler(QRCodeActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // A null or empty format collection falls back to QR only; for example, an empty list
        // gives POSSIBLE_FORMATS = {QR_CODE}.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        // Put after putAll, so a non-null characterSet overrides any CHARACTER_SET in baseHints.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };

        // Starting at SUCCESS lets restartPreviewAndDecode pass its guard, switch to PREVIEW and
        // make the first frame request.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    /**
     * Runs on the decode thread. obtainMessage and sendEmptyMessage target this handler, so the
     * reply is handled on this handler's looper, not here.
     */
    private void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    cameraManager.buildLuminanceSource(data, width, height))));
        } catch (ReaderException e) {
            // no code in this frame
        } finally {
            // Clears reader state between frames, whether or not a code was found.
            reader.reset();
        }
        if (result != null) {
            obtainMessage(R.id.decode_succeeded, result).sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // A success that arrives after quitSynchronously is dropped. Otherwise state returns
            // to SUCCESS and no new frame is requested, so only restart_preview starts scanning
            // again.
            if (state != State.DONE) {
                state = State.SUCCESS;
                activity.handleDecode((Result) message.obj, null, 1.0f);
            }
        } else if (message.what == DECODE_FAILED) {
            // Only PREVIEW asks for another frame. In SUCCESS or DONE the failure is dropped,
            // which ends the loop.
            if (state == State.PREVIEW) {
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            }
        }
    }

    /**
     * DONE is set first so any message handled afterwards is a no-op. The join waits at most 500
     * ms for the decode thread, an interrupt is ignored, and replies already queued here are
     * removed.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(DECODE_FAILED);
    }

    /**
     * Acts only from SUCCESS: in PREVIEW a frame request is already outstanding, and in DONE
     * scanning has stopped. After requesting a frame it has the activity redraw the viewfinder.
     */
    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, DECODE);
            activity.drawViewfinder();
        }
    }
}
