/*
 * Previews a just-recorded video and lets the user publish it, save it as a draft, or go back to
 * recording. The video path, image path and duration arrive as intent extras. A "data" extra
 * holding a RecordData is passed on to whichever screen comes next. Player and surface handling
 * match a plain player, except that preparePlayer does not start playback, so nothing plays until
 * the play button is tapped. Saving a draft appends it to a per-user JSON list in preferences,
 * deletes leftover recording files, asks the media scanner to index the video, and opens the
 * drafts screen. Cancel and back both stop the player and return to RecorderActivity.
 */
package net.pellato.android.duxue.module.mine.upgrabclass;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.TeachersShowMyDraftsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.RecordData;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.VideoDraft;
import net.pellato.android.duxue.module.mine.upgrabclass.videorecorder.Util;

public class PreviewActivity extends BaseActivity
        implements MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener, View.OnClickListener {
    /**
     * onCreate sets this to the current activity. onDestroy clears it only if it still points at
     * the activity being destroyed, so an older instance's teardown cannot wipe a newer one.
     */
    public static PreviewActivity instance = null;
    private String videoPath;
    private TextureView mTextureView;
    private MediaPlayer mediaPlayer;
    private ImageView mPlayBtn;
    private ImageButton cancelButton;
    private TextView useButton;
    private String imagePath;
    private List<VideoDraft> drafts;
    private long videoTime;
    private Surface mSurface;
    /**
     * Converts the draft list to and from the JSON string kept in preferences.
     */
    JsonUtil<VideoDraft> jsonUtil = new JsonUtil<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffmpeg_preview);
        instance = this;
        cancelButton = (ImageButton) findViewById(R.id.play_cancel);
        cancelButton.setOnClickListener(this);

        useButton = (TextView) findViewById(R.id.config_use);
        useButton.setOnClickListener(this);

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenWidth = metrics.widthPixels;

        mTextureView = (TextureView) findViewById(R.id.preview_video);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.preview_video_parent);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
                .getLayoutParams();
        params.width = screenWidth;
        params.height = screenWidth;
        layout.setLayoutParams(params);

        mTextureView.setSurfaceTextureListener(this);
        mTextureView.setOnClickListener(this);
        videoPath = getIntent().getStringExtra("video_path");
        imagePath = getIntent().getStringExtra("image_path");
        // Defaults to 0 when the "video_time" extra is absent.
        videoTime = getIntent().getLongExtra("video_time", 0);
        mPlayBtn = (ImageView) findViewById(R.id.previre_play);
        mPlayBtn.setOnClickListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        findViewById(R.id.tv_save_draft).setOnClickListener(this);
    }


    @Override
    protected void onStop() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mPlayBtn.setVisibility(View.VISIBLE);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Leaves the player prepared at position 0 without starting it; the play button, visible from
     * the layout, starts it.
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
        } catch (Exception e) {
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        preparePlayer(mSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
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
                backToRecorder();
                break;
            case R.id.previre_play:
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
            // Packs the paths and duration into a VideoDraft with isShare set to true and forwards
            // it to PublishVideo along with the original "data" extra. This activity stays open
            // underneath.
            case R.id.config_use:
                Intent intent = new Intent(this, PublishVideo.class);
                VideoDraft videoDraft = new VideoDraft();
                videoDraft.setImagePath(imagePath);
                videoDraft.setVideoPath(videoPath);
                videoDraft.setVideotime(videoTime);
                videoDraft.setIsShare(true);
                intent.putExtra("video_draft", videoDraft);
                intent.putExtra("data", getIntent().getSerializableExtra("data"));
                startActivity(intent);
                break;
            case R.id.tv_save_draft:
                saveDraft();
                break;
        }
    }

    private void saveDraft() {
        // Built from the duration, three empty strings, the image path, the video path, the
        // current time in milliseconds and one more empty string.
        VideoDraft draft = new VideoDraft(videoTime, "", "", imagePath, videoPath, System.currentTimeMillis(), "");
        // The order matters: the stored list must be loaded before the new draft is appended, or
        // the save would overwrite existing drafts. The key is "video_draft_" plus the user id, so
        // user 42 uses "video_draft_42".
        loadDrafts();
        removeLastDeletePath();

        scanMediaFile(videoPath);
        drafts.add(draft);

        PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), jsonUtil.toJsonList(drafts));
        startActivity(new Intent(this, TeachersShowMyDraftsActivity.class));
        finish();
    }

    /**
     * Stops playback before leaving. It hands the same "data" extra back to the recorder and
     * finishes, so this preview does not stay in the back stack.
     */
    private void backToRecorder() {
        mediaPlayer.stop();
        Intent intent = new Intent(this, RecorderActivity.class);
        intent.putExtra("data", getIntent().getSerializableExtra("data"));
        startActivity(intent);
        finish();
    }

    /**
     * Replaces the drafts field: stored JSON is parsed into a list, and a null value yields a new
     * empty list. saveDraft calls this before adding, since drafts starts out null.
     */
    public void loadDrafts() {
        String draftsJson = PreferencesUtil.getString("video_draft_" + Common.getInstance().getCurrentUserId());
        if (draftsJson != null) {
            drafts = jsonUtil.parseList(draftsJson, VideoDraft.class.getName());
        } else {
            drafts = new ArrayList<>();
        }
    }

    /**
     * Needs the "data" extra to be present. The last entry is taken off the delete list first, so
     * every path except that one is handed, as a new ArrayList, to Util.deleteFiles.
     */
    private void removeLastDeletePath() {
        RecordData data = (RecordData) getIntent().getSerializableExtra("data");
        data.getDeletePaths().removeLast();
        Util.deleteFiles(this, new ArrayList<String>(data.getDeletePaths()));
    }

    /**
     * Broadcasts a media-scan request for the file's URI so the saved video gets indexed by the
     * media store.
     */
    private void scanMediaFile(String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        scanIntent.setData(uri);
        sendBroadcast(scanIntent);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button and returns to the recorder instead of simply
        // closing.
        backToRecorder();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Looping is off, so the end of the video brings back the play button.
        mPlayBtn.setVisibility(View.VISIBLE);
    }
}
