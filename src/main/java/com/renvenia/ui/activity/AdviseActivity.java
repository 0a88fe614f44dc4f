/*
 * Lets the user type a suggestion of at most 140 characters and send it to the server. A text
 * watcher cuts longer input back to 140 characters. The top bar's back button hides the keyboard
 * and closes the screen, and its right button submits. Submitting hides the keyboard and shows a
 * shared progress dialog, then queues a create-idea request. The inner listener dismisses the
 * dialog when the request finishes, closes the screen on success, and reopens the keyboard with an
 * error toast on failure.
 */
package com.renvenia.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import net.pellato.android.duxue.common.util.volley.ViewUtils;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiUsersCreateIdeaRequest;
import net.pellato.android.duxue.entity.response.ApiUsersCreateIdeaResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;

/**
 * 意见建议
 */
public class AdviseActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AdviseActivity.class.getSimpleName();

    private EditText contentEditText;
    /**
     * Holds this activity so the anonymous text watcher can pass it to the toast helper.
     */
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_advise);
        this.context = this;
        initTopBarListeners();
        initContentWatcher();
    }

    private void initContentWatcher() {
        contentEditText = (EditText) findViewById(R.id.content);
        contentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Cutting the text back calls setText, which fires onTextChanged again. The second
                // pass sees exactly 140 characters, so it does not cut again and the recursion
                // stops. For example, pasting 150 characters keeps the first 140 and shows the
                // limit toast once.
                if (contentEditText.getText().toString().length() > 140) {
                    contentEditText.setText(contentEditText.getText()
                            .toString().substring(0, 140));
                    NormalUtil.showToast(context,
                            R.string.max_word_140,
                            2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void initTopBarListeners() {
        ImageView leftButton = (ImageView) findViewById(R.id.iv_top_bar_back);
        leftButton.setOnClickListener(this);
        TextView rightButton = (TextView) findViewById(R.id.tv_top_bar_right);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回按钮
            case R.id.iv_top_bar_back:
                // 隐藏当前手机的键盘--在当前窗口中获取焦点的控件
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The decor view's window token is used so the keyboard is hidden whichever view
                // has focus, before the activity finishes.
                View decorView = getWindow().peekDecorView();
                imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                finish();
                break;
            // 右上提交按钮
            case R.id.tv_top_bar_right:
                // Only an exactly empty string is rejected. Text made only of spaces passes this
                // check and is submitted.
                if (contentEditText == null
                        || contentEditText.getText().toString().equals("")) {
                    NormalUtil.showToast(this, R.string.please_input_your_suggest, 2);
                } else {
                    // 获取输入的意见
                    submitAdvice();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 上传建议
     */
    private void submitAdvice() {
        // The keyboard is hidden before the progress dialog appears. If the request fails,
        // onErrorResponse shows the keyboard again.
        ViewUtils.hideKeyboard(contentEditText);

        // The dialog comes from a shared instance. It stays up until onFinish dismisses it,
        // whether the request succeeds or fails.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        ApiUsersCreateIdeaRequest createIdeaRequest = new ApiUsersCreateIdeaRequest(
                contentEditText.getText().toString(),
                new AppCreateIdeaResponseListener());
        createIdeaRequest.setShouldCache(true);
        VolleyUtil.addRequest(createIdeaRequest, TAG);
    }

    /**
     * Callbacks for the create-idea request. onFinish handles the dialog. onResponse and
     * onErrorResponse decide whether the screen closes or stays open for another try.
     */
    private class AppCreateIdeaResponseListener implements ResponseListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            ProgressDialog.getInstance().dismiss();
        }

        @Override
        public void onResponse(Object response) {
            ApiUsersCreateIdeaResponse ideaResponse = (ApiUsersCreateIdeaResponse) response;
            handleCreateSuccess(ideaResponse);
        }

        @Override
        public void onCacheResponse(Object response) {
            handleEmptyResponse((ApiUsersCreateIdeaResponse) response);
        }

        public void handleEmptyResponse(ApiUsersCreateIdeaResponse ideaResponse) {

        }

        public void handleCreateSuccess(ApiUsersCreateIdeaResponse ideaResponse) {
            // A null response leaves the screen open with the text intact. A non-null one clears
            // the field, thanks the user and closes the screen.
            if (ideaResponse != null) {
                // 重置editText
                contentEditText.setText("");
                NormalUtil.showToast(AdviseActivity.this,
                        R.string.submit_success_thank_you,
                        2);
                finish();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The screen stays open on failure, so the keyboard is brought back for editing and
            // retrying.
            ViewUtils.showKeyboard(contentEditText);

            // A CustomError carries the server's error response, whose message is shown. Any other
            // Volley error shows the generic network-error text.
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
