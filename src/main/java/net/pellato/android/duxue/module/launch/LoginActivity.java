/*
 * Signs a user in with phone number and password. The login tap checks both fields and shows a
 * progress dialog, then hands them to an EncryptRunnable on a worker thread, which encrypts them
 * and posts authorize back to the UI thread. The token response is stored in Common and chained
 * into loadUserConfig. Its init-config response updates AppConfig, the classes, the current user
 * and the saved credentials, and then onLoginSuccess starts chat login and opens MainActivity. The
 * username and password fields carry the typed values from onClick to the config callback; the
 * other two buttons open RegInputNumActivity in code-login or register mode.
 */
package net.pellato.android.duxue.module.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.MD5Util;
import com.renvenia.util.NormalUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.applib.controller.HXSDKHelper;
import net.pellato.android.duxue.common.db.UserDao;
import net.pellato.android.duxue.common.domain.User;
import net.pellato.android.duxue.common.huanxin.MyHXSDKHelper;
import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ClearAbleEditText;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.OauthToken;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.ApiAccessAuthorizeRequest;
import net.pellato.android.duxue.entity.request.ApiUsersInitConfigRequest;
import net.pellato.android.duxue.entity.response.AccessConfig;
import net.pellato.android.duxue.entity.response.ApiUsersInitConfigResponse;
import net.pellato.android.duxue.entity.response.ApiUsersSignInResponse;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.service.ChatService;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag passed to VolleyUtil.addRequest for both requests this screen sends.
     */
    private static final String logTag = LoginActivity.class.getSimpleName();
    private ClearAbleEditText phoneEditText;
    private ClearAbleEditText passwordEditText;
    private SharedPreferences sharedPreferences;
    /**
     * Copied from the inputs at login tap and written to preferences only after the config request
     * succeeds.
     */
    private String username;
    private String password;
    /**
     * Filled from the token response; the shown code only writes these two fields.
     */
    private String oauthTokenString;
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // The default preferences hold "username", "password" and "isloginsuccess", written after
        // a successful login; here only the saved username is put back into the phone field.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_check_code_login).setOnClickListener(this);
        findViewById(R.id.tv_reg).setOnClickListener(this);
        phoneEditText = (ClearAbleEditText) findViewById(R.id.cet_phone_num);
        passwordEditText = (ClearAbleEditText) findViewById(R.id.cet_password);
        String savedUsername = sharedPreferences.getString("username", "");
        String savedPassword = sharedPreferences.getString("password", "");
        phoneEditText.setText(savedUsername);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:

                String phone = phoneEditText.getText().toString();
                String pwd = passwordEditText.getText().toString();

                // The phone check runs first, so when both fields are empty only the phone message
                // is shown.
                if (TextUtils.isEmpty(phone)) {
                    showToastResource(R.string.ur_empty_nick_name);
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    showToastResource(R.string.ur_empty_password);
                    return;
                }
                // Kept in fields because the preferences are written later in the config callback,
                // not here.
                username = phone;
                password = pwd;

                ProgressDialog.getInstance().show(this, R.string.loginning);
                // Encryption runs off the UI thread; EncryptRunnable posts authorize back through
                // runOnUiThread, so the request is queued from the main thread.
                new Thread(new EncryptRunnable(phone, pwd)).start();
                break;
            case R.id.tv_check_code_login:

                // Type 1 makes RegInputNumActivity run verification-code login: requestType
                // becomes "login" and the detail block is hidden.
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                startActivityWithExtras(RegInputNumActivity.class, bundle);
                break;
            case R.id.tv_reg:

                // No extras are passed, so RegInputNumActivity reads type as the default 0 and
                // runs in register mode.
                startActivityOfClass(RegInputNumActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 进入登录页面
     */
    public static void start(Activity act) {

        // With a null activity the application context starts the screen, which needs
        // FLAG_ACTIVITY_NEW_TASK; together with CLEAR_TASK, the existing task is cleared so login
        // becomes the only activity in it.
        if (act != null) {
            Intent intent = new Intent(act, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            act.startActivity(intent);
        } else {
            Intent intent = new Intent(MyApplication.getInstance(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            MyApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * description：换取access token
     */
    private void authorize(String encryptedUsername, String encryptedPassword) {

        // Same request class as RegInputNumActivity's client-credential call, but there the first
        // two slots get the client id and secret; here they are null and the encrypted user
        // credentials fill the last two.
        ApiAccessAuthorizeRequest request = new ApiAccessAuthorizeRequest(null, null,
                encryptedUsername, encryptedPassword, new OauthAccessTokenResponseListener());
        // Caching is off so the token exchange always reaches the server.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, logTag);
    }

    /**
     * On success it stores the token and chains into loadUserConfig; on error it dismisses the
     * dialog and toasts the server message when one is available.
     */
    private class OauthAccessTokenResponseListener extends ResponseAdapter<ApiUsersSignInResponse> {

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            ProgressDialog.getInstance().dismiss();
            // Only a CustomError carries a parsed server error body to show; other Volley errors
            // just close the dialog.
            if (error instanceof CustomError) {
                Toast.makeText(MyApplication.getInstance(), ((CustomError) error).getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResponse(ApiUsersSignInResponse response) {

            // A missing body or token counts as failure. The dialog is dismissed here because
            // loadUserConfig, whose onFinish would dismiss it, is not reached.
            if (response == null || response.getOauthToken() == null) {
                ProgressDialog.getInstance().dismiss();
                Toast.makeText(MyApplication.getInstance(), R.string.get_user_detail_fail, Toast
                        .LENGTH_SHORT).show();
            } else {
                uid = response.getOauthToken().getUid();
                oauthTokenString = response.getOauthToken().getOauthToken();
                // The token is stored globally and also passed straight to loadUserConfig for the
                // config request.
                Common.getInstance().setAccessToken(response.getOauthToken());

                // The client id is turned into a string here and encrypted inside loadUserConfig.
                loadUserConfig(String.valueOf(AppConfig.getInstance().getClientId()), response
                        .getOauthToken());
            }
        }
    }

    //环信登录
    public static void loginChat() {
        // Static, so it needs no activity. It returns quietly when there is no current user or its
        // uuid is empty, because the chat password is derived from the uuid.
        Logger.d("loginChat()");
        if (Common.getInstance().getCurrentUser() == null || TextUtils.isEmpty(Common.getInstance
                ().getCurrentUser().getUuid())) {
            return;
        }
        //获取IM用户名和密码，登录环信服务器
        String imPassword = MD5Util.md5(Common.getInstance().getCurrentUser().getUuid());

        Logger.d("EMChatManager.getInstance().login: uid: " + Common.getInstance()
                .getCurrentUser().getId());
        // Chat login uses the numeric user id as the username and the MD5 of the uuid as the
        // password; for example, id 42 logs in as "42".
        EMChatManager.getInstance().login(Common.getInstance().getCurrentUser().getId() + "",
                imPassword, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        Logger.d("loginChat(): 登录成功");

                        // 处理好友和群组
                        try {
                            // Groups and conversations are loaded and the app is marked inited
                            // first; if any of these throws, the nick update and the connection
                            // check are skipped.
                            EMGroupManager.getInstance().loadAllGroups();
                            EMChatManager.getInstance().loadAllConversations();
                            EMChat.getInstance().setAppInited();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        // The nick update runs on its own thread, off the SDK callback thread; its
                        // return value is only logged.
                        new Thread() {
                            @Override
                            public void run() {
                                Logger.d("updatenick: " + EMChatManager.getInstance().updateCurrentUserNick(Common
                                        .getInstance().getCurrentUser().getScreenName()));
                            }
                        }.start();


                        //保持后台环信服务的活跃状态
                        ChatService.checkChatConnection();
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                        Logger.d("loginChat(): " + progress + ", status: " + status);
                    }

                    @Override
                    public void onError(int code, final String message) {
                        // A chat login failure is only logged. The app login is unaffected, since
                        // onLoginSuccess does not wait for this callback.
                        Logger.d("loginChat(): " + message);

                    }
                });
    }

    /**
     * Carries the raw inputs to the worker thread started by onClick.
     */
    public class EncryptRunnable implements Runnable {

        private String phone;
        private String pwd;

        public EncryptRunnable(String phone, String pwd) {

            this.phone = phone;
            this.pwd = pwd;
        }

        @Override
        public void run() {

            // onClick already rejects empty inputs, so this guard is not reached from the login
            // button.
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
                Toast.makeText(LoginActivity.this, 2131109024, Toast
                        .LENGTH_SHORT).show();
                return;
            }

            try {
                // The phone is encrypted as typed. The password is never sent raw: the MD5 of
                // phone plus password is encrypted. For example, phone "123" and password "abc"
                // hash the string "123abc".
                final String phoneTemp = AesCrypt.encryptWithStoredKey("YOUR_AES_KEY", phone);
                final String pwdTemp = AesCrypt.encryptWithStoredKey("YOUR_AES_KEY", MD5Util.md5
                        (phone + pwd));

                // authorize queues a Volley request with a listener that updates this activity, so
                // it is posted back to the UI thread.
                LoginActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        authorize(phoneTemp, pwdTemp);
                    }
                });
            } catch (Exception e) {

                e.printStackTrace();
                // If encryption throws, no request is sent; the dialog is closed and a failure
                // toast is shown on the UI thread.
                LoginActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        ProgressDialog.getInstance().dismiss();
                        Toast.makeText(LoginActivity.this, 2131109025, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
            }
        }
    }

    /**
     * 初始化环信联系人信息
     * 通过new UserDao(context).saveContactList(userList);将新的好友列表存入到db中
     */
    private void initContactItems(Context context) {
        // Builds three placeholder rows keyed by their usernames ("item_new_friends",
        // "item_groups", "item_robots") with localized nicks. The same entries go both to the chat
        // helper's in-memory contact list and to the database.
        Map<String, User> userlist = new HashMap<>();
        //添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = context.getResources().getString(R.string.Application_and_notify);
        newFriends.setNick(strChat);
        userlist.put("item_new_friends", newFriends);
        //添加"群聊"
        User groupUser = new User();
        String strGroup = context.getResources().getString(R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);
        //添加"Robot"
        User robotUser = new User();
        String strRobot = context.getResources().getString(R.string.robot_chat);
        robotUser.setUsername("item_robots");
        robotUser.setNick(strRobot);
        robotUser.setHeader("");
        userlist.put("item_robots", robotUser);

        // 存入内存
        ((MyHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(context);
        // The map values are copied into a list because saveContactList takes a List.
        List<User> users = new ArrayList<>(userlist.values());
        dao.saveContactList(users);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * 将接口配置的async到config中
     */
    private void applyAccessConfig() {

        AccessConfig accessConfig = AppConfig.getInstance().getAccessConfig();

        String domain = accessConfig.getDomain();

        // Makes sure the base URL ends with a slash so paths can be appended; for example
        // "host/api" becomes "host/api/". A null domain takes the default below instead.
        if (domain != null && !domain.endsWith("/")) {
            domain = domain + "/";
        }
        if (domain == null) {
            domain = "http://www.app-server.example/";
        }
        AppConfig.getInstance().setBaseUrl(domain);
        AppConfig.getInstance().setConfigVersion(accessConfig.getConfigVersion());
        // The IM settings are skipped when the config has no IM block. For server name "im.host"
        // they become "@im.host" and "@dxconference.im.host".
        if (accessConfig.getIm() != null) {
            AppConfig.getInstance().setImServerName("@" + accessConfig.getIm().getServerName());
            AppConfig.getInstance().setImConferenceServer("@dxconference." + accessConfig.getIm
                    ().getServerName());
        }
    }

    /**
     * 保存登录配置
     *
     * @param clientId
     * @param oauthToken
     */
    private void loadUserConfig(final String clientId, final OauthToken oauthToken) {
        // The client id is encrypted with the same stored-key call used for the login credentials,
        // then sent with the device uuid and the token string.
        String encryptedClientId = AesCrypt.encryptWithStoredKey("YOUR_AES_KEY", clientId);
        ApiUsersInitConfigRequest request = new ApiUsersInitConfigRequest(encryptedClientId, Common
                .getInstance().getDeviceUuid(), oauthToken.getOauthToken(),
                new ResponseAdapter<ApiUsersInitConfigResponse>() {

                    // onFinish is the only place this request dismisses the dialog; a response
                    // without a user leaves the user on this screen with no extra message.
                    @Override
                    public void onFinish() {
                        ProgressDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onResponse(ApiUsersInitConfigResponse response) {

                        // Only a response that contains a user counts as success; anything else
                        // falls through with no toast.
                        if (response != null && response.getUser() != null) {

                            // setAccessConfig must run before applyAccessConfig, which reads the
                            // config back from AppConfig. The response is also cached under a key
                            // per client id.
                            AppConfig.getInstance().setAccessConfig(response.getAccessConfig());

                            // 缓存每次登录的初始化参数
                            CacheUtil.saveObject("access_config_new_" + clientId, response);
                            applyAccessConfig();

                            // 更新所有的班级信息
                            Common.getInstance().updateAllClasses(response);

                            // 设置当前班级
                            if (!response.getClasses().getAll().isEmpty()) {
                                // The first class becomes the current class; an empty list leaves
                                // the current class as it was.
                                Common.getInstance().setCurrentClass(response.getClasses().getAll
                                        ().get(0));
                            }

                            // The credentials are saved only after a successful config load, so a
                            // failed attempt does not overwrite the stored username. commit writes
                            // synchronously.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("username", username);
                            editor.putString("password", password);
                            editor.putBoolean("isloginsuccess", true);
                            editor.commit();

                            //保存当前用户
                            Common.getInstance().setCurrentUser(response.getUser());

                            //解锁账户
                            MyApplication.screenOn = true;

                            //取得足迹未读数
                            NormalUtil.updateFootprintBadge();
                            //取得微信号未读数
                            NormalUtil.updateWechatBadge(null);

                            //来 我们更新一下所有主页信息
                            NormalUtil.refreshHomeData();

                            Toast.makeText(MyApplication.getInstance(), R.string
                                    .login_is_successful, Toast.LENGTH_SHORT).show();

                            // The current user must be set first, because loginChat and the log
                            // line read it.
                            onLoginSuccess();
                        }
                    }
                });

        VolleyUtil.addRequest(request, logTag);
    }

    /**
     * 登录成功
     */
    private void onLoginSuccess() {
        // Chat login is asynchronous; MainActivity opens without waiting for it.
        loginChat();
        Logger.d("ScreenName: " + Common.getInstance().getCurrentUser().getScreenName());

        // The dismiss is skipped while the activity is finishing; onFinish also dismisses the
        // dialog after the response.
        if (!isFinishing()) {
            ProgressDialog.getInstance().dismiss();
        }
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // finish takes the login screen off the back stack, so back from MainActivity does not
        // return here.
        finish();
    }

}
