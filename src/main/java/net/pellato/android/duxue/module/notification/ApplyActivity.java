/*
 * Collects a sign-up form for the event message passed as the "message" extra and submits it in a
 * single Volley request. The top-bar right button runs apply. apply requires a non-empty name and
 * phone after trimming, then builds the request from the message id, the current class id and the
 * four field values. The callbacks show and dismiss a shared progress dialog. A true status sets
 * RESULT_OK and finishes; a false status or an error keeps the form open with a toast.
 */
package net.pellato.android.duxue.module.notification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiMessagesActivityRegisterRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 活动报名：填写姓名、手机号、人数和备注后提交。成功后带着结果返回活动详情。
 */
public class ApplyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ApplyActivity.class.getSimpleName();

    /**
     * apply reads this object's id, so it must be non-null when the submit button is pressed.
     */
    private ClassesShowClassMessageDetailResponse.MessageDetail message;
    private EditText nameEditText;
    private EditText telephoneEditText;
    private EditText registerNumEditText;
    private EditText remarkEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_apply);
        message = (ClassesShowClassMessageDetailResponse.MessageDetail) getIntent().getSerializableExtra("message");

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        nameEditText = (EditText) findViewById(R.id.et_name);
        telephoneEditText = (EditText) findViewById(R.id.et_telephone);
        registerNumEditText = (EditText) findViewById(R.id.et_register_num);
        remarkEditText = (EditText) findViewById(R.id.et_remark);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                apply();
                break;
        }
    }

    private void apply() {
        // Both required fields are trimmed, so input made only of spaces counts as empty.
        String name = nameEditText.getText().toString().trim();
        String telephone = telephoneEditText.getText().toString().trim();
        // The name is checked before the phone, so when both are empty only the name prompt
        // appears.
        if (TextUtils.isEmpty(name)) {
            showToastResource(R.string.please_input_name);
            return;
        }
        if (TextUtils.isEmpty(telephone)) {
            showToastResource(R.string.please_input_phone);
            return;
        }
        // The number of people and the remark are sent as trimmed strings, possibly empty, without
        // any check here.
        ApiMessagesActivityRegisterRequest request = new ApiMessagesActivityRegisterRequest(message.getId(),
                Common.getInstance().getCurrentClassId(), name, telephone,
                registerNumEditText.getText().toString().trim(), remarkEditText.getText().toString().trim(),
                new ResponseAdapter<ResultResponse>() {
                    @Override
                    public void onStart() {
                        // The dialog shown here is the one onFinish dismisses later.
                        ProgressDialog.getInstance().show(ApplyActivity.this, R.string.wait_for_submit);
                    }

                    @Override
                    public void onResponse(ResultResponse response) {
                        // A null response is handled the same way as a false status.
                        if (response != null && response.isStatus()) {
                            showToastResource(R.string.apply_success);
                            // The result intent is empty; the caller learns only that the sign-up
                            // succeeded.
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            showToastResource(R.string.operate_fail);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The server's message is shown only when the error is a CustomError with
                        // a non-empty nested error text. Any other error shows the generic network
                        // message.
                        if (error instanceof CustomError && ((CustomError) error).getResponse() != null
                                && ((CustomError) error).getResponse().getError() != null
                                && !TextUtils.isEmpty(((CustomError) error).getResponse().getError().getError())) {
                            showToastText(((CustomError) error).getResponse().getError().getError());
                        } else {
                            showToastResource(R.string.internet_error);
                        }
                    }

                    @Override
                    public void onFinish() {
                        ProgressDialog.getInstance().dismiss();
                    }
                });
        // Caching is off, so every submission goes to the server instead of being answered from
        // Volley's cache.
        request.setShouldCache(false);
        // The request is tagged with this class's name, which groups its requests by screen in the
        // queue.
        VolleyUtil.addRequest(request, TAG);
    }
}
