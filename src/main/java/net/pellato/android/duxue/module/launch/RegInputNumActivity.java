/*
 * Asks for a phone number or a name, chosen by the "type" extra. In the two phone modes, next step
 * checks the number, fetches a client-credential token once and caches it, then requests an SMS
 * code and opens CheckCodeActivity with the type, token and mobile. For any other type it checks
 * the name and forwards the incoming extras, plus user_name, to RegSetPasswordActivity.
 */
package net.pellato.android.duxue.module.launch;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.TextUtil;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ClearAbleEditText;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.OauthToken;
import net.pellato.android.duxue.entity.request.ApiAccessAuthorizeRequest;
import net.pellato.android.duxue.entity.request.ApiUsersSendSmsVerifyCodeRequest;
import net.pellato.android.duxue.entity.response.ApiUsersSignInResponse;
import net.pellato.android.duxue.entity.response.ResultIntResponse;

/***注册时，输入手机号界面***/
public class RegInputNumActivity extends BaseActivity implements View.OnClickListener{

    private static final String logTag = RegInputNumActivity.class.getSimpleName();
    private ClearAbleEditText phoneEditText;
    private ClearAbleEditText nameEditText;
    private TextView titleView;
    /**
     * "register" for type 0 and "login" for type 1, sent with the SMS request; it stays null in
     * name mode, which sends no SMS.
     */
    private String requestType;
    /**
     * Cached after the first successful client-credential exchange, so later taps go straight to
     * sending the code.
     */
    private OauthToken oauthToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_input_num);

        initViews();
    }

    private void initViews() {

        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        phoneEditText = (ClearAbleEditText) findViewById(R.id.cet_phone_num);
        nameEditText = (ClearAbleEditText) findViewById(R.id.cet_name);
        // A missing extra reads as 0, so a launch without extras, such as LoginActivity's register
        // button, lands in register mode.
        if (getIntent().getIntExtra("type", 0) == 0) {//注册
            requestType = "register";
            titleView.setText(R.string.reg);
            findViewById(R.id.ll_detail).setVisibility(View.VISIBLE);
        } else if (getIntent().getIntExtra("type", 0) == 1) {//验证码登录
            requestType = "login";
            titleView.setText(R.string.check_code_login);
            findViewById(R.id.ll_detail).setVisibility(View.GONE);
        } else {
            // Any other type shows only the name field and leaves the title as the layout sets it.
            phoneEditText.setVisibility(View.GONE);
            nameEditText.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_detail).setVisibility(View.GONE);
        }

        findViewById(R.id.tv_next_step).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_top_bar_back:

                onBackPressed();
                break;
            case R.id.tv_next_step:

                // The same type test as initViews, read again from the intent on each tap.
                if (getIntent().getIntExtra("type", 0) == 0 || getIntent()
                        .getIntExtra("type", 0) == 1) {

                    // The empty check comes before the format check so the two cases get different
                    // messages.
                    if (phoneEditText.getText().toString().equals("")) {
                        showToastResource(R.string.please_input_phone);
                        return;
                    }
                    if (!TextUtil.isPhoneNumber(phoneEditText.getText().toString())) {

                        showToastResource(R.string.please_input_real_phone);
                        return;
                    }

                    ProgressDialog.getInstance().show(this, R.string.please_wait);

                    if (oauthToken == null) {

                        // An app-level exchange: the client id and secret fill the first two slots
                        // and the user credentials are null, the reverse of LoginActivity's call.
                        ApiAccessAuthorizeRequest request = new
                                ApiAccessAuthorizeRequest(AppConfig.getInstance()
                                .getClientId(), AppConfig.getInstance()
                                .getClientSecret(), null, null, new ResponseAdapter<ApiUsersSignInResponse>() {

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Errors only close the dialog. oauthToken stays null, so
                                        // the next tap retries the exchange.
                                        ProgressDialog.getInstance().dismiss();
                                    }

                                    @Override
                                    public void onResponse(ApiUsersSignInResponse data) {
                                        if(data != null){
                                            // The token is cached before sending. The phone is
                                            // read from the field again when the callback runs.
                                            oauthToken = data.getOauthToken();
                                            sendVerifyCode(phoneEditText.getText().toString(), data
                                                    .getOauthToken());
                                        }
                                    };
                        });
                        request.setShouldCache(false);
                        VolleyUtil.addRequest(request, logTag);
                    } else {

                        sendVerifyCode(phoneEditText.getText().toString(), oauthToken);
                    }
                } else {

                    if (nameEditText.getText().toString().equals("")) {
                        showToastResource(R.string.please_input_name);
                        return;
                    }
                    if (!TextUtil.isValidName(nameEditText.getText().toString())) {
                        showToastResource(R.string.please_input_real_name);
                        return;
                    }
                    // The incoming extras are reused and extended with user_name, so everything
                    // the previous screen passed reaches RegSetPasswordActivity.
                    Bundle bundle = getIntent().getExtras();
                    bundle.putString("user_name", nameEditText.getText().toString());
                    startActivityWithExtras(RegSetPasswordActivity.class, bundle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode(String phone, final OauthToken token) {

        // requestType tells the server whether the code is for register or login; the token is the
        // client-credential one.
        ApiUsersSendSmsVerifyCodeRequest request = new ApiUsersSendSmsVerifyCodeRequest
                (phone, requestType, token.getOauthToken(), new ResponseAdapter<ResultIntResponse>() {

                    @Override
                    public void onFinish() {
                        ProgressDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onResponse(ResultIntResponse data) {

                        // Only status 1 counts as sent. A null body or any other status shows the
                        // failure toast and stays on this screen.
                        if (data != null && data.getStatus() == 1) {

                            showToastResource(R.string.send_code_success);
                            Bundle bundle = new Bundle();
                            // The same type is passed on, along with the serialized token and the
                            // phone as typed, so the next screen keeps the mode.
                            bundle.putInt("type", getIntent().getIntExtra("type", 0));
                            bundle.putSerializable("oauth_token", token);
                            bundle.putString("mobile", phoneEditText.getText().toString());
                            startActivityWithExtras(CheckCodeActivity.class, bundle);
                        } else {

                            showToastResource(R.string.send_code_fail);
                        }
                    }
                });
        VolleyUtil.addRequest(request, logTag);
    }

    @Override
    public void startActivityOfClass(Class clz) {

        // Any startActivityOfClass call on this activity now sends the current type and phone text
        // instead of no extras; the navigation shown here uses startActivityWithExtras directly.
        Bundle bundle = new Bundle();
        bundle.putInt("type", getIntent().getIntExtra("type", 0));
        bundle.putString("mobile", phoneEditText.getText().toString());
        super.startActivityWithExtras(clz, bundle);
    }
}
