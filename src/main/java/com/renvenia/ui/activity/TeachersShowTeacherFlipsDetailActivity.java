/*
 * Shows one flip: its author avatar, cover, name, relative date, detail text, praise count and
 * video. It also lets the user praise or unpraise it, collect it, share it or play its video.
 * Intent extras choose the request, either by link or by class_flips_id.
 * TeachersShowClassFlipListener stores the response in flip, and showFlip copies it into the views
 * and may load and start the video. Between onResume and onPause, progressChecker polls the
 * playback position once a second, using isPrepared and lastPosition to switch the loading view,
 * while wakeLock keeps the screen bright during playback. Leaving through back returns
 * favoriteChanged to the caller.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.orhanobut.logger.Logger;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.umeng.socialize.sso.UMSsoHandler;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ApiFavoritesFlipRequest;
import net.pellato.android.duxue.entity.request.ApiFlipsRequest;
import net.pellato.android.duxue.entity.request.ApiPraisesFlipAddRequest;
import net.pellato.android.duxue.entity.request.ApiPraisesFlipDeleteRequest;
import net.pellato.android.duxue.entity.request.ShowClassFlipsByIdRequest;
import net.pellato.android.duxue.entity.response.FavoritesCreateFlipFavoriteResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowClassFlipResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;

public class TeachersShowTeacherFlipsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to VolleyUtil.addRequest with every request here except the one in loadFlipById.
     */
    private static final String TAG = TeachersShowTeacherFlipsDetailActivity.class.getSimpleName();
    private Activity activity;
    private VideoView videoView;
    private RelativeLayout playerBody;
    private ImageView backButton;
    private ImageView avatarView;
    private ImageView playButton;
    private TextView realNameText;
    private TextView dateText;
    private EmojiconTextView detailText;
    private ImageView coverView;


    private TextView praiseText;
    private TextView collectText;

    /**
     * Null until the first flip response arrives; click handlers check it, and the praise
     * listeners change its flag and count in place.
     */
    private TeachersShowTeacherFlipsResponse.SchoolClassFlip flip;
    private MediaController mediaController;
    private View loadingView;
    private View lineView;
    /**
     * A new lock is created on each onResume, acquired by the play click and released on pause or
     * on completion.
     */
    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    /**
     * Stays 0 until a collect request succeeds, then 1; finishWithResult sends it back as
     * "favorate_change".
     */
    private int favoriteChanged = 0;
    /**
     * Read once in onCreate; showFlip starts playback only when this and the "autoplay" preference
     * are both true.
     */
    private boolean autoPlay = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_show_teachers_flips_details);
        activity = this;

        // Views must be bound first, because initIntentData hides lineView and the request
        // listeners show and hide loadingView.
        bindViews();
        initIntentData();
        // Volley delivers responses later on the main thread, so powerManager and autoPlay are set
        // before showFlip or onResume can read them.
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        autoPlay = BaseInfoUtil.allowsAutoPlay(this);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Bundle.getInt yields 0 when the extra is absent, and 0 means no id-based request is sent.
     */
    int classFlipsId;

    /**
     * Both sources are checked independently; if the intent carries a link and a nonzero id, two
     * requests go out, and each response replaces flip through the same listener type.
     */
    public void initIntentData() {
        String link = getIntent().getStringExtra("link");
        if (!TextUtils.isEmpty(link)) {
            lineView.setVisibility(View.GONE);
            loadFlipById(link);
        }
        Bundle bundle = getIntent().getExtras();
        classFlipsId = bundle.getInt("class_flips_id");
        if (classFlipsId != 0) {
            ApiFlipsRequest request = new ApiFlipsRequest(classFlipsId, new TeachersShowClassFlipListener());
            // With caching on, a stored copy can reach onCacheResponse first and the network reply
            // follows through onResponse, so showFlip may run twice.
            request.setShouldCache(true);
            VolleyUtil.addRequest(request, TAG);
        }

    }

    private void bindViews() {
        // These three rows, the back button and the play button all route to onClick.
        findViewById(R.id.rl_btn_praise).setOnClickListener(this);
        findViewById(R.id.rl_btn_collect).setOnClickListener(this);
        findViewById(R.id.rl_btn_share).setOnClickListener(this);

        loadingView = findViewById(R.id.pb_loading);
        praiseText = (TextView) findViewById(R.id.tv_praise);
        collectText = (TextView) findViewById(R.id.tv_collect);
        mediaController = new MediaController(this);
        videoView = (VideoView) findViewById(R.id.videoview);
        videoView.setMediaController(mediaController);
        // The controller is attached to the video view but starts hidden.
        mediaController.hide();

        lineView = findViewById(R.id.view_line);

        playerBody = (RelativeLayout) findViewById(R.id.player_body);
        // Sizes the player as a square whose side is the screen height; LinearLayout params apply
        // only if the player's parent in the layout is a LinearLayout.
        playerBody.setLayoutParams(new LinearLayout.LayoutParams(Common.getInstance().getScreenHeight(), Common.getInstance().getScreenHeight()));

        backButton = (ImageView) findViewById(R.id.iv_top_bar_back);
        backButton.setOnClickListener(this);
        avatarView = (ImageView) findViewById(R.id.riv_hear);
        playButton = (ImageView) findViewById(R.id.previre_play);
        realNameText = (TextView) findViewById(R.id.tv_realname);
        dateText = (TextView) findViewById(R.id.tv_dateline);
        detailText = (EmojiconTextView) findViewById(R.id.tv_detail);
        coverView = (ImageView) findViewById(R.id.niv_cover);
        playButton.setOnClickListener(this);
        // On completion, isPrepared is cleared and the play button comes back so the user can
        // replay. With reference counting off, one release frees the lock even after several
        // acquires and does not throw when it is not held.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mediaPlayer) {
                Logger.d("onCompletion");
                isPrepared = false;
                playButton.setVisibility(View.VISIBLE);
                if (wakeLock != null) {
                    wakeLock.setReferenceCounted(false);
                    wakeLock.release();
                }
            }
        });
        // Only marks readiness; progressChecker reads this flag to tell a paused video from one
        // still buffering.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.d("onPrepared");
                isPrepared = true;
            }
        });
    }

    /**
     * needPlay decides whether the video source is set again. setVideoURI resets playback, so
     * callers pass false when the URL is unchanged to keep the video running.
     */
    public void showFlip(boolean needPlay) {

        // When the avatar or its small size is missing, avatarView keeps whatever it already
        // shows.
        if (flip.getAvatar() != null && flip.getAvatar().getSmall() != null) {
            ImageUtil.loadImage(this, avatarView, flip.getAvatar().getSmall(), R.drawable.df_avatar);
        }
        ImageUtil.loadImage(this, coverView, flip.getCoverUrl(), R.color.black);
        realNameText.setText(flip.getRealName());
        // The dateline is in seconds. The long literal keeps the product in long arithmetic:
        // 1,600,000,000 s times 1000 is 1,600,000,000,000 ms, which is beyond the int range.
        dateText.setText(TimeUtil.formatRelativeDateTime(flip.getDateline() * 1000L));
        detailText.setText(flip.getDetail());
        // Concatenating with "" turns the count into text; passing the int straight to setText
        // would be read as a string resource id.
        praiseText.setText("" + flip.getPraiseCount());
        // Any nonzero flag shows the praised or collected state.
        updatePraiseButton(flip.getIsPraise() != 0);
        updateCollectButton(flip.getIsFavorite() != 0);
        if (needPlay) {
            boolean canAutoPlay = PreferencesUtil.getBoolean("autoplay", true);
            videoView.setVideoURI(Uri.parse(flip.getAttach().getUrl()));
            if (canAutoPlay && autoPlay) {
                // performClick runs the same play branch of onClick as a tap, so the wake-lock and
                // visibility steps stay in one place.
                playButton.performClick();
            }
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while held, and ON_AFTER_RELEASE keeps it
        // lit briefly after release. The lock is only created here; acquiring waits for the play
        // click.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "DPA");
        // A delay of 0 starts polling at once, and the runnable then re-posts itself every second.
        handler.postDelayed(progressChecker, 0);
    }

    @Override
    protected void onPause() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
        }
        // The runnable re-posts itself, so removing its pending callback is what stops the loop
        // while the activity is paused.
        handler.removeCallbacks(progressChecker);
        super.onPause();
    }

    /**
     * Set by onPrepared, cleared by the play click and by completion, and set again by
     * progressChecker once the position advances.
     */
    private boolean isPrepared = false;

    final Handler handler = new Handler();
    /**
     * Playback position in milliseconds seen on the previous tick.
     */
    int lastPosition = 0;
    // Polls the playback position every second to toggle the loading indicator
    Runnable progressChecker = new Runnable() {
        public void run() {

            int currentPosition = videoView.getCurrentPosition();

            Logger.d("old_duration: " + lastPosition + ", " +
                    "duration: " + currentPosition +
                    ", !mIsPrepared: " + !isPrepared +
                    ", videoView.isPlaying(): " + videoView.isPlaying());

            // Since && binds tighter than ||, the first branch runs when the video is prepared and
            // not playing, or when the position moved. For example, right after play is tapped,
            // isPrepared is false and both positions are 0, so the else branch shows loading. On
            // the next tick the position is 950 and the video is playing, so the play button and
            // loading view are hidden.
            if(isPrepared && !videoView.isPlaying() || lastPosition != currentPosition){
                Logger.d("3");
                if(videoView.isPlaying() && lastPosition != currentPosition){
                    Logger.d("4");
                    isPrepared = true;
                    playButton.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                Logger.d("1");
                // Loading appears only after play was tapped, which hid the play button; before
                // that a still video shows the play button instead.
                if(playButton.getVisibility() == View.GONE){
                    Logger.d("2");
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            lastPosition = currentPosition;
            // Runs on the main thread, since the handler was created with the activity.
            handler.postDelayed(progressChecker, 1000);
        }
    };

    public void loadFlipById(String link) {
        // The link string is passed as is; the reply goes through the same listener as the
        // id-based request.
        ShowClassFlipsByIdRequest request = new ShowClassFlipsByIdRequest(link, new TeachersShowClassFlipListener());
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finishWithResult();
                break;
            case R.id.previre_play:
                // Clearing isPrepared after start makes progressChecker treat a still position as
                // buffering until it sees movement. acquire uses the lock made in onResume, so
                // this branch relies on onResume having already run.
                videoView.start();
                isPrepared = false;
                Logger.d("videoView.start();");

                wakeLock.acquire();
                coverView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                break;
            case R.id.rl_btn_share:
                if (flip != null) {
                    if (flip.getIsShare() == 1) { //允许分享
                        // Pauses playback before the share dialog opens over the activity.
                        if (videoView.isPlaying())
                            videoView.pause();
                        ShareUtil.showShareDialog(this, getString(R.string.app_name) + getString(R.string.class_room), flip.getDetail(), flip.getCoverUrl(), flip.getShortUrl(), flip.getAttach().getUrl());
                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.this_video_not_allow_to_share, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rl_btn_collect:
                if (flip != null) {
                    // Always sends a create request; this screen has no path that removes a
                    // favorite.
                    ApiFavoritesFlipRequest request = new ApiFavoritesFlipRequest(flip.getFlipId(), new FavoritesCreateFlipFavoriteListener());
                    request.setShouldCache(false);
                    VolleyUtil.addRequest(request, TAG);
                }
                break;
            case R.id.rl_btn_praise:
                // Exactly 1 sends a removal and exactly 0 sends an add; for any other flag value a
                // tap does nothing.
                if (flip != null && flip.getIsPraise() == 1) {
                    ApiPraisesFlipDeleteRequest pr = new ApiPraisesFlipDeleteRequest(flip.getFlipId(), new PraisesDestroyFilpPraiseListener());
                    pr.setShouldCache(false);
                    VolleyUtil.addRequest(pr, TAG);
                } else if (flip != null && flip.getIsPraise() == 0) {
                    ApiPraisesFlipAddRequest pr = new ApiPraisesFlipAddRequest(flip.getFlipId(), new PraisesCreateFlipPraiseListener());
                    pr.setShouldCache(false);
                    VolleyUtil.addRequest(pr, TAG);
                }
                break;
        }
    }


    /**
     * setCompoundDrawables uses the drawable's own bounds, so setBounds to its minimum size is
     * needed or the icon would not show.
     */
    private void updateCollectButton(boolean isCollect) {
        if (isCollect) {
            collectText.setText(R.string.have_already_collect);
            Drawable d = getResources().getDrawable(R.drawable.bg_fanzhuanketang_shoucang_press);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            collectText.setCompoundDrawables(d, null, null, null);
        } else {
            collectText.setText(R.string.collect);
            Drawable d = getResources().getDrawable(R.drawable.bg_fanzhuanketang_shoucang_nor);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            collectText.setCompoundDrawables(d, null, null, null);
        }
    }

    /**
     * Switches both the text colour and the icon, setting bounds for the same reason as in
     * updateCollectButton.
     */
    private void updatePraiseButton(boolean isZan) {
        if (isZan) {
            praiseText.setTextColor(getResources().getColor(R.color.red));
            Drawable d = getResources().getDrawable(R.drawable.bg_fanzhuanketang_zan_nor_seleted);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            praiseText.setCompoundDrawables(d, null, null, null);
        } else {
            praiseText.setTextColor(getResources().getColor(R.color.tishi_tv_text));
            Drawable d = getResources().getDrawable(R.drawable.bg_fanzhuanketang_zan_nor);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            praiseText.setCompoundDrawables(d, null, null, null);
        }
    }


    @Override
    public void onBackPressed() {
        // Routes the system back key through the same result path as the top-bar back button.
        finishWithResult();
    }

    public void finishWithResult() {
        // The explicit class only fills the result Intent; setResult returns it to whichever
        // activity started this one for a result.
        Intent i = new Intent(this, TeachersShowTeacherFlipsActivity.class);
        i.putExtra("favorate_change", favoriteChanged);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes results from the share flow's sign-in back to the UMeng handler registered for
        // this request code; other codes are ignored.
        UMSsoHandler ssoHandler = ShareUtil.shareService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Serves both the link and the id requests. Its onStart and onFinish toggle the same
     * loadingView that progressChecker drives.
     */
    private class TeachersShowClassFlipListener implements ResponseListener {


        @Override
        public void onResponse(Object jsonObject) {
            onNetworkLoaded((TeachersShowClassFlipResponse) jsonObject);
        }

        @Override
        public void onCacheResponse(Object jsonObject) {
            onCacheLoaded((TeachersShowClassFlipResponse) jsonObject);
        }

        @Override
        public void onStart() {
            Logger.d("onStart");
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFinish() {
            Logger.d("onFinish");
            loadingView.setVisibility(View.GONE);
        }

        /**
         * A cached flip always passes true, so its video source is set and may start playing
         * automatically.
         */
        public void onCacheLoaded(TeachersShowClassFlipResponse jsonObject) {
            Logger.d("onCacheResponse");
            if (jsonObject != null && jsonObject.getSchoolClassFlip() != null) {
                Logger.d("onCacheResponse2");

                flip = jsonObject.getSchoolClassFlip();
                showFlip(true);
            }
        }

        public void onNetworkLoaded(TeachersShowClassFlipResponse jsonObject) {
            Logger.d("onResponse");
            if (jsonObject != null && jsonObject.getSchoolClassFlip() != null) {
                Logger.d("onResponse2");
                // Only reload the video when its URL has changed
                boolean needPlay = false;
                // For example, if the cache gave URL A and the network also returns A, needPlay
                // stays false and only the text and counts refresh. If the network returns URL B,
                // the video is reloaded.
                if (flip == null || !flip.getAttach().getUrl().equals(jsonObject.getSchoolClassFlip().getAttach().getUrl()))
                    needPlay = true;
                flip = jsonObject.getSchoolClassFlip();
                showFlip(needPlay);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A server-supplied error text is shown when present; anything else falls back to the
            // generic internet_error message.
            if (volleyError instanceof CustomError) {
                CustomError ce = (CustomError) volleyError;
                if (ce != null && ce.getResponse() != null && ce.getResponse().getError() != null
                        && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }


    }


    /**
     * Handles the reply to a collect request; start, finish and cached replies do nothing.
     */
    private class FavoritesCreateFlipFavoriteListener implements ResponseListener {


        @Override
        public void onResponse(Object jsonObject) {
            handleCollectResult((FavoritesCreateFlipFavoriteResponse) jsonObject);
        }

        @Override
        public void onCacheResponse(Object jsonObject) {
            handleCollectCache((FavoritesCreateFlipFavoriteResponse) jsonObject);
        }

        @Override
        public void onStart() {


        }

        @Override
        public void onFinish() {

        }

        public void handleCollectCache(FavoritesCreateFlipFavoriteResponse jsonObject) {

        }

        /**
         * A null reply shows collect_fail. A reply without a favorite changes nothing and shows no
         * message. Only a reply with a favorite sets favoriteChanged and the collected look.
         */
        public void handleCollectResult(FavoritesCreateFlipFavoriteResponse jsonObject) {
            if (jsonObject == null) {
                Toast.makeText(TeachersShowTeacherFlipsDetailActivity.this, R.string.collect_fail, Toast.LENGTH_SHORT).show();
            } else if (jsonObject != null && jsonObject.getFavorite() != null) {
                favoriteChanged = 1;
                updateCollectButton(true);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Same error handling as the flip-load listener.
            if (volleyError instanceof CustomError) {
                CustomError ce = (CustomError) volleyError;
                if (ce != null && ce.getResponse() != null && ce.getResponse().getError() != null
                        && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Handles the reply to adding a praise; only the network reply changes state.
     */
    private class PraisesCreateFlipPraiseListener implements ResponseListener {


        @Override
        public void onResponse(Object jsonObject) {
            handlePraiseResult((ResultResponse) jsonObject);
        }

        @Override
        public void onCacheResponse(Object jsonObject) {
            handlePraiseCache((ResultResponse) jsonObject);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        public void handlePraiseCache(ResultResponse jsonObject) {

        }

        /**
         * The local count grows without reloading the flip: 4 becomes 5, the flag is set to 1, and
         * the button turns red.
         */
        public void handlePraiseResult(ResultResponse jsonObject) {
            if (jsonObject == null || !jsonObject.isStatus()) {
                Toast.makeText(TeachersShowTeacherFlipsDetailActivity.this, R.string.zan_fail, Toast.LENGTH_SHORT).show();
            } else if (jsonObject != null) {
                flip.setPraiseCount(flip.getPraiseCount() + 1);
                flip.setIsPraise(1);
                praiseText.setText("" + flip.getPraiseCount());
                updatePraiseButton(true);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Same fallback rule: server error text if non-empty, otherwise internet_error.
            if (volleyError instanceof CustomError) {
                CustomError ce = (CustomError) volleyError;
                if (ce != null && ce.getResponse() != null && ce.getResponse().getError() != null
                        && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Handles the reply to removing a praise; start, finish and cached replies do nothing.
     */
    private class PraisesDestroyFilpPraiseListener implements ResponseListener {


        @Override
        public void onResponse(Object jsonObject) {
            handleUnpraiseResult((ResultResponse) jsonObject);
        }

        @Override
        public void onCacheResponse(Object jsonObject) {
            handleUnpraiseCache((ResultResponse) jsonObject);
        }

        @Override
        public void onStart() {


        }

        @Override
        public void onFinish() {

        }

        public void handleUnpraiseCache(ResultResponse jsonObject) {

        }

        /**
         * As with adding, removal needs a true status. Only then are the flag and the local count
         * changed.
         */
        public void handleUnpraiseResult(ResultResponse jsonObject) {
            if (jsonObject == null || !jsonObject.isStatus()) {
                Toast.makeText(TeachersShowTeacherFlipsDetailActivity.this, R.string.cancel_zan_fail, Toast.LENGTH_SHORT).show();
            } else {
                flip.setIsPraise(0);
                // Mirrors the add path: a count of 5 becomes 4, and the cleared flag makes the
                // next tap send an add.
                flip.setPraiseCount(flip.getPraiseCount() - 1);
                praiseText.setText("" + flip.getPraiseCount());
                updatePraiseButton(false);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Same fallback rule as the other listeners.
            if (volleyError instanceof CustomError) {
                CustomError ce = (CustomError) volleyError;
                if (ce != null && ce.getResponse() != null && ce.getResponse().getError() != null
                        && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }


    }


}
