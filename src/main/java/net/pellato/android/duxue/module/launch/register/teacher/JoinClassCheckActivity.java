/*
 * Shows a join-class request form titled with the "class_name" extra and prefills the details
 * field with an introduction built from the current user's screen name. Submit validates the text
 * and the "class_id" extra, and the delete icon clears the field.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.Common;

public class JoinClassCheckActivity extends BaseActivity implements View.OnClickListener {

    private EditText detailsInput;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_class_check);
        initViews();
    }

    /**
     * 初始化界面，预填自我介绍
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(getIntent().getStringExtra("class_name"));
        detailsInput = (EditText) findViewById(R.id.et_details);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        // With no current user the field keeps its layout text, and the selection below covers
        // whatever text it holds.
        if (Common.getInstance().getCurrentUser() != null) {
            detailsInput.setText(getString(R.string.i_am) + Common.getInstance().getCurrentUser().getScreenName());
        }
        // Selecting all of the prefilled text means typing replaces it instead of appending to it.
        Selection.selectAll(detailsInput.getText());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back: {
                finish();
                break;
            }
            case R.id.tv_submit: {
                // A blank field and text equal to the hint string both count as no input. After
                // that, a missing class_id reads as the -1 default and asks the user to choose the
                // class again.
                if (detailsInput.getText().toString().equals("") || detailsInput.getText().toString().equals(getString(R.string.hint_join_class))) {
                    showToastResource(R.string.toast_no_input_join_class_check);
                } else if (getIntent().getIntExtra("class_id", -1) == -1) {
                    showToastResource(R.string.please_reselect_class);
                }
                break;
            }
            case R.id.iv_delete: {
                detailsInput.setText("");
                break;
            }
        }
    }
}
