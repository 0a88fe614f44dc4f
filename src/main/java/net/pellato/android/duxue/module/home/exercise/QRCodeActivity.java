/*
 * Reads a QR code from the camera preview or from an image picked in the gallery, then acts on the
 * text. For the camera, onResume builds a CameraManager and initCamera runs either at once, if the
 * surface still exists, or from surfaceCreated. initCamera creates the CaptureActivityHandler, and
 * its decoded results reach handleDecode; onPause tears this down again. For a picked image,
 * onActivityResult decodes on a worker thread and posts the outcome to MyHandler, which calls
 * handleScanText after a delay. handleScanText either binds a device for the current user or
 * returns the text to the caller.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.QRCodeTools.AmbientLightManager;
import net.pellato.android.duxue.common.widget.QRCodeTools.BeepManager;
import net.pellato.android.duxue.common.widget.QRCodeTools.FinishListener;
import net.pellato.android.duxue.common.widget.QRCodeTools.InactivityTimer;
import net.pellato.android.duxue.common.widget.QRCodeTools.IntentSource;
import net.pellato.android.duxue.common.widget.QRCodeTools.camera.CameraManager;
import net.pellato.android.duxue.common.widget.QRCodeTools.common.BitmapUtils;
import net.pellato.android.duxue.common.widget.QRCodeTools.decode.BitmapDecoder;
import net.pellato.android.duxue.common.widget.QRCodeTools.decode.CaptureActivityHandler;
import net.pellato.android.duxue.common.widget.QRCodeTools.view.ViewfinderView;
import net.pellato.android.duxue.entity.request.ApiYunduoBindRequest;
import net.pellato.android.duxue.entity.response.ApiYunduoBindResponse;

/**
 * Scans a QR code from the camera or from a picked image, then either binds the scanned device
 * or returns the scanned text to the caller.
 */
public final class QRCodeActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener{

    private static final String TAG = QRCodeActivity.class.getSimpleName();

    private static final int REQUEST_PICK_IMAGE = 100;

    /**
     * Message codes sent from the image-decoding thread to resultHandler.
     */
    private static final int MSG_DECODE_SUCCEEDED = 200;
    private static final int MSG_DECODE_FAILED = 300;
    private CameraManager cameraManager;
    /**
     * Created in initCamera and quit and nulled in onPause, so getHandler returns null outside
     * that window.
     */
    private CaptureActivityHandler captureHandler;
    /**
     * Holds a result until a capture handler exists; see sendDecodeResult.
     */
    private Result savedResult;
    /**
     * Non-null while a camera result is shown, which makes Back restart the preview instead of
     * leaving.
     */
    private Result lastResult;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to choose between opening
     * the camera now and waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * Reset to NONE on each resume; only NONE lets Back restart the preview.
     */
    private IntentSource sourceType;
    /**
     * Passed unchanged to CaptureActivityHandler when initCamera creates it.
     */
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;
    private AmbientLightManager ambientLightManager;
    /**
     * Mirrors the torch state for the toggle in onClick; starts off.
     */
    private boolean flashlightOn;

    private ViewfinderView viewfinderView;
    /**
     * Keeps its old value when a picked image cannot be resolved to a path.
     */
    private String imagePath;

    /**
     * Created with the activity on the main thread, so decode results from the worker thread are
     * handled on the UI thread.
     */
    private Handler resultHandler = new MyHandler(this);

    /**
     * Delays handleScanText after a gallery decode; see MyHandler.
     */
    private Handler delayHandler = new Handler();

