/*
 * Shows one topic passed in the "topic" intent extra and lets the user praise it, favourite it or
 * open its comments. The passed topic is drawn at once, then reloaded by id from the server and
 * drawn again. Each successful reload, praise or favourite is followed by postTopicEvent, which
 * sends the updated topic over the default EventBus. Praise and favourite show a progress dialog
 * during the request and flip the local flag only after the server reports success. Coming back
 * from the comment screen with data reloads the topic.
 */
package net.pellato.android.duxue.module.home.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.AppTopic;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.ApiFavouriteTopicRequest;
import net.pellato.android.duxue.entity.request.ApiPraiseTopicRequest;
import net.pellato.android.duxue.entity.request.ApiTopicShowRequest;
import net.pellato.android.duxue.entity.response.ApiTopicSaveResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.topic.adapter.TopicCircleDetailImageAdapter;

public class TopicCircleDetailActivity extends BaseActivity implements View.OnClickListener {
    private AppTopic topic;
    private TextView nameView;
    private CircleImageView avatarView;
    private TextView timeView;
    private TextView titleView;
    private TextView detailView;
    private ListView imagesList;
    private TopicCircleDetailImageAdapter imageAdapter;
    /**
     * Backing list of the image adapter. bindTopic refills it in place, so the adapter keeps
     * working on the same list.
     */
    private List<ImageAttachment> images = new ArrayList<>();
    private TextView praiseNumView;
    private TextView commentsNumView;
    private static final String TAG = TopicCircleDetailActivity.class.getSimpleName();
    private ImageView praiseIcon;
    private ImageView favouriteIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_circle_detail);
        // Without the extra the method returns before initViews, so no views or listeners are
        // bound and only the bare layout shows.
        if (getIntent().hasExtra("topic") && getIntent().getSerializableExtra("topic") != null) {
            topic = (AppTopic) getIntent().getSerializableExtra("topic");
        } else
            return;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.ll_comment).setOnClickListener(this);
        findViewById(R.id.ll_praise).setOnClickListener(this);
        findViewById(R.id.ll_collect).setOnClickListener(this);
        nameView = (TextView) findViewById(R.id.tv_name);
        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_title);
        detailView = (TextView) findViewById(R.id.tv_detail);
        avatarView = (CircleImageView) findViewById(R.id.iv_header);
        imagesList = (ListView) findViewById(R.id.lv_images);
        imageAdapter = new TopicCircleDetailImageAdapter(this, images);
        imagesList.setAdapter(imageAdapter);
        praiseNumView = (TextView) findViewById(R.id.tv_praise_num);
        commentsNumView = (TextView) findViewById(R.id.tv_comments_num);
        praiseIcon = (ImageView) findViewById(R.id.iv_praise);
        favouriteIcon = (ImageView) findViewById(R.id.iv_favourite);
        // Draws the passed topic right away; loadTopic then replaces it with the server copy.
        bindTopic();
        loadTopic();
    }

    private void loadTopic() {
        VolleyUtil.addRequest(new ApiTopicShowRequest(topic.getTopicId(), new ResponseAdapter<ApiTopicSaveResponse>() {
            @Override
            public void onResponse(ApiTopicSaveResponse response) {
                // A null response or a missing topic leaves the current topic and screen as they
                // were.
                if (response != null && response.getAppTopic() != null) {
                    topic = response.getAppTopic();
                    bindTopic();
                    postTopicEvent();
                }
            }
        }));
    }

    private void postTopicEvent() {
        // Every topic sent from this screen has its status set to 4 first.
        topic.setStatus(4);
        EventBus.getDefault().post(topic);
    }

    private void bindTopic() {
        ImageUtil.loadImage(this, avatarView, topic.getUser().getAvatar().getSmall(), R.drawable.df_avatar);
        nameView.setText(topic.getUser().getScreenName());
        titleView.setText(topic.getTitle());
        detailView.setText(topic.getDetail());

        // Multiplies dateline by 1000 before formatting. The long literal keeps the product out of
        // int overflow.
        timeView.setText(TimeUtil.formatMonthDayTime(topic.getDateline() * 1000L));
        // Cleared and refilled on each bind; when there are no attachments the list stays empty.
        images.clear();
        if (topic.getAttachs() != null) {
            images.addAll(topic.getAttachs());
        }
        imageAdapter.notifyDataSetChanged();
        updatePraiseView();
        updateFavouriteIcon();
        updateCommentCount();
    }

    private void updateCommentCount() {
        // A count of zero shows the label alone, while a count of 12 shows the label followed by
        // 12.
        String commentCount = topic.getCommentCount() == 0 ? "" : String.valueOf(topic.getCommentCount());
        commentsNumView.setText("评论" + commentCount);
    }

    private void updateFavouriteIcon() {
        if (topic.isFavorite()) {
            favouriteIcon.setImageResource(R.drawable.icon_collect_details_press);
        } else {
            favouriteIcon.setImageResource(R.drawable.icon_collect_details);
        }
    }

    private void updatePraiseView() {
        String praiseCount = topic.getPraiseCount() == 0 ? "" : String.valueOf(topic.getPraiseCount());
        praiseNumView.setText("点赞" + praiseCount);
        if (topic.isPraise()) {
            praiseIcon.setImageResource(R.drawable.icon_like_details_press);
        } else {
            praiseIcon.setImageResource(R.drawable.icon_like_details);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.ll_comment:
                Bundle extras = new Bundle();
                extras.putSerializable("topic", topic);
                startActivityForResultWithExtras(TopicCommentActivity.class, extras, REQUEST_CODE_COMMENT);
                break;
            case R.id.ll_praise:
                togglePraise();
                break;
            case R.id.ll_collect:
                toggleFavourite();
                break;
        }
    }

    private void toggleFavourite() {
        // Type is 3 when the topic is already a favourite and 1 otherwise, taken from the state at
        // tap time.
        int type = topic.isFavorite() ? 3 : 1;
        ProgressDialog.getInstance().show(this, R.string.please_wait);
        VolleyUtil.addRequest(new ApiFavouriteTopicRequest(type, topic.getTopicId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    // The flag still holds its value from before the request, so it tells which
                    // way the toggle went. Flipping it makes the next tap send the other type.
                    if (topic.isFavorite()) {
                        showToastResource(R.string.cancel);
                        topic.setFavorite(false);
                    } else {
                        showToastResource(R.string.favourite_sucess);
                        topic.setFavorite(true);
                    }
                    updateFavouriteIcon();
                    postTopicEvent();
                } else {
                    // On failure the flag is not changed, and the message matches the action that
                    // was attempted.
                    if (topic.isFavorite()) {
                        showToastResource(R.string.cancel_favourite_fail);
                    } else {
                        showToastResource(R.string.favourite_fail);
                    }
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    private void togglePraise() {
        // Same scheme as toggleFavourite: 3 when already praised, 1 otherwise.
        int type = topic.isPraise() ? 3 : 1;
        ProgressDialog.getInstance().show(this, R.string.please_wait);
        VolleyUtil.addRequest(new ApiPraiseTopicRequest(type, topic.getTopicId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    if (topic.isPraise()) {
                        showToastResource(R.string.cancel_praise_sucess);
                        // Adjusts the count locally by one instead of reloading: a count of 5
                        // becomes 4 on undo and 6 on praise.
                        topic.setPraiseCount(topic.getPraiseCount() - 1);
                        topic.setPraise(false);
                    } else {
                        showToastResource(R.string.praise_sucess);
                        topic.setPraiseCount(topic.getPraiseCount() + 1);
                        topic.setPraise(true);
                    }
                    updatePraiseView();
                    postTopicEvent();
                } else {
                    if (topic.isPraise()) {
                        showToastResource(R.string.cancel_praise_fail);
                    } else {
                        showToastResource(R.string.praise_fail);
                    }
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    /**
     * Request code for the comment screen, matched again in onActivityResult.
     */
    private static final int REQUEST_CODE_COMMENT = 1;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_COMMENT:
                // Reloads whenever the comment screen returns data, whatever the result code.
                if(data != null) {
                    loadTopic();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
