/*
 * Lets the signed-in user change their password, with a second mode, chosen by an intent extra,
 * that only relabels the screen and hides the current-password field. onCreate must set the mode
 * before initViews runs, because initViews picks the title and field visibility from it. In CHANGE
 * mode a submit tap validates the three fields and hashes each password with the stored username.
 * It encrypts each hash and sends all three in one uncached Volley request. A progress dialog
 * covers the request until onFinish dismisses it, and only a successful status closes the screen.
 */
package net.pellato.android.duxue.module.mine.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.MD5Util;

import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiUsersPasswordRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Volley tag for every request this screen queues; its value is the simple class name,
     * "ChangePasswordActivity".
     */
    private static final String requestTag = ChangePasswordActivity.class.getSimpleName();

    private EditText currentPasswordInput;

    private EditText newPasswordInput;

    private EditText confirmPasswordInput;

    private TextView submitView;

    /**
     * Set once in onCreate; if no mode matches, onCreate returns before any view code, so
     * initViews never sees null here.
     */
    private Mode mode;

    /**
     * Filled from the intent only in RESET mode.
     */
    private String mobile;

    private String verifyCode;

    /**
     * The intent extra "mode" is compared with these constants' toString(), so it must be exactly
     * "CHANGE" or "RESET"; "change" in lower case falls through to finish().
     */
    public static enum Mode {
        CHANGE,
        RESET
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);

        setContentView(R.layout.activity_change_password);

        Intent intent = getIntent();
        // hasExtra is checked first so equals is not called on the null that getStringExtra
        // returns for an absent key.
        if (intent.hasExtra("mode") && intent.getStringExtra("mode").equals(Mode.CHANGE.toString())) {
            mode = Mode.CHANGE;
        } else if (intent.hasExtra("mode") && intent.getStringExtra("mode").equals(Mode.RESET.toString())) {
            mode = Mode.RESET;
            mobile = intent.getStringExtra("mobile");
            verifyCode = intent.getStringExtra("verify_code");
        } else {
            // The return skips initViews and initData, so nothing is bound on a screen that is
            // already closing.
            finish();
            return;
        }

        initViews();
        initData();
    }

    private void initViews() {
        TextView titleView;

        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_top_bar_title);

        currentPasswordInput = (EditText) findViewById(R.id.et_current_password);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_password);

        submitView = (TextView) findViewById(R.id.tv_submit);
        submitView.setOnClickListener(this);

        if (mode == Mode.CHANGE) {
            titleView.setText(R.string.edit_password);
        } else if (mode == Mode.RESET) {
            titleView.setText(R.string.set_password);
            // RESET removes the current-password field from the layout with GONE rather than just
            // hiding it.
            currentPasswordInput.setVisibility(View.GONE);
        }
    }

    private void initData() {

    }

    private void submitPasswordChange() {
        String currentPassword = currentPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        // Validation runs in a fixed order and shows only the first failure: empty field, then
        // new-password length, then mismatch.
        if (TextUtils.isEmpty(currentPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword)) {
            GravityToast.show(this, R.string.please_input_all_types, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else if (newPassword.length() < 6) {
            GravityToast.show(this, R.string.password_min_six, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else if (!newPassword.equals(confirmPassword)) {
            GravityToast.show(this, R.string.password_not_same, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            // The username from preferences is prefixed to each password before hashing. For
            // username "amy" and password "abc123", MD5 is taken of "amyabc123", and that hex
            // digest is then AES-encrypted.
            String username = PreferencesUtil.getString("username");
            String oldPassword = AesCrypt.encryptWithStoredKey(
                    "AES_KEY_PLACEHOLDER", MD5Util.md5(username + currentPassword));
            String password = AesCrypt.encryptWithStoredKey(
                    "AES_KEY_PLACEHOLDER", MD5Util.md5(username + newPassword));
            // confirmPassword already equals newPassword at this point, so passwordRepeat is built
            // from the same text as password.
            String passwordRepeat = AesCrypt.encryptWithStoredKey(
                    "AES_KEY_PLACEHOLDER", MD5Util.md5(username + confirmPassword));

            requestPasswordUpdate(oldPassword, password, passwordRepeat);
        }


    }

    private void requestPasswordUpdate(String oldPassword, String password, String passwordRepeat) {
        // Shown before the request is built; the listener's onFinish is the only place that
        // dismisses it.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);

        ApiUsersPasswordRequest request = new ApiUsersPasswordRequest(
                oldPassword, password, passwordRepeat, new ResponseListener<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse resultResponse) {
                // A false status only shows a toast and keeps the screen open with the typed text,
                // so the user can retry.
                if (resultResponse.isStatus()) {
                    Toast.makeText(MyApplication.getInstance(), R.string.password_update_success,
                            Toast.LENGTH_SHORT).show();

                    finish();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.change_password_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }

            @Override
            public void onCacheResponse(ResultResponse resultResponse) {

            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A CustomError carries the server's InterfaceResponse, whose nested error message
                // is shown as is; every other Volley error gets the generic network message.
                if (volleyError instanceof CustomError) {
                    InterfaceResponse response = ((CustomError) volleyError).getResponse();
                    Toast.makeText(MyApplication.getInstance(), response.getError().getError(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(
                            MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // With caching off, the password update always goes to the server, and the empty
        // onCacheResponse above is never fed a stored reply.
        request.setShouldCache(false);

        VolleyUtil.addRequest(request, requestTag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_submit:
                // The submit button calls the change flow only in CHANGE mode; in any other mode
                // the tap does nothing.
                if (mode == Mode.CHANGE) {
                    submitPasswordChange();
                }
                break;
        }
    }
}