    private TextView lightToggleText;
    
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Window window = getWindow();
        // Keeps the screen awake while the camera is aiming.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qrcode);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        ambientLightManager = new AmbientLightManager(this);

        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        lightToggleText = (TextView) findViewById(R.id.tv_open_light);
        lightToggleText.setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new CameraManager is built on every resume because onPause closes the driver of the
        // previous one.
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        // Cleared so that initCamera creates a fresh capture handler for this resume.
        captureHandler = null;
        // Back leaves the activity normally until a new scan sets lastResult.
        lastResult = null;

        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            surfaceHolder.addCallback(this);
        }

        beepManager.updatePrefs();
        ambientLightManager.start(cameraManager);
        inactivityTimer.onResume();

        sourceType = IntentSource.NONE;
        decodeFormats = null;
        characterSet = null;

    }

    @Override
    protected void onPause() {
        if (captureHandler != null) {
            // The decode handler is stopped before closeDriver below, so it does not keep using a
            // closed camera.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        ambientLightManager.stop();
        beepManager.close();
        cameraManager.closeDriver();

        // Without a surface the callback is still waiting, and it is removed so surfaceCreated
        // cannot open the camera while paused. With a surface it stays installed.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Only a shown camera result, in the NONE source, consumes Back; otherwise Back falls
            // through to the default.
            if (sourceType == IntentSource.NONE && lastResult != null) {
                restartPreview(0L);
                return true;
            }
            break;
        // Volume keys zoom the camera instead of changing the volume.
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            cameraManager.zoomOut();
            return true;
        case KeyEvent.KEYCODE_VOLUME_UP:
            cameraManager.zoomIn();
            return true;
        // Camera and focus keys are consumed so the system does not act on them.
        case KeyEvent.KEYCODE_CAMERA:
        case KeyEvent.KEYCODE_FOCUS:
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled picks and other request codes are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                ContentResolver resolver = getContentResolver();
                // Resolves the picked image to a file path via the media store DATA column. If
                // there is no cursor, no row or no DATA column, imagePath keeps its previous value.
                Cursor cursor = resolver.query(data.getData(), null, null, null, null);
                // The DATA column is checked before it is read because the picked URI's provider
                // may not supply it.
                if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1) {
                    imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
                if (cursor != null) {
                    cursor.close();
                }
                // Cannot be cancelled; the worker thread dismisses it once decoding ends, whether
                // it succeeded or not.
                final android.app.ProgressDialog progress = new android.app.ProgressDialog(QRCodeActivity.this);
                progress.setMessage("正在扫描...");
                progress.setCancelable(false);
                progress.show();
                //启动一个线程开始扫描图片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The decode runs off the UI thread. Its outcome is sent through
                        // resultHandler rather than touching views here.
                        Bitmap image = BitmapUtils.decodeBitmap(imagePath);
                        Result result = new BitmapDecoder(QRCodeActivity.this).decode(image);
                        if (result != null) {
                            // 数据返回
                            Message m = resultHandler.obtainMessage();
                            m.what = MSG_DECODE_SUCCEEDED;
                            m.obj = ResultParser.parseResult(result).toString();
                            resultHandler.sendMessage(m);
                        } else {
                            Message m = resultHandler.obtainMessage();
                            m.what = MSG_DECODE_FAILED;
                            resultHandler.sendMessage(m);
                        }
                        progress.dismiss();
                    }
                }).start();
                break;
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged; initCamera then throws IllegalStateException for it.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Only the first surfaceCreated after the surface is lost opens the camera.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }


    /**
     * A valid barcode has been found, so give an indication of success and handle the scanned text.
     *
     * @param rawResult The contents of the barcode.
     * @param barcode   A bitmap of the camera data which was decoded.
     */
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        inactivityTimer.onActivity();
        lastResult = rawResult;
        viewfinderView.drawResultBitmap(barcode);
        beepManager.playBeepSoundAndVibrate();
        // Camera results take the same path as gallery results, but at once and without the 1.5 s
        // delay.
        handleScanText(ResultParser.parseResult(rawResult).toString());
    }

    /**
     * 扫描后处理方式，默认绑卡方式
     */
    public void handleScanText(String scanText) {
        // Type 0, the default, binds a device with the scanned text. Any other type returns the
        // text as "result" with RESULT_OK and closes.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            // Empty text with type 0 does nothing: no dialog and no request, and the activity
            // stays open.
            if (!scanText.isEmpty()) {
                // Dismissed in bindDevice's onFinish.
                ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
                bindDevice(scanText);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("result", scanText);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void bindDevice(String scanText) {
        VolleyUtil.addRequest(new ApiYunduoBindRequest(Common.getInstance().getCurrentUserId(), scanText, new ResponseAdapter<ApiYunduoBindResponse>() {
            @Override
            public void onResponse(ApiYunduoBindResponse response) {
                // Success is judged only by the response carrying a bind object.
                if (response.getStudentYunduoBind() != null) {
                    Toast.makeText(QRCodeActivity.this, getString(R.string.binding_success), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(QRCodeActivity.this, getString(R.string.binding_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();

                // The activity closes after the request ends, whether binding succeeded or failed.
                finish();
            }
        }));
    }

    /**
     * 重启camera
     */
    public void restartPreview(long delayMS) {
        // The restart message needs a live capture handler, but the viewfinder is reset either
        // way.
        if (captureHandler != null) {
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        resetViewfinder();
    }

    private void resetViewfinder() {
        viewfinderView.setVisibility(View.VISIBLE);
        lastResult = null;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returns early when a late surface callback arrives after the camera is already open.
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureActivityHandler(this, decodeFormats, decodeHints,
                        characterSet, cameraManager);
            }

            // Flushes any result saved before the handler existed; with nothing saved, this sends
            // nothing.
            sendDecodeResult(null, null);

        } catch (IOException ioe) {
            // Both I/O and runtime failures while opening the camera end in the same error dialog.
            Log.w(TAG, ioe);
            showCameraError();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    /**
     * Passes a saved result to the capture handler once it exists; otherwise keeps it for later.
     */
    private void sendDecodeResult(Bitmap barcode, Result result) {
        // Trace: called with result R before a handler exists, R is saved. Called later with null
        // after the handler exists, R is sent as decode_succeeded and then cleared. A call with a
        // null result and no handler overwrites any saved result with null.
        if (captureHandler == null) {
            savedResult = result;
        } else {
            if (result != null) {
                savedResult = result;
            }
            if (savedResult != null) {
                Message message = Message.obtain(captureHandler, R.id.decode_succeeded, savedResult);
                captureHandler.sendMessage(message);
            }
            savedResult = null;
        }
    }

    /**
     * 摄像头出错
     */
    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        // Both the OK button and cancelling the dialog are handled by FinishListener.
        builder.setPositiveButton(R.string.ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_top_bar_back:
            finish();
            break;

        case R.id.tv_top_bar_right:
            // Opens a chooser for any image; the pick comes back to onActivityResult with
            // REQUEST_PICK_IMAGE.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "选择二维码图片"), REQUEST_PICK_IMAGE);
            break;

        case R.id.tv_open_light:
            // flashlightOn and the label are updated with the torch, so the next tap does the
            // opposite.
            if (flashlightOn) {
                cameraManager.setTorch(false);
                flashlightOn = false;

                lightToggleText.setText(getString(R.string.open_light));
            } else {
                cameraManager.setTorch(true);
                flashlightOn = true;

                lightToggleText.setText(getString(R.string.close_light));
            }
            break;
        }
    }

    /**
     * Carries scanned text to handleScanText when delayHandler runs it on the main thread.
     */
    private class Post implements Runnable {
        private String text;

        public Post(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            handleScanText(text);
        }
    }

    class MyHandler extends Handler {
        /**
         * Used as the context for the failure toast.
         */
        private WeakReference<Activity> activityRef;

        public MyHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_DECODE_SUCCEEDED:
                // Shown before the delay, so the user sees progress during the 1.5 s wait.
                ProgressDialog.getInstance().show(QRCodeActivity.this, R.string.wait_for_submit);
                Post post = new Post("" + msg.obj);
                // handleScanText runs 1500 ms later on the main thread.
                delayHandler.postDelayed(post, 1500);
                break;

            case MSG_DECODE_FAILED:
                Toast.makeText(activityRef.get(), "解析图片失败", Toast.LENGTH_SHORT).show();
                break;
            }

            super.handleMessage(msg);
        }
    }

}
