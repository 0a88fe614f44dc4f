/*
 * Shows one school notice handed over as a serialized "message" extra, then refreshes it from the
 * server. onCreate finishes at once when that extra is missing. Otherwise it binds the views,
 * fills them from the passed copy, and sends a cacheable detail request keyed on the message id.
 * The network reply replaces the shared message field and the shown title and text, then posts an
 * event on the default EventBus. For notices flagged as activities, the apply button opens a web
 * page built from the message id, the current class id and the current user id.
 */
package net.pellato.android.duxue.module.notification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.WebViewDetailActivity;
import com.renvenia.util.NormalUtil;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.util.Date;

import net.pellato.android.duxue.common.Common;
import com.renvenia.util.TimeUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.ApiMessageSchoolDetailRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;

public class SchoolNotificationDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String simpleClassName = SchoolNotificationDetailActivity.class.getSimpleName();

    /**
     * Starts as the copy taken from the intent and is swapped for the server copy in
     * handleDetailResponse, so openWebDetail uses whichever arrived last.
     */
    private ClassesShowClassMessageDetailResponse.MessageDetail message;

    private TextView applyButton;
    private TextView publishDateView;
    private TextView contentView;
    private TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);

        setContentView(R.layout.activity_school_notification_detail);
        Intent intent = getIntent();
        // A missing or null extra ends the activity before any view is bound, so every later
        // method can dereference message without a check.
        if (null != intent && intent.hasExtra("message") && null != intent.getSerializableExtra("message")) {
            message = (ClassesShowClassMessageDetailResponse.MessageDetail) intent.getSerializableExtra("message");
            // Must run before showMessageInfo, which writes into the view fields assigned here.
            bindViews();
            showMessageInfo();
            requestMessageDetail();
        } else {
            finish();
        }
    }


    private void bindViews() {
        ImageView iv_top_bar_back = (ImageView) findViewById(R.id.iv_top_bar_back);
        iv_top_bar_back.setOnClickListener(this);

        applyButton = (TextView) findViewById(R.id.tv_postData);

        publishDateView = (TextView) findViewById(R.id.tv_publish_date);
        contentView = (TextView) findViewById(R.id.tv_content);
        titleView = (TextView) findViewById(R.id.tv_title);

    }

    private void showMessageInfo() {
        titleView.setText(message.getTitle());
        contentView.setText(message.getDetail());
        // The dateline is in seconds; zero or a negative value leaves the date view showing
        // whatever the layout gives it.
        if (message.getDateline() > 0) {
            // The long literal keeps the product in long arithmetic. For example, 1,500,000,000 s
            // becomes 1,500,000,000,000 ms instead of overflowing an int multiplication.
            Date date = new Date(message.getDateline() * 1000L);
            publishDateView.setText(TimeUtil.formatDate(date));
        }
        // Only a value of exactly 1 shows the button and attaches its click listener, so other
        // notices never reach openWebDetail.
        if (message.getIsActivity() == 1) {
            applyButton.setVisibility(View.VISIBLE);
            applyButton.setOnClickListener(this);

            // An overdue activity keeps the button visible but disabled and greyed out with the
            // no-time text, so its clicks are not delivered.
            if (message.isOverdue()) {
                applyButton.setText(R.string.apply_no_time);
                applyButton.setBackgroundColor(getResources().getColor(R.color.gray));
                applyButton.setEnabled(false);
                applyButton.setTextColor(getResources().getColor(R.color.dark_grey));
            }
        }
    }

    private void requestMessageDetail() {
        ApiMessageSchoolDetailRequest request = new ApiMessageSchoolDetailRequest(message.getId(), new ResponseListener() {
            @Override
            public void onResponse(Object response) {
                handleDetailResponse((ClassesShowClassMessageDetailResponse) response);
            }

            @Override
            public void onCacheResponse(Object response) {
                onDetailLoaded((ClassesShowClassMessageDetailResponse) response);
            }

            public void onDetailLoaded(ClassesShowClassMessageDetailResponse response) {

            }

            @Override
            public void onStart() {
                // The dialog is dismissed both in handleDetailResponse and in onFinish, so either
                // path closes it.
                ProgressDialog.getInstance().show(SchoolNotificationDetailActivity.this, R.string.progressing);
            }

            public void handleDetailResponse(ClassesShowClassMessageDetailResponse response) {
                ProgressDialog.getInstance().dismiss();
                Logger.d("response.getMessage() != null: " + (response.getMessage() != null));
                if (null == response || response.getMessage() == null) {
                    return;
                }

                // After this, a later apply click builds its URL from the server copy's id.
                message = response.getMessage();

                // The shown text is overwritten only when the server detail is non-empty. An empty
                // detail keeps the text from the intent, and the date and button are not
                // re-evaluated.
                if (!TextUtils.isEmpty(message.getDetail())) {
                    titleView.setText(message.getTitle());
                    contentView.setText(message.getDetail());
                }

                // The default bus delivers this Boolean to the list screen's
                // onEventMainThread(Object), which marks the tapped row read and redraws.
                EventBus.getDefault().post(false);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // The server's own error text is shown when the whole chain down to a non-empty
                // string exists; any other failure shows the generic network message. The toasts
                // use the application context.
                if (error instanceof CustomError) {
                    final CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        // Cacheable, so a stored copy can arrive through onCacheResponse before the network result.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    private void openWebDetail() {
        int id = message.getId();
        String classId = NormalUtil.getCurrentClassId();

        String uid = String.valueOf(Common.getInstance().getCurrentUserId());
        // With uid 7, class 3 and message 42, the URL becomes the base URL followed by
        // "wap/school_activity.honggu?uid=7&class_id=3&activity_id=42".
        String url = AppConfig.getInstance().getBaseUrl() + "wap/school_activity.honggu?uid=" + uid + "&class_id=" + classId + "&activity_id=" + id;
        Intent i = new Intent(this, WebViewDetailActivity.class);
        i.putExtra("urlPath", url);
        i.putExtra("isnotificationarticle", true);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the apply button are routed here; other views are ignored.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_postData:
                openWebDetail();
                break;
        }
    }


}
