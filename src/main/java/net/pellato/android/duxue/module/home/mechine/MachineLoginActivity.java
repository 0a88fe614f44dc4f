/*
 * Handles a scanned QR text passed in as the "result" extra. Text containing "wap/signin_qrcode"
 * shows a login panel whose login button sends that text to the server through
 * WapUseQrcodeRequest; any other text is simply displayed. A response with status true shows
 * check_success and closes the screen, while a null or false one leaves it open with check_fail.
 */
package net.pellato.android.duxue.module.home.mechine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.WapUseQrcodeRequest;
import net.pellato.android.duxue.entity.response.QrCodeResponse;

public class MachineLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String tag = MachineLoginActivity.class.getSimpleName();

    private TextView qrCodeView;
    private View loginView;
    /**
     * Read once in initViews and sent unchanged when login is tapped.
     */
    private String scanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_login);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_top_bar_title).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        qrCodeView = (TextView) findViewById(R.id.tv_qr_code);
        loginView = findViewById(R.id.ll_login);

        scanResult = getIntent().getStringExtra("result");

        // indexOf is a substring test, so the marker may appear anywhere in the scanned text.
        if (scanResult.indexOf("wap/signin_qrcode") != -1) {
            loginView.setVisibility(View.VISIBLE);
            qrCodeView.setVisibility(View.GONE);
        } else {
            qrCodeView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
            qrCodeView.setText(scanResult);
        }
    }

    private void submitLogin(String qrCode) {
        // The dialog is dismissed in both onResponse and onFinish.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        VolleyUtil.addRequest(new WapUseQrcodeRequest(qrCode, new ResponseAdapter<QrCodeResponse>() {
            @Override
            public void onResponse(QrCodeResponse response) {
                ProgressDialog.getInstance().dismiss();
                // A null response and status false both count as failure.
                if (response != null && response.isStatus()) {
                    Toast.makeText(MachineLoginActivity.this, R.string.check_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(MachineLoginActivity.this, R.string.check_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), tag);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title and cancel cases fall through to the same finish.
            case R.id.tv_top_bar_title:
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_login:
                submitLogin(scanResult);
                break;
        }
    }
}
