/*
 * Binds a card number to the student given by the "student_id" extra. The number is typed in, or
 * obtained by starting QRCodeActivity with type 1; a scan result is written into the input and
 * then submitted by calling onClick with the bind button, as if it were tapped. The request
 * carries the current class's app id, the card text and the student id; on success the returned
 * transfer logs go back to the caller under "classes" with RESULT_OK.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ClassesAddSchoolStudentTransferCardRequest;
import net.pellato.android.duxue.entity.response.AddSchoolStudentTransferCardResponse;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;

public class BindCardActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = BindCardActivity.class.getSimpleName();

    private EditText cardInput;
    /**
     * Kept so onActivityResult can pass it to onClick to trigger a submit.
     */
    private View bindButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card);
        initViews();
    }

    private void initViews() {
        bindButton = findViewById(R.id.rl_bind);
        bindButton.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        cardInput = (EditText) findViewById(R.id.et_bind);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_submit:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                // Request code 1 is the one onActivityResult checks for the scan.
                startActivityForResultWithExtras(QRCodeActivity.class, bundle, 1);
                break;
            case R.id.rl_bind:
                // Only an exactly empty string is rejected; text made only of spaces is sent.
                if (cardInput.getText().toString().equals("")) {
                    showToastResource(R.string.please_input_card);
                } else {
                    ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
                    // A missing "student_id" extra sends 0.
                    ClassesAddSchoolStudentTransferCardRequest request = new ClassesAddSchoolStudentTransferCardRequest(
                            Common.getInstance().getCurrentClass().getAppId(),
                            cardInput.getText().toString(),
                            getIntent().getIntExtra("student_id", 0),
                            new ResponseAdapter<AddSchoolStudentTransferCardResponse>() {
                        @Override
                        public void onResponse(AddSchoolStudentTransferCardResponse response) {
                            ProgressDialog.getInstance().dismiss();
                            // Success needs a non-null log list; that list is returned to the
                            // caller as the "classes" extra.
                            if (response != null && response.getSchoolStudentTransferLogs() != null) {
                                showToastResource(R.string.binding_success);
                                Intent intent = new Intent();
                                intent.putExtra("classes", response.getSchoolStudentTransferLogs());
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                showToastResource(R.string.binding_fail);
                            }
                        }

                        @Override
                        public void onFinish() {
                            ProgressDialog.getInstance().dismiss();
                        }
                    });

                    request.setShouldCache(false);
                    VolleyUtil.addRequest(request, tag);
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for request 1 that carries an Intent is used whatever the result code; the
        // scanned text replaces the input and the bind branch runs, so an empty scan just shows
        // please_input_card.
        if (requestCode == 1 && data != null) {
            cardInput.setText(data.getStringExtra("result"));
            onClick(bindButton);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
