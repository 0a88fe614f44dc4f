/*
 * Collects one leave request for a leave type chosen on an earlier screen, then sends it to the
 * server. The start and end times are picked in a date-time dialog, which stores them in the
 * startTime and endTime fields. The submit handler reads both fields, so both must be picked
 * before anything is sent. Depending on the type id, the screen asks for a reason or a target
 * address. The mode extra decides whether the request is for the signed-in student or for the
 * student_id passed in. On success it posts a Leave event on the default EventBus and closes both
 * the type-selection activity and itself.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.view.date.DatePicker;
import com.renvenia.ui.view.date.TimePicker;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiLeavesStudentLeaveRequest;
import net.pellato.android.duxue.entity.response.ClassesCreateStudentLeaveResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;
import net.pellato.android.duxue.entity.response.UsersShowMyLeavesResponse;

/**
 * 创建一次请假
 */
public class CreateStudentLeaveActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = CreateStudentLeaveActivity.class.getSimpleName();

    private TextView submitView;
    private EditText reasonEdit;
    private TextView startTimeView;
    private TextView endTimeView;
    private Date startTime;
    private Date endTime;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button timePickerConfirm;
    private Button timePickerCancel;
    private TextView typeView;
    private StudentsShowLeaveTypeResponse.LeaveType leaveType;
    private AskForLeaveTotalTypeActivity.Mode mode;
    private EditText targetEdit;
    private LinearLayout targetAddressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_create_student_leave);

        mode = (AskForLeaveTotalTypeActivity.Mode) getIntent().getSerializableExtra("mode");
        leaveType = (StudentsShowLeaveTypeResponse.LeaveType) getIntent().getSerializableExtra("leave_type");
        submitView = (TextView) findViewById(R.id.iv_top_bar_leave_submit);
        reasonEdit = (EditText) findViewById(R.id.et_reasonContent);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        targetAddressLayout = (LinearLayout) findViewById(R.id.ll_target_address);
        typeView = (TextView) findViewById(R.id.tv_type);
        typeView.setText(leaveType.getName());
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        TextView backView = (TextView) findViewById(R.id.iv_top_bar_back);
        targetEdit = (EditText) findViewById(R.id.et_target);
        // Type id 7 swaps the reason field for the target-address layout, and the address becomes
        // required on submit.
        if (leaveType.getId() == 7) {
            reasonEdit.setVisibility(View.GONE);
            targetAddressLayout.setVisibility(View.VISIBLE);
        }
        //这些类型不需要事由输入
        if (leaveType.getId() == 6 || leaveType.getId() == 4 || leaveType.getId() == 5) {
            reasonEdit.setVisibility(View.GONE);
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order and only the final else sends anything. A missing
                // time, or a type-7 request with no address, stops here first. A start on an
                // earlier day is rejected, but a start earlier today is accepted: with the clock
                // at 10:00, a 09:00 start today passes and yesterday's 09:00 fails. After that, an
                // end before the start fails, and so does an end equal to the start.
                if ((leaveType.getId() == 7 && targetEdit.getText().toString().isEmpty()) || (startTime == null || endTime == null)) {
                    Toast.makeText(CreateStudentLeaveActivity.this, R.string.please_input_all_to_submit, Toast.LENGTH_SHORT).show();
                    return;
                } else if (startTime.getTime() < System.currentTimeMillis() && !DateUtils.isToday(startTime.getTime())) {
                    //开始日期等于系统当前日期为合法
                    Toast.makeText(CreateStudentLeaveActivity.this, R.string.leave_start_time_not_normal, Toast.LENGTH_SHORT).show();
                } else if (startTime.getTime() > endTime.getTime()) {
                    //结束日期早于开始日期为非法
                    Toast.makeText(CreateStudentLeaveActivity.this, R.string.leave_end_time_not_normal, Toast.LENGTH_SHORT).show();
                } else if (startTime.getTime() == endTime.getTime()) {
                    //结束日期不能等于开始日期
                    Toast.makeText(CreateStudentLeaveActivity.this, R.string.leave_start_end_time_not_normal, Toast.LENGTH_SHORT).show();
                } else {
                    // When the reason field is hidden or left blank, its text is empty, so the
                    // type name is sent in its place.
                    String typeData = reasonEdit.getText().toString();
                    if (TextUtils.isEmpty(typeData)) {
                        typeData = leaveType.getName();
                    }
                    // The address is sent for every type, even when it is empty.
                    String address = targetEdit.getText().toString();
                    // The millisecond times are divided by 1000 and cut to int seconds, so 90,500
                    // ms becomes 90.
                    submitLeave(String.valueOf(leaveType.getId()),
                            leaveType.getName(),
                            typeData,
                            (int) (startTime.getTime() / 1000),
                            (int) (endTime.getTime() / 1000), address);
                }
            }
        });
    }

    /**
     * 提交学生请假请求到后台服务器
     *
     * @param typeId
     * @param typeName
     * @param typeData
     * @param startTime
     * @param endTime
     */
    private void submitLeave(String typeId, String typeName, String typeData, int startTime, int endTime, String address) {
        // The current class id string must be numeric, or Integer.parseInt throws
        // NumberFormatException.
        ApiLeavesStudentLeaveRequest request;
        // In student mode the request carries the leave type id twice, once as its first value and
        // again as the typeId argument.
        if (mode == AskForLeaveTotalTypeActivity.Mode.STUDENT) {
            request = new ApiLeavesStudentLeaveRequest(String.valueOf(leaveType.getId()),
                    typeId,
                    typeName,
                    null,
                    null,
                    Integer.parseInt(NormalUtil.getCurrentClassId()),
                    typeData, startTime, endTime, null, 0, 0, 0, null, null, null, address, new AppUsersCreateStudentLeaveResponseListener());
        } else {
            // Teacher mode takes the student from the intent and uses 0 when no student_id extra
            // was passed. It uses the constructor that leads with that id, followed by the same
            // type values.
            int studentId = getIntent().getIntExtra("student_id", 0);
            //提交老师帮学生所请假
            request = new ApiLeavesStudentLeaveRequest(String.valueOf(studentId),
                    String.valueOf(leaveType.getId()),
                    typeId,
                    typeName,
                    null,
                    null, Integer.parseInt(NormalUtil.getCurrentClassId()), typeData, startTime, endTime, null, 0, 0, 0, null, null, null, address, new AppUsersCreateStudentLeaveResponseListener());

        }
        // Caching is turned off, so Volley does not store the response to this request.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Receives the outcome of one submission. onStart shows the progress dialog and onFinish
     * removes it, whichever result arrives in between.
     */
    private class AppUsersCreateStudentLeaveResponseListener implements ResponseListener<ClassesCreateStudentLeaveResponse> {
        @Override
        public void onResponse(ClassesCreateStudentLeaveResponse classesCreateStudentLeaveResponse) {
            // If the body or its student leave is missing, nothing is shown and the screen stays
            // open.
            if (classesCreateStudentLeaveResponse != null && classesCreateStudentLeaveResponse.getStudentleave() != null) {
                Toast.makeText(CreateStudentLeaveActivity.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
                ClassesCreateStudentLeaveResponse.StudentLeave leave = classesCreateStudentLeaveResponse.getStudentleave();
                UsersShowMyLeavesResponse usersShowMyLeavesResponse = new UsersShowMyLeavesResponse();
                // Leave is an inner class of UsersShowMyLeavesResponse, so a response object is
                // created only so the Leave can be built.
                UsersShowMyLeavesResponse.Leave myLeave = usersShowMyLeavesResponse.new Leave();
                myLeave.setDateLine(leave.getDateLine());
                myLeave.setReason(leave.getReason());
                myLeave.setStatus(leave.getStatus());
                // The type data field is filled from the returned reason, the same value used for
                // the reason.
                myLeave.setTypeData(leave.getReason());
                // Subscribers to Leave on the default bus receive the new entry.
                EventBus.getDefault().post(myLeave);
                // The static type-selection activity is closed as well, so Back does not return to
                // the type list.
                AskForLeaveTotalTypeActivity.finishCurrent();
                CreateStudentLeaveActivity.this.finish();
            }
        }

        @Override
        public void onCacheResponse(ClassesCreateStudentLeaveResponse classesCreateStudentLeaveResponse) {

        }

        @Override
        public void onStart() {
            // Shown here and dismissed in onFinish.
            ProgressDialog.getInstance().show(CreateStudentLeaveActivity.this, R.string.wait_for_submit);
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A CustomError carries the server's response, and its error text is shown. Any other
            // failure is reported as a network error.
            if (volleyError instanceof CustomError) {
                CustomError error = (CustomError) volleyError;
                InterfaceResponse response = error.getResponse();
                // The toast text is the error message nested in the response the server returned.
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
            // The screen stays open after an error, so the entered data can be sent again.
        }

        @Override
        public void onFinish() {
            ProgressDialog.getInstance().dismiss();
        }
    }

    /**
     * Both time labels open the same picker. The second argument tells it which field to fill: 0
     * for the start time, 1 for the end time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //学生请假 开始时间
            case R.id.tv_start_time:
                showDateTimePicker(startTimeView, 0);
                break;
            //学生请假 结束时间
            case R.id.tv_end_time:
                showDateTimePicker(endTimeView, 1);
                break;
        }
    }

    /**
     * 显示日期及时间选择弹出框
     *
     * @param view
     * @param optionType 0:开始时间 1:结束时间
     */
    private void showDateTimePicker(final TextView view, final int optionType) {
        // Closes the soft keyboard before the dialog opens.
        ViewUtils.hideKeyboard(targetEdit);
        // A new dialog is built on every tap, and the picker and button fields are reassigned to
        // the views of that latest dialog.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.datetime_picker, null);
        datePicker = (DatePicker) contentView.findViewById(R.id.datePicker);
        timePicker = (TimePicker) contentView.findViewById(R.id.timePicker);
        timePickerConfirm = (Button) contentView.findViewById(R.id.confirmBtn);
        timePickerCancel = (Button) contentView.findViewById(R.id.cancelBtn);
        //初始化选择时间年月日
        Calendar calendar = Calendar.getInstance();
        datePicker.getYearPicker().setValue(calendar.get(Calendar.YEAR));
        /*得到的是零起步*/
        datePicker.getMonthPicker().setValue(calendar.get(Calendar.MONTH));
        datePicker.getDayPicker().setValue(calendar.get(Calendar.DAY_OF_MONTH));
        // The hour picker uses a 24-hour clock limited to 8 through 18, and it starts at the
        // current hour.
        timePicker.setIs24Hour(true);
        timePicker.getHourPicker().setMinValue(8);
        timePicker.getHourPicker().setMaxValue(18);
        timePicker.getHourPicker().setValue(calendar.get(Calendar.HOUR_OF_DAY));
        // The minute picker starts at the current minute divided by 10, so minute 47 gives 4.
        timePicker.getMinPicker().setValue(calendar.get(Calendar.MINUTE) / 10);
        timePickerConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seconds and milliseconds are cleared, so equal picks give equal times.
                Calendar calendar = Calendar.getInstance();
                // The Calendar starts at the current instant, and each field is then overwritten
                // with the picked value.
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
                calendar.set(Calendar.MINUTE, timePicker.getMinute());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                Date date = calendar.getTime();
                // The picked time goes only to the field named by optionType. Any other value
                // stores nothing, although the label text is still set.
                switch (optionType) {
                    case 0:
                        startTime = date;
                        break;
                    case 1:
                        endTime = date;
                        break;
                }
                // Shows the user the stored date, formatted for the current locale.
                view.setText(TimeUtil.formatLocalizedDateTime(date));
                dialog.dismiss();
            }
        });
        timePickerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }
}
