/*
 * Lets the user write a health log entry and send it to the server for the student and class
 * passed in the launching intent. onCreate reads those ids and wires the top bar. The right-hand
 * button runs submit, which checks the text length, shows a progress dialog and queues a save
 * request through VolleyUtil. On success the new log goes back to the caller with RESULT_OK and
 * the screen closes. Any failure only shows a toast and leaves the screen open for another try.
 */
package net.pellato.android.duxue.module.mine.healthrecord;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiStudentHealthlogSaveRequest;
import net.pellato.android.duxue.entity.response.UsersInsertStudentHealthLogResponse;

public class AddHealthLogActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AddHealthLogActivity.class.getSimpleName();

    private EditText etContent; // 编辑输入框
    private int userId = 0;
    private int studentId;
    private int classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_health_log_add);

        // Missing extras default to 0, and both values are passed unchanged into the save request.
        classId = getIntent().getIntExtra("class_id", 0);
        studentId = getIntent().getIntExtra("student_id", 0);
        initViews();
        initUserId();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_top_bar_back);
        ivBack.setOnClickListener(this);

        TextView tvSubmit = (TextView) findViewById(R.id.tv_top_bar_right);
        tvSubmit.setOnClickListener(this);

        etContent = (EditText) findViewById(R.id.et_content);
    }

    /**
     * 初始化userId
     */
    private void initUserId() {
        // Uses a non-zero student_id extra when present and otherwise falls back to the signed-in
        // user's id.
        Intent intent = getIntent();
        if (intent.getIntExtra("student_id", 0) != 0)
            userId = intent.getIntExtra("student_id", 0);
        else
            userId = Common.getInstance().getCurrentUserId();
    }

    /**
     * 提交
     */
    private void submit() {
        // Rejects text shorter than five characters: "abcd" (length 4) shows the hint and sends
        // nothing. Length counts UTF-16 chars, so five Chinese characters pass.
        if (TextUtils.isEmpty(etContent.getText().toString())
                || etContent.getText().toString().length() < 5) {
            Toast.makeText(this, R.string.please_input_min_five_word, Toast.LENGTH_SHORT).show();
        } else {
            // The dialog stays up until the listener's onFinish dismisses it.
            ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
            sendSaveRequest();
        }
    }

    /**
     * 发送保存健康日志的请求
     */
    private void sendSaveRequest() {
        ApiStudentHealthlogSaveRequest request = new ApiStudentHealthlogSaveRequest(studentId, classId,
                etContent.getText().toString(), new ResponseListener<UsersInsertStudentHealthLogResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCacheResponse(UsersInsertStudentHealthLogResponse response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A CustomError carrying a non-empty server message shows that message. Every
                // other error, including a CustomError without one, falls through to the generic
                // network toast.
                if (error instanceof CustomError) {
                    CustomError ce = (CustomError) error;
                    if (ce != null && ce.getResponse() != null
                            && ce.getResponse().getError() != null
                            && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(),
                                ce.getResponse().getError().getError(),
                                Toast.LENGTH_SHORT).show();

                        return;
                    }
                }

                Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(UsersInsertStudentHealthLogResponse response) {
                // A response without a health log counts as a failure even though the request
                // itself succeeded.
                if (response.getHealthLog() != null) {
                    Toast.makeText(MyApplication.getInstance(), R.string.add_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    // The caller reads the created entry from the "health_log" extra of the result
                    // intent.
                    intent.putExtra("health_log", response.getHealthLog());
                    setResult(RESULT_OK, intent);
                    AddHealthLogActivity.this.finish();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        // Turns off Volley's response cache, so the save always goes to the server.
        request.setShouldCache(false);
        // Queued with the class's simple name as the request tag.
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                submit();
                break;
            default:
                break;
        }

    }
}
