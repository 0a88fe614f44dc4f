/*
 * Changes the signed-in user's phone number in two steps on one screen. A countdown button sends
 * an SMS code to the new number, and the next-step button sends the current number, password and
 * new number (each encrypted) with the typed code. The countdown is a Runnable that reposts itself
 * on a shared Handler and counts down the shared remainingSeconds field; onDestroy removes it.
 * After a successful change the user's queued jobs are cancelled, chat and app sessions are logged
 * out, and the app restarts at SplashActivity in a fresh task.
 */
package net.pellato.android.duxue.module.mine.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.path.android.jobqueue.CancelResult;
import com.path.android.jobqueue.TagConstraint;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.applib.controller.HXSDKHelper;
import net.pellato.android.duxue.common.util.AesCrypt;
import com.renvenia.util.TextUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiUsersLoginNameRequest;
import net.pellato.android.duxue.entity.request.ApiUsersSendSmsVerifyCodeRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultIntResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.launch.SplashActivity;

public class ChangeTelephoneNextActivity extends BaseActivity implements View.OnClickListener {

    private static final String requestTag = ChangeTelephoneNextActivity.class.getSimpleName();
    private TextView countdownView;
    private TextView currentPasswordView;
    private TextView newTelephoneView;
    private TextView checkCodeView;
    /**
     * Full countdown length; remainingSeconds is reset to this value each time a countdown ends.
     */
    private int countdownSeconds = 60;
    /**
     * Field initializers run in declaration order, so countdownSeconds is already 60 when this
     * copies it.
     */
    private int remainingSeconds = countdownSeconds;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and countdownTask may touch views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);

        setContentView(R.layout.activity_change_telephone_next);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        TextView currentTelephoneView = (TextView) findViewById(R.id.tv_current_telephone);
        currentTelephoneView.setText(getString(R.string.current_telephone)+Common.getInstance().getCurrentUser().getLoginName());
        countdownView = (TextView) findViewById(R.id.tv_second);
        countdownView.setOnClickListener(this);
        findViewById(R.id.tv_next_step).setOnClickListener(this);
        currentPasswordView=(TextView)findViewById(R.id.et_current_password);
        newTelephoneView=(TextView)findViewById(R.id.et_new_telephone);
        checkCodeView=(TextView) findViewById(R.id.et_check_code);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps countdownTask from setting text on views of a destroyed
        // activity.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                this.finish();
                break;
            case R.id.tv_second:
                // Empty text is rejected before TextUtil.isPhoneNumber is consulted; both cases
                // show the same toast.
                if (newTelephoneView.getText().toString().isEmpty() || !TextUtil.isPhoneNumber(newTelephoneView.getText().toString())) {
                    showToastText(getString(R.string.please_input_correct_telephone));
                } else if (newTelephoneView.getText().toString().equals(Common.getInstance().getCurrentUser().getLoginName())) {
                    showToastText(getString(R.string.same_telephone_tips));
                } else {
                    sendVerifyCode(newTelephoneView.getText().toString());
                }
                break;
            case R.id.tv_next_step:
                // Each check returns early with its own toast, so at most one message is shown per
                // tap, in the order: password, phone, code.
                if (currentPasswordView.getText().toString().isEmpty()) {
                    showToastText(getString(R.string.current_login_password));
                    return;
                }
                if (newTelephoneView.getText().toString().isEmpty() || !TextUtil.isPhoneNumber(newTelephoneView.getText().toString())) {
                    showToastText(getString(R.string.please_input_correct_telephone));
                    return;
                }
                if (checkCodeView.getText().toString().isEmpty()) {
                    showToastText(getString(R.string.hint_confirm_code));
                    return;
                }
                submitTelephoneChange();
                break;
        }
    }

    private void submitTelephoneChange() {
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        // The current login name, the password and the new number are each encrypted; the check
        // code is sent as typed.
        String oldTelephone = AesCrypt.encryptText(Common.getInstance().getCurrentUser().getLoginName());
        String password = AesCrypt.encryptText(currentPasswordView.getText().toString());
        String newTelephone = AesCrypt.encryptText(newTelephoneView.getText().toString());
        String checkCode = checkCodeView.getText().toString();
        VolleyUtil.addRequest(new ApiUsersLoginNameRequest(oldTelephone, password, newTelephone, checkCode, new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse resultResponse) {
                // A null response is treated the same as a false status.
                if (resultResponse != null && resultResponse.isStatus()) {
                    showToastResource(R.string.update_success);
                    //清除JobQueue
                    MyApplication.getInstance().getJobManager().cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
                        @Override
                        public void onCancelled(CancelResult cancelResult) {
                        }
                    }, TagConstraint.ANY, String.valueOf(Common.getInstance().getCurrentUserId()));
                    //退出聊天
                    HXSDKHelper.getInstance().logout(true, null);
                    //退出登录后跳转到SplashActivity
                    Common.getInstance().logout(true);
                    // NEW_TASK with CLEAR_TASK clears the existing back stack, so after the change
                    // Back cannot return to screens of the old session.
                    Intent finalIntent = new Intent(ChangeTelephoneNextActivity.this, SplashActivity.class);
                    finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    finalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    MyApplication.activityCount = 0;
                    startActivity(finalIntent);
                } else {
                    showToastResource(R.string.update_fail);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The adapter's own handling runs first, then the server message or the generic
                // network message is shown.
                super.onErrorResponse(volleyError);
                if (volleyError instanceof CustomError) {
                    InterfaceResponse response = ((CustomError) volleyError).getResponse();
                    Toast.makeText(MyApplication.getInstance(), response.getError().getError(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                // The dialog shown at the start of submitTelephoneChange is dismissed here,
                // whatever the outcome.
                super.onFinish();
                ProgressDialog.getInstance().dismiss();
            }
        }), requestTag);
    }

    /**
     * Each tick shows the remaining time, decrements it and reposts itself one second later. The
     * first tick comes one second after sendVerifyCode and shows "60s". Ticks then count down to
     * "1s", and about 61 seconds after the tap the tick finds 0. It re-enables the button, shows
     * resend and resets the counter for the next send.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (remainingSeconds <= 0) {
                countdownView.setClickable(true);
                countdownView.setText(R.string.resend);
                countdownView.setBackgroundResource(R.drawable.shape_orange_rect);
                remainingSeconds = countdownSeconds;
            } else {
                countdownView.setBackgroundResource(R.drawable.bg_gray_rounded_rectangle);
                countdownView.setClickable(false);
                String seconds;
                // The unit is chosen from the "language" string resource: "zh" gets the Chinese
                // seconds character, anything else gets "s".
                if (getString(R.string.language).equals("zh")) {
                    seconds = "秒";
                } else {
                    seconds = "s";
                }
                countdownView.setText(remainingSeconds + seconds);
                remainingSeconds--;
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void sendVerifyCode(String mobile) {
        // The button is disabled at once because the first tick, which also disables it, only runs
        // a second later; a second tap in that gap would send another code.
        countdownView.setClickable(false);
        // Removing any pending tick first keeps a single countdown chain running, so the counter
        // is not decremented twice per second.
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
        // The countdown has already started and runs whether or not the send succeeds; only the
        // toast reflects the result.
        VolleyUtil.addRequest(new ApiUsersSendSmsVerifyCodeRequest(mobile, "reset", "", new ResponseAdapter<ResultIntResponse>() {
        @Override
        public void onResponse(ResultIntResponse response) {
            // Success here is a status equal to 1; a null response or any other value shows the
            // failure toast.
            if (response != null && response.getStatus() == 1) {
                showToastResource(R.string.send_code_success);
            } else {
                showToastResource(R.string.send_code_fail);
            }
        }
    }), requestTag);
    }

}
