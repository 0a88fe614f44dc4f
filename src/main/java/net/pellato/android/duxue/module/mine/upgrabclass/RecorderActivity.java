/*
 * Records a video from the device camera into a cache file, then hands it to PreviewActivity. The
 * camera opens and starts previewing when the surface is created, and it is released together with
 * the recorder when the surface is destroyed. The record button toggles: a null mediaRecorder
 * means idle, so a tap starts recording; otherwise the tap stops it. After a good stop, the path
 * is appended to the RecordData list and a thumbnail is saved next to the video. PreviewActivity
 * then receives both paths, the elapsed time and the data, and this activity finishes.
 */
package net.pellato.android.duxue.module.mine.upgrabclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.io.File;

import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.RecordData;

/**
 * 录制视频。录完后带着视频路径、封面图路径、时长和 RecordData 进入预览界面。
 */
public class RecorderActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = RecorderActivity.class.getSimpleName();

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private TextView recordButton;
    /**
     * Travels between screens as the "data" extra; each successful recording appends its path.
     */
    private RecordData data;
    /**
     * Output file of the current take, set anew at each start.
     */
    private String videoPath;
    /**
     * Wall-clock milliseconds at which the recorder started, used to compute the duration.
     */
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        // 从预览界面返回重录时沿用原来的 RecordData
        data = (RecordData) getIntent().getSerializableExtra("data");
        if (data == null) {
            data = new RecordData();
        }
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_recorder);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        recordButton = (TextView) findViewById(R.id.tv_record);
        recordButton.setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open with no argument returns the first back-facing camera, or null if there
            // is none. In that case the next call throws, the catch clears the field, and
            // startRecording later sees a null camera and shows a toast.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            LogUtil.error(TAG, "open camera failed", e);
            releaseCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder is released first because releaseRecorder relocks the camera, which must
        // still exist until releaseCamera frees it.
        releaseRecorder();
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_record:
                if (mediaRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
                break;
        }
    }

    private void startRecording() {
        if (camera == null) {
            Toast.makeText(MyApplication.getInstance(), R.string.msg_camera_framework_bug, Toast.LENGTH_SHORT).show();
            return;
        }
        // The file is named after the current time in milliseconds plus ".mp4", so each take gets
        // a new file in the "video" cache directory.
        videoPath = FileUtils.getCacheFileInDir("video", System.currentTimeMillis() + ".mp4").getPath();
        try {
            // MediaRecorder can only take the camera after it is unlocked; releaseRecorder locks
            // it again.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs its sources set before the output format, the format before the
            // encoders and output file, and prepare before start; calling them out of this order
            // throws IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The start time is taken only after start succeeds, so the duration covers actual
            // recording.
            startTime = System.currentTimeMillis();
            recordButton.setText(R.string.finish);
        } catch (Exception e) {
            LogUtil.error(TAG, "start recording failed", e);
            // On any failure the partial recorder is freed and the camera relocked, leaving
            // mediaRecorder null so the next tap starts over.
            releaseRecorder();
            Toast.makeText(MyApplication.getInstance(), R.string.get_video_fail, Toast.LENGTH_SHORT).show();
        }
    }

    private void stopRecording() {
        // The duration is measured before stopping; for example, a start at 1,000 ms and a tap at
        // 6,500 ms gives 5,500 ms, sent as "video_time".
        long videoTime = System.currentTimeMillis() - startTime;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录制时间过短时 stop 会失败，文件不可用
            releaseRecorder();
            new File(videoPath).delete();
            Toast.makeText(MyApplication.getInstance(), R.string.get_video_fail, Toast.LENGTH_SHORT).show();
            return;
        }
        releaseRecorder();
        // The path is added only after stop succeeds; a failed take has already been deleted and
        // is not added.
        data.getDeletePaths().add(videoPath);

        // 取视频第一帧作为封面
        String imagePath = videoPath.replace(".mp4", ".jpg");
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        FileUtils.saveBitmap(thumbnail, imagePath, 0.9f);

        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("video_time", videoTime);
        intent.putExtra("data", data);
        startActivity(intent);
        // Finishing here keeps this screen off the back stack once the preview is open.
        finish();
    }

    /**
     * Does nothing when no recorder exists. Otherwise it frees the recorder, nulls the field so
     * onClick sees the idle state, and relocks any open camera.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    /**
     * Stops the preview before releasing. Nulling the field lets startRecording detect that no
     * camera is open.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
