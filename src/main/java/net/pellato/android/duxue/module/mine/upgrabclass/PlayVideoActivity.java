/*
 * Plays the local video named by the "video_path" extra inside a square TextureView that is as
 * wide as the screen. onCreate creates the MediaPlayer. Once the texture's surface becomes
 * available, preparePlayer configures it and starts playback automatically. Tapping the video
 * pauses it and shows the play button; tapping that button resumes and hides it again. Finishing
 * playback or stopping the activity also shows the button. The player is released in onDestroy,
 * and the Surface wrapper is released when the texture is destroyed.
 */
package net.pellato.android.duxue.module.mine.upgrabclass;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvenia.russula.R;

import net.pellato.android.duxue.common.widget.BaseActivity;

public class PlayVideoActivity extends BaseActivity
        implements MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener, View.OnClickListener {
    public static PlayVideoActivity instance = null;
    private String videoPath;
    private TextureView mTextureView;
    private MediaPlayer mediaPlayer;
    private ImageView mPlayBtn;
    private ImageView cancelButton;
    private Surface mSurface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        cancelButton = (ImageView) findViewById(R.id.play_cancel);
        cancelButton.setOnClickListener(this);

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        mTextureView = (TextureView) findViewById(R.id.preview_video);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.preview_video_parent);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
                .getLayoutParams();
        // Width and height are both set to the screen width, so a 1080 px wide screen gives a
        // 1080×1080 container.
        params.width = screenWidth;
        params.height = screenWidth;
        layout.setLayoutParams(params);

        mTextureView.setSurfaceTextureListener(this);
        mTextureView.setOnClickListener(this);
        videoPath = getIntent().getStringExtra("video_path");
        mPlayBtn = (ImageView) findViewById(R.id.previre_play);
        mPlayBtn.setOnClickListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        // Hidden at first because playback starts by itself once the surface is ready.
        mPlayBtn.setVisibility(View.GONE);
    }


    @Override
    protected void onStop() {
        // Pauses on stop and shows the play button, so playback resumes only when the user taps
        // it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mPlayBtn.setVisibility(View.VISIBLE);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * reset returns the player to its idle state so it can be configured again whenever a new
     * surface arrives. prepare blocks until the file is ready, then playback starts from position
     * 0. Any exception in these steps is caught and nothing else happens.
     */
    private void preparePlayer(Surface surface) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Wraps the texture in a Surface and keeps it in mSurface so onSurfaceTextureDestroyed can
        // release it.
        mSurface = new Surface(surfaceTexture);
        preparePlayer(mSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_cancel:
                finish();
                break;
            case R.id.previre_play:
                // start runs only when not already playing. After completion, MediaPlayer's start
                // plays again from the beginning.
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                mPlayBtn.setVisibility(View.GONE);
                break;
            case R.id.preview_video:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mPlayBtn.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Looping is off, so reaching the end always shows the play button for a replay.
        mPlayBtn.setVisibility(View.VISIBLE);
    }
}
