/*
 * Adds another guardian for a baby: the user picks a relationship in a dialog, enters a phone
 * number, requests a verification code, and submits all three with the baby id from the intent.
 * Sending a code checks the phone number, queues the request and starts a 60-second countdown on
 * the button. The countdown is driven by a Handler and a Runnable that posts itself again, and
 * onDestroy removes any pending tick. Submit checks the fields in order, shows a progress dialog,
 * and on success returns the new parent as an OK result.
 */
package net.pellato.android.duxue.module.mine.baby;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.TextUtil;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiBabySaveParentRequest;
import net.pellato.android.duxue.entity.request.ApiBabySendVerifyCodeRequest;
import net.pellato.android.duxue.entity.response.ApiBabySaveParentResponse;
import net.pellato.android.duxue.entity.response.ResultIntResponse;
import net.pellato.android.duxue.module.mine.baby.adapter.ChooseRelationAdapter;

public class AddBabyManagerActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = AddBabyManagerActivity.class.getSimpleName();

    private TextView sendCodeButton;

    private TextView relationView;

    private EditText checkCodeEdit;

    private EditText phoneEdit;

    /**
     * Countdown length in seconds, and remainingSeconds is reset to it on each send.
     */
    private int countdownSeconds = 60;

    private int remainingSeconds = countdownSeconds;

    /**
     * A Handler created without a Looper uses the thread that constructs the activity, so the
     * ticks run on the same thread as the button updates.
     */
    private Handler handler = new Handler();

    /**
     * Each tick decrements before checking. Starting at 60, the first tick shows "59s" after one
     * second, and the 60th tick reaches 0, restores the label, enables the button and stops
     * posting, about 60 seconds in all.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds --;
            if (remainingSeconds <= 0) {
                sendCodeButton.setText(R.string.send_message);
                sendCodeButton.setEnabled(true);
            } else {
                sendCodeButton.setText(remainingSeconds + "s");
                sendCodeButton.setEnabled(false);
                handler.postDelayed(this, 1000);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_baby_manager);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.ll_choose_relation).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);

        sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
        sendCodeButton.setOnClickListener(this);

        relationView = (TextView) findViewById(R.id.tv_relationship);

        checkCodeEdit = (EditText) findViewById(R.id.et_check_code);
        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.ll_choose_relation:
                showChooseRelationDialog();
                break;
            case R.id.tv_send_code:
                // The empty check comes before the format check, so each problem gets its own
                // message.
                if (phoneEdit.getText().toString().equals("")) {
                    showToastResource(R.string.please_input_phone);
                } else if (!TextUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                    showToastResource(R.string.please_input_real_phone);
                } else {
                    sendVerifyCode();
                }
                break;
            case R.id.tv_submit:
                // Checks run in order and only the first failing one shows a toast. The
                // relationship is whatever the dialog last set, so confirming the dialog with an
                // empty field blanks it again.
                if (relationView.getText().toString().equals("")) {
                    showToastResource(R.string.please_choose_baby_relation);
                } else if (phoneEdit.getText().toString().equals("")) {
                    showToastResource(R.string.please_input_phone);
                } else if (!TextUtil.isPhoneNumber(phoneEdit.getText().toString())) {
                    showToastResource(R.string.please_input_real_phone);
                } else if (checkCodeEdit.getText().toString().equals("")) {
                    showToastResource(R.string.please_input_check_code);
                } else {
                    ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
                    // The baby id is 0 when the extra is absent, and it is sent as is.
                    int babyId = getIntent().getIntExtra("baby_id", 0);
                    ApiBabySaveParentRequest request = new ApiBabySaveParentRequest(babyId, relationView.getText().toString(), phoneEdit.getText().toString(), checkCodeEdit.getText().toString(), new ResponseAdapter<ApiBabySaveParentResponse>() {
                        @Override
                        public void onResponse(ApiBabySaveParentResponse dataObject) {
                            // On failure the progress dialog is left for onFinish to dismiss.
                            if (dataObject == null || dataObject.getParent() == null) {
                                showToastResource(R.string.add_fail);
                            } else {
                                ProgressDialog.getInstance().dismiss();
                                showToastResource(R.string.add_success);
                                Intent data = new Intent();
                                // The saved parent from the response goes back to the caller under
                                // "parent".
                                data.putExtra("parent", dataObject.getParent());
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }
                        }

                        @Override
                        public void onFinish() {
                            ProgressDialog.getInstance().dismiss();
                        }
                    });

                    VolleyUtil.addRequest(request, TAG);
                }
                break;
        }

    }

    /**
     * 发送校验码并开始倒计时
     */
    private void sendVerifyCode() {
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        int babyId = getIntent().getIntExtra("baby_id", 0);
        ApiBabySendVerifyCodeRequest request = new ApiBabySendVerifyCodeRequest(phoneEdit.getText().toString(), babyId, new ResponseAdapter<ResultIntResponse>() {
            @Override
            public void onResponse(ResultIntResponse dataObject) {
                // Only status 1 counts as sent, and any other status or a null response shows the
                // failure toast.
                if (dataObject == null || dataObject.getStatus() != 1) {
                    showToastResource(R.string.send_code_fail);
                } else {
                    showToastResource(R.string.send_code_success);
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });

        VolleyUtil.addRequest(request, TAG);

        // The countdown starts as soon as the request is queued, whatever the server replies. The
        // button is disabled at once and re-enabled when the countdown ends.
        sendCodeButton.setEnabled(false);
        // Resetting the count here makes each new send start again from the full countdown.
        remainingSeconds = countdownSeconds;
        handler.postDelayed(countdownRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing pending ticks stops the runnable from touching the button after the activity is
        // destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }


    /**
     * 弹出选择关系界面
     */
    private void showChooseRelationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater= LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_choose_relation, null);
        builder.setTitle(R.string.baby_call);
        builder.setView(view);

        final EditText text = (EditText) view.findViewById(R.id.et_other);
        // The field is prefilled with the current relationship unless the label still shows the
        // default title text.
        if (!relationView.getText().toString().equals(getString(R.string.baby_call))) {
            text.setText(relationView.getText().toString());
        }

        GridView gridView = (GridView) view.findViewById(R.id.gv);

        // The adapter gets the same EditText, and every text change refreshes the grid so it is
        // redrawn against the current text.
        final ChooseRelationAdapter adapter = new ChooseRelationAdapter(this, text);
        gridView.setAdapter(adapter);

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.notifyDataSetChanged();
            }
        });


        // Cancel has no listener, so it only closes the dialog and leaves the relationship
        // unchanged.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK copies whatever the field holds at that moment, including an empty string.
                relationView.setText(text.getText().toString());
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
