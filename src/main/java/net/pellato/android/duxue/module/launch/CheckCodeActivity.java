/*
 * Collects the SMS verification code for the mobile number passed in the launch intent and sends
 * it to the server for checking, with a 60-second countdown that gates the resend button. The
 * intent's "type" extra picks whether the code is for register or login, and its "oauth_token"
 * extra supplies the token that both requests send. The countdown runnable reposts itself on the
 * shared handler once a second, and onDestroy removes it. A verified code forwards the number, the
 * code and the returned token in a Bundle to the password-setting screen or the number-input
 * screen, depending on the returned status.
 */
package net.pellato.android.duxue.module.launch;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.OauthToken;
import net.pellato.android.duxue.entity.request.ApiUsersSendSmsVerifyCodeRequest;
import net.pellato.android.duxue.entity.request.ApiUsersVerifySmsCodeRequest;
import net.pellato.android.duxue.entity.response.ApiUsersVerifySmsCodeResponse;
import net.pellato.android.duxue.entity.response.ResultIntResponse;

public class CheckCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the tag of every Volley request this activity queues.
     */
    private static final String TAG = CheckCodeActivity.class.getSimpleName();
    private TextView phoneNumView;
    private EditText checkCodeEdit;
    private TextView resendView;
    /**
     * totalSeconds is the countdown length, and remainingSeconds is the value shown on the next
     * tick; each time the countdown reaches zero, countdownTask resets remainingSeconds to
     * totalSeconds.
     */
    private int totalSeconds = 60;
    private int remainingSeconds = totalSeconds;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and
     * countdownTask runs there and updates views directly.
     */
    private Handler handler = new Handler();
    /**
     * Sent as the verification purpose with the resend request; initViews only ever sets it to
     * "register" or "login".
     */
    private String verifyType;
    /**
     * Token from the launch intent; both the resend and verify requests read it.
     */
    private OauthToken oauthToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_check_code);
        initViews();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    private void initViews() {
        phoneNumView = (TextView) findViewById(R.id.tv_phone_num);
        phoneNumView.setText(getIntent().getStringExtra("mobile"));
        checkCodeEdit = (EditText) findViewById(R.id.et_check_code);
        resendView = (TextView) findViewById(R.id.tv_second);
        resendView.setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_next_step).setOnClickListener(this);
        // Starts the countdown one second after the screen opens.
        handler.postDelayed(countdownTask, 1000);

        // Any value other than 0 means login; a missing extra defaults to 0 and so to register.
        if (getIntent().getIntExtra("type", 0) == 0) {
            // 注册 0
            verifyType = "register";
        } else {
            verifyType = "login";
        }

        oauthToken = (OauthToken) getIntent().getSerializableExtra("oauth_token");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_second:
                resendView.setClickable(false);
                // Removing the pending tick before posting keeps a single countdown chain on the
                // handler; otherwise two chains would each decrement remainingSeconds, and the
                // label would count down twice as fast.
                handler.removeCallbacks(countdownTask);
                handler.postDelayed(countdownTask, 1000);
                // The view holds the intent's "mobile" extra, set in initViews.
                sendSmsCode(phoneNumView.getText().toString());
                break;
            case R.id.tv_next_step:
                // Only an empty field is rejected; any other text, including spaces, is sent for
                // verification.
                if (checkCodeEdit.getText().toString().equals("")) {
                    showToastResource(R.string.please_input_check_code);
                } else {
                    verifySmsCode(phoneNumView.getText().toString(), checkCodeEdit.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for a new code. Only a response with status 1 counts as success; any other
     * status, or a null response, shows the failure toast.
     */
    private void sendSmsCode(String mobile) {
        ApiUsersSendSmsVerifyCodeRequest request = new ApiUsersSendSmsVerifyCodeRequest(mobile, verifyType,
                                                                                        oauthToken.getOauthToken(),
                                                                                        new ResponseAdapter<ResultIntResponse>() {
                                                                                            @Override
                                                                                            public void onResponse(ResultIntResponse response) {
                                                                                                if (response != null && response.getStatus() == 1) {
                                                                                                    showToastResource(R.string.send_code_success);
                                                                                                } else {
                                                                                                    showToastResource(R.string.send_code_fail);
                                                                                                }
                                                                                            }
                                                                                        });
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Sends the typed code with the token. Status 1 opens RegSetPasswordActivity, status 2 opens
     * RegInputNumActivity with "type" 2, and any other nonzero status shows the server-failure
     * toast. A null response or status 0 does nothing, so the user stays on this screen.
     */
    private void verifySmsCode(final String mobile, final String code) {

        ApiUsersVerifySmsCodeRequest request = new ApiUsersVerifySmsCodeRequest(mobile, code,
                                                                                oauthToken.getOauthToken(),
                                                                                new ResponseAdapter<ApiUsersVerifySmsCodeResponse>() {
                                                                                    @Override
                                                                                    public void onResponse(
                                                                                            ApiUsersVerifySmsCodeResponse response) {
                                                                                        if (response != null && response.getStatus() != 0) {
                                                                                            // The same Bundle goes to either next screen; only
                                                                                            // the status-2 branch adds "type".
                                                                                            Bundle bundle = new Bundle();
                                                                                            bundle.putInt("status",
                                                                                                          response.getStatus());
                                                                                            bundle.putString("verify_code", code);
                                                                                            // Read from the intent rather than the view; both
                                                                                            // hold the same value after initViews.
                                                                                            bundle.putString("mobile",
                                                                                                             getIntent().getStringExtra("mobile"));
                                                                                            // The token returned by verification, not the one
                                                                                            // this screen was started with, is passed on.
                                                                                            bundle.putSerializable("oauth_token",
                                                                                                                   response.getOauthToken());
                                                                                            bundle.putBoolean("has_password",
                                                                                                              response.isHasPassword());
                                                                                            if (response.getStatus() == 1) {
                                                                                                startActivityWithExtras(RegSetPasswordActivity.class,
                                                                                                                        bundle);
                                                                                            } else if (response.getStatus() == 2) {
                                                                                                bundle.putInt("type", 2);
                                                                                                startActivityWithExtras(RegInputNumActivity.class,
                                                                                                                        bundle);
                                                                                            } else {
                                                                                                showToastResource(R.string.connect_server_fail);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                });
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Each tick shows remainingSeconds with a unit suffix, decrements it and reposts itself.
     * Starting from 60, the label reads 60 after one second and 1 after sixty seconds. The tick at
     * sixty-one seconds finds 0, re-enables resend, shows the resend label and resets the count to
     * 60 without reposting, which ends the chain.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (remainingSeconds <= 0) {
                resendView.setClickable(true);
                resendView.setText(R.string.resend);
                resendView.setBackgroundResource(R.drawable.shape_orange_rect);
                remainingSeconds = totalSeconds;
            } else {
                resendView.setBackgroundResource(R.drawable.bg_gray_rounded_rectangle);
                resendView.setClickable(false);
                String tempString = "";
                // A "language" resource of "zh" selects the Chinese unit for seconds, and any
                // other value selects "s", so 42 seconds left shows as "42s".
                if (getString(R.string.language).equals("zh")) {
                    tempString = "秒";
                } else {
                    tempString = "s";
                }
                resendView.setText(remainingSeconds + tempString);
                remainingSeconds--;
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };
}
