/*
 * Collects a grade, a class name and a date, then sends them in a request to create a school
 * class. The grade comes back from ChooseGradeActivity through onActivityResult and sets gradeId;
 * the date comes from a picker dialog and sets selectedTime. Submit sends the request only when
 * all three are present. On a non-null reply the user's class list is fetched again and stored
 * through Common, and a current class is chosen. Then badges and home data are refreshed, and
 * MainActivity opens with the created class.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.view.date.DatePicker;
import com.renvenia.util.NormalUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.ApiUsersClassesRequest;
import net.pellato.android.duxue.entity.request.CreateSchoolClassRequest;
import net.pellato.android.duxue.entity.response.ApiUsersInitConfigResponse;
import net.pellato.android.duxue.entity.response.CreateSchoolClassResponse;
import net.pellato.android.duxue.entity.response.TeachersShowSchoolGradeResponse;
import net.pellato.android.duxue.module.main.MainActivity;

public class CreateClassesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the grade picker's result.
     */
    private static final int REQUEST_CHOOSE_GRADE = 1;
    private TextView groupNameView, timeView;
    private EditText classNameInput;
    /**
     * Stays null until the user confirms a date; submit refuses while it is null.
     */
    private Date selectedTime = null;
    /**
     * -1 means no grade has been chosen; it is replaced only by a non-null grade returned from the
     * picker.
     */
    private int gradeId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_classes);
        initViews();
    }

    /**
     * 初始化界面组件
     */
    private void initViews() {
        findViewById(R.id.ll_choose_group).setOnClickListener(this);
        findViewById(R.id.ll_choose_time).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        classNameInput = (EditText) findViewById(R.id.et_class_name);
        timeView = (TextView) findViewById(R.id.tv_choose_time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_submit:
                // Checks stop at the first missing field, in the order grade, class name, date, so
                // one toast appears per tap.
                if (gradeId == -1) {
                    showToastResource(R.string.please_choose_group);
                } else if ("".equals(classNameInput.getText().toString())) {
                    showToastResource(R.string.hint_class_name);
                } else if (selectedTime == null) {
                    showToastResource(R.string.choose_time);
                } else {
                    // The date is sent as whole seconds in decimal text. The division by 1000
                    // happens on the long before string concatenation, so a millisecond value of
                    // 1500000000999 becomes "1500000000".
                    CreateSchoolClassRequest request = new CreateSchoolClassRequest(
                            AppConfig.getInstance().getClientId(), gradeId, classNameInput.getText().toString(),
                            "" + selectedTime.getTime() / 1000,
                            new ResponseListener<CreateSchoolClassResponse>() {
                                @Override
                                public void onResponse(CreateSchoolClassResponse response) {
                                    if (response != null) {
                                        refreshUserClasses(response);
                                    }
                                }

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    String msg;
                                    // For a CustomError the message is read from the error body;
                                    // any other error shows the generic network-error string.
                                    if (error instanceof CustomError) {
                                        msg = ((CustomError) error).getResponse().getError().getError();
                                    } else {
                                        msg = getString(R.string.internet_error);
                                    }
                                    Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onCacheResponse(CreateSchoolClassResponse response) {

                                }

                                @Override
                                public void onFinish() {

                                }
                            });
                    // Caching is off, so the create reply is neither stored in nor served from
                    // Volley's cache.
                    request.setShouldCache(false);
                    VolleyUtil.addRequest(request);
                }
                break;
            case R.id.ll_choose_group:
                // The picker's result is handled in onActivityResult under this request code.
                startActivityForResult(new Intent(CreateClassesActivity.this, ChooseGradeActivity.class), REQUEST_CHOOSE_GRADE);
                break;
            case R.id.ll_choose_time:
                showDatePicker();
                break;
        }
    }

    /**
     * Runs only after a create reply arrives; the create reply is captured so its class can be
     * passed on once the class list returns.
     */
    private void refreshUserClasses(final CreateSchoolClassResponse response) {
        ApiUsersClassesRequest request = new ApiUsersClassesRequest(new ResponseAdapter<ApiUsersInitConfigResponse>() {
            @Override
            public void onResponse(ApiUsersInitConfigResponse classesResponse) {
                // Without a classes object nothing is updated and no navigation happens.
                if (classesResponse == null || classesResponse.getClasses() == null) {
                    return;
                }

                Common.updateAllClasses(classesResponse);
                // Prefers the first class the user manages and falls back to the first babies
                // entry. If both lists are empty, the current class is left as it was.
                if (!classesResponse.getClasses().getManager().isEmpty()) {
                    Common.getInstance().setCurrentClass(classesResponse.getClasses().getManager().get(0));
                } else if (!classesResponse.getClasses().getBabies().isEmpty()) {
                    Common.getInstance().setCurrentClass(classesResponse.getClasses().getBabies().get(0));
                }
                // These run after Common has been updated, so any of them that read Common see the
                // new classes.
                NormalUtil.updateFootprintBadge();
                NormalUtil.updateWechatBadge(null);
                NormalUtil.refreshHomeData();
                // This is the outer create reply, not classesResponse.
                CreateSchoolClassResponse.UserClass userClass = response.getUserClass();
                Bundle bundle = new Bundle();
                // The "classes" key carries one UserClass, not a list.
                bundle.putSerializable("classes", userClass);
                startActivityWithExtras(MainActivity.class, bundle);


            }

            @Override
            public void onFinish() {
                // The shared progress dialog is dismissed in onFinish, whether or not the reply
                // contained classes.
                ProgressDialog.getInstance().dismiss();
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    /**
     * 展示日期选择器
     */
    private void showDatePicker() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View window = LayoutInflater.from(this).inflate(R.layout.birthday_picker, null);
        final DatePicker datePicker = (DatePicker) window.findViewById(R.id.datePicker);
        Button confirmBtn = (Button) window.findViewById(R.id.confirmBtn);
        Button cancelBtn = (Button) window.findViewById(R.id.cancelBtn);

        // The pickers start at today's date. Calendar.MONTH is zero-based, and the same value is
        // written here and read back into Calendar.MONTH on confirm, so the two directions stay
        // consistent.
        Calendar calendar = Calendar.getInstance();
        datePicker.getYearPicker().setValue(calendar.get(Calendar.YEAR));
        datePicker.getMonthPicker().setValue(calendar.get(Calendar.MONTH));
        datePicker.getDayPicker().setValue(calendar.get(Calendar.DAY_OF_MONTH));

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts from the current moment and replaces only year, month and day. The stored
                // date therefore keeps the current time of day, and that time is carried into the
                // seconds value sent on submit.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, datePicker.getYear());
                c.set(Calendar.MONTH, datePicker.getMonth());
                c.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
                Date date = c.getTime();
                // 记录所选日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Set only on confirm; cancel closes the dialog without touching selectedTime or
                // the label.
                selectedTime = date;
                timeView.setText(sdf.format(date));
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(window);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // The result code is not checked. Backing out of the picker sets no result, so data is
        // null and the result is ignored.
        if (reqCode == REQUEST_CHOOSE_GRADE && data != null) {
            TeachersShowSchoolGradeResponse.SchoolGrade grade =
                    (TeachersShowSchoolGradeResponse.SchoolGrade) data.getSerializableExtra("grades");
            // A null extra leaves the earlier choice, both the label and gradeId, in place.
            if (grade != null) {
                groupNameView.setText(grade.getGradeName());
                gradeId = grade.getGradeId();
            }
        }
        super.onActivityResult(reqCode, resCode, data);
    }
}
