/*
 * Lets a user whose phone number arrives in the "mobile" extra set and confirm a password, then
 * signs them in and starts their session. The next-step button validates both fields and sends a
 * sign-in request with an encrypted hash of phone plus password; its success hands the new token
 * to completeLogin. The top-bar skip button goes straight to completeLogin with the token from the
 * intent, and emptyPasswordMode records which path ran. completeLogin loads the user's init
 * config, applies server settings, saves login preferences and ends in goToMain, which starts the
 * chat login and opens MainActivity.
 */
package net.pellato.android.duxue.module.launch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.MD5Util;
import com.renvenia.util.NormalUtil;
import com.orhanobut.logger.Logger;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ClearAbleEditText;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.OauthToken;
import net.pellato.android.duxue.entity.request.ApiUsersInitConfigRequest;
import net.pellato.android.duxue.entity.request.ApiUsersSignInRequest;
import net.pellato.android.duxue.entity.response.AccessConfig;
import net.pellato.android.duxue.entity.response.ApiUsersInitConfigResponse;
import net.pellato.android.duxue.entity.response.ApiUsersSignInResponse;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.service.ChatService;

public class RegSetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed as the tag of every Volley request this screen queues.
     */
    private static final String LOG_TAG = RegSetPasswordActivity.class.getSimpleName();

    private ClearAbleEditText passwordEdit;
    private ClearAbleEditText passwordAgainEdit;

    /**
     * Set true by the skip button and false by the next-step button, always before completeLogin
     * is called; the init-config response reads it to decide whether the saved password is blank.
     */
    private boolean emptyPasswordMode = false;

    private SwitchCompat showPasswordSwitch;
    private TextView phoneNumView;
    private View topBarRight;

    /**
     * Token from the "oauth_token" extra. The sign-in request sends it, and the skip path passes
     * it straight to completeLogin.
     */
    private OauthToken oauthToken;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_set_password);

        initViews();
    }


    private void initViews() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        topBarRight = findViewById(R.id.tv_top_bar_right);
        topBarRight.setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_next_step).setOnClickListener(this);
        passwordEdit = (ClearAbleEditText) findViewById(R.id.cet_password);
        passwordAgainEdit = (ClearAbleEditText) findViewById(R.id.cet_password_again);
        showPasswordSwitch = (SwitchCompat) findViewById(R.id.sc_isopen);
        phoneNumView = (TextView) findViewById(R.id.tv_phone_num);
        // The same "mobile" extra is used in the password hash and saved as the username, so the
        // screen shows exactly what will be stored.
        phoneNumView.setText(getIntent().getStringExtra("mobile"));
        showPasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both fields switch together, so the confirmation field is always shown or masked
                // like the first one.
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordAgainEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordAgainEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // Skip is offered only when the "status" extra is 1 and "has_password" is true; the
        // defaults of 0 and false keep it hidden when the extras are absent.
        if (getIntent().getIntExtra("status", 0) == 1 && getIntent().getBooleanExtra("has_password", false)) {
            topBarRight.setVisibility(View.VISIBLE);
        } else {
            topBarRight.setVisibility(View.GONE);
        }
        oauthToken = (OauthToken) getIntent().getSerializableExtra("oauth_token");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_top_bar_right:
                emptyPasswordMode = true;
                completeLogin(String.valueOf(AppConfig.getInstance().getClientId()), oauthToken);
                break;
            case R.id.tv_next_step:
                // Checks run in order (empty, shorter than 6, mismatch), and each failure shows a
                // toast and returns before any request. For example, "abc" fails the length check
                // and is never compared with the second field.
                if (passwordEdit.getText().toString().equals("")) {
                    showToastResource(R.string.ur_empty_password);
                    return;
                }
                if (passwordEdit.getText().toString().length() < 6) {
                    showToastResource(R.string.password_min_six);
                    return;
                }
                if (!passwordEdit.getText().toString().equals(passwordAgainEdit.getText().toString())) {
                    showToastResource(R.string.password_not_same);
                    return;
                }
                emptyPasswordMode = false;
                String screenName;
                // Only type 2 sends the "user_name" extra as the screen name; every other type
                // sends an empty string.
                if (getIntent().getIntExtra("type", 0) == 2) {
                    screenName = getIntent().getStringExtra("user_name");
                } else {
                    screenName = "";
                }
                ProgressDialog.getInstance().show(this, R.string.wait_for_submit);

                // The MD5 input is the phone number with the typed password appended, so phone
                // "555" and password "abcdef" are hashed as "555abcdef"; the digest is then
                // encrypted before it is sent.
                String password = AesCrypt.encryptWithStoredKey("AES_KEY_PLACEHOLDER", MD5Util.md5(getIntent().getStringExtra("mobile") + passwordEdit.getText().toString()));
                VolleyUtil.addRequest(new ApiUsersSignInRequest(screenName, password, oauthToken.getOauthToken(), new ResponseAdapter<ApiUsersSignInResponse>() {
                    @Override
                    public void onResponse(ApiUsersSignInResponse response) {
                        // The token returned by sign-in replaces the intent's token from here on,
                        // so init config is requested with the new one.
                        Common.getInstance().setAccessToken(response.getOauthToken());
                        completeLogin(String.valueOf(AppConfig.getInstance().getClientId()), response.getOauthToken());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // On failure only the dialog closes; the typed fields stay as they are, so
                        // the user can press next step again.
                        ProgressDialog.getInstance().dismiss();
                    }
                }), LOG_TAG);
                break;
        }
    }

    /**
     * Encrypts the client id and requests the user's init config with the device UUID and the
     * given token. Only a response carrying a user continues the login; any other result just
     * closes the progress dialog and leaves this screen open.
     */
    private void completeLogin(final String clientId, final OauthToken oauthToken) {
        String clientIdStr = AesCrypt.encryptWithStoredKey("AES_KEY_PLACEHOLDER", clientId);
        VolleyUtil.addRequest(new ApiUsersInitConfigRequest(clientIdStr, Common.getInstance().getDeviceUuid(), oauthToken.getOauthToken(), new ResponseAdapter<ApiUsersInitConfigResponse>() {
            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }

            @Override
            public void onResponse(ApiUsersInitConfigResponse response) {
                if (response != null && response.getUser() != null) {
                    Common.getInstance().setAccessToken(oauthToken);
                    AppConfig.getInstance().setAccessConfig(response.getAccessConfig());
                    // Cached under the client id, so client id 7 is stored as
                    // "access_config_new_7".
                    CacheUtil.saveObject("access_config_new_" + clientId, response);
                    // Must follow setAccessConfig, because applyServerConfig reads the config back
                    // from AppConfig.
                    applyServerConfig();


                    // 保存登录信息
                    SharedPreferences.Editor tmpEditor = sharedPreferences.edit();
                    tmpEditor.putString("username", getIntent().getStringExtra("mobile"));
                    // The skip path saves an empty password, and the next-step path saves the text
                    // still in the first field.
                    if (emptyPasswordMode) {
                        tmpEditor.putString("password", "");
                    } else {
                        tmpEditor.putString("password", passwordEdit.getText().toString());
                    }
                    tmpEditor.putBoolean("isloginsuccess", true);
                    // commit writes synchronously, so the preferences are on disk before
                    // MainActivity starts.
                    tmpEditor.commit();

                    Common.getInstance().setCurrentUser(response.getUser());
                    MyApplication.screenOn = true;
                    Common.getInstance();
                    Common.updateAllClasses(response);
                    // When the user has classes, the first one in the list becomes the current
                    // class; an empty or missing list leaves it unchanged.
                    if (response.getClasses() != null && !response.getClasses().getAll().isEmpty()) {
                        Common.getInstance().setCurrentClass(response.getClasses().getAll().get(0));
                    }
                    NormalUtil.updateFootprintBadge();
                    NormalUtil.updateWechatBadge(null);
                    NormalUtil.refreshHomeData();
                    Toast.makeText(MyApplication.getInstance(), R.string.login_is_successful, Toast.LENGTH_SHORT).show();
                    goToMain();
                }
            }
        }), LOG_TAG);
    }

    private void applyServerConfig() {
        AccessConfig accessConfig = AppConfig.getInstance().getAccessConfig();
        String imHost;
        String domain;
        domain = accessConfig.getDomain();
        if (domain != null && !domain.endsWith("/"))
            domain += "/";
        if (domain == null) {
            domain = "http://www.app-server.example/";
        }
        AppConfig.getInstance().setBaseUrl(domain);
        AppConfig.getInstance().setConfigVersion(accessConfig.getConfigVersion());
        if (accessConfig.getIm() != null) {
            imHost = accessConfig.getIm().getServerName();
            AppConfig.getInstance().setImServerName("@" + imHost);
            AppConfig.getInstance().setImConferenceServer("@dxconference." + imHost);
        }
    }

    /**
     * 转向主页面
     */
    private void goToMain() {
        loginChat();
        // Relies on completeLogin having set the current user just before.
        Logger.d("ScreenName: " + Common.getInstance().getCurrentUser().getScreenName(), new Object[0]);
        if (!isFinishing()) {
            ProgressDialog.getInstance().dismiss();
        }
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back in MainActivity cannot
        // return to the registration screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // 登陆环信IM
    public static void loginChat() {
        Logger.d("loginChat()", new Object[0]);
        if (Common.getInstance().getCurrentUser() == null || TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
            return;
        }

        final String uid = String.valueOf(Common.getInstance().getCurrentUserId());
        final String pw = MD5Util.md5(Common.getInstance().getCurrentUser().getUuid());
        Logger.d("EMChatManager.getInstance().login: uid: " + uid, new Object[0]);


        //获取到EMChatManager实例对象
        EMChatManager.getInstance().login(uid, pw, new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                Logger.d("loginChat(): 登录成功", new Object[0]);
                // If loading groups or conversations throws, the callback stops here, so the
                // nickname update and the connection check below are skipped.
                try {
                    EMGroupManager.getInstance().loadAllGroups();
                    EMChatManager.getInstance().loadAllConversations();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                //更新当前用户的nickname
                new Thread() {
                    @Override
                    public void run() {
                        boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(Common.getInstance().getCurrentUser().getScreenName());
                        Logger.d("updatenick: " + updatenick, new Object[0]);
                    }
                }.start();
                ChatService.checkChatConnection();
            }

            @Override
            public void onProgress(int code, final String status) {
                Logger.d("loginChat(): " + code + ", status: " + status, new Object[0]);
            }

            @Override
            public void onError(final int code, final String message) {
                Logger.d("loginChat(): " + message, new Object[0]);
            }
        });
    }

}
