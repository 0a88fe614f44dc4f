/*
 * Collects an injury leave (injury types, injured place, start and end time) and submits it.
 * Tapping the type field opens ChooseSymptomActivity with the children of the current leave type.
 * The chosen types come back as an EventBus LeaveTypeBuffer whose type is 3, and they fill both
 * the label and selectedHurtTypes. Times come from a date/time dialog and are stored as epoch
 * seconds. Submit validates the form and sends a non-cached request; on success it posts a Leave
 * summary event and closes both the type list and this screen. The subscriber is registered in
 * onCreate and unregistered in onDestroy.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.renvenia.ui.view.date.TimePicker;
import com.renvenia.util.TimeUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.Common;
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
import net.pellato.android.duxue.module.home.leave.bean.LeaveTypeBuffer;

public class AskForLeaveTypeHurtActivity extends BaseActivity implements View.OnClickListener {
  // input data
  private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes;
  private StudentsShowLeaveTypeResponse.LeaveType leaveType;
  /**
   * Filled only by buildSelectedNames from an EventBus event; submission is refused while it is
   * empty.
   */
  private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> selectedHurtTypes;
  private AskForLeaveTotalTypeActivity.Mode mode;
  /**
   * Epoch seconds set by the picker dialog; 0 means not chosen yet, which validation rejects.
   */
  private int startTime;
  private int endTime;
  private String hurtPlace;
  private Activity activity ;
  private TextView hurtTypeView ;
  private DatePicker datePicker;
  private TimePicker timePicker;
  private EditText placeEditText ;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeUtils.applyTheme(this);
    setContentView(R.layout.activity_leave_hurt_type);
    // Registration must happen before ChooseSymptomActivity posts its result, or the selection
    // would be lost.
    EventBus.getDefault().register(this);

    mode = (AskForLeaveTotalTypeActivity.Mode) getIntent().getSerializableExtra("mode");
    // Full flat type list from the previous screen, used by getChildTypes to find this type's
    // children.
    leaveTypes = (ArrayList<StudentsShowLeaveTypeResponse.LeaveType>) getIntent().getSerializableExtra("leave_types");
    leaveType = (StudentsShowLeaveTypeResponse.LeaveType) getIntent().getSerializableExtra("leave_type");
    activity = this ;
    selectedHurtTypes = new ArrayList<>();
    initViews();
  }

  private void initViews() {
    findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    hurtTypeView = (TextView) findViewById(R.id.tv_is_hurt_type) ;
    hurtTypeView.setOnClickListener(this);
    ((TextView) findViewById(R.id.tv_start_time)).setOnClickListener(this);
    ((TextView) findViewById(R.id.tv_end_time)).setOnClickListener(this);
    findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
    placeEditText = (EditText) findViewById(R.id.et_place) ;

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_top_bar_back:
        finish();
        break;
      case R.id.tv_top_bar_right:
        hurtPlace = placeEditText.getText().toString() ;
        String hurtTypeName = hurtTypeView.getText().toString() ;
        if (selectedHurtTypes.size() == 0) {
          Toast.makeText(MyApplication.getInstance(), R.string.please_make_sure_hurt_type, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(hurtPlace)) {
          Toast.makeText(MyApplication.getInstance(), R.string.please_input_hurt_part, Toast.LENGTH_SHORT).show();
        } else if (!(startTime < endTime) || startTime == 0 || endTime == 0) {
          Toast.makeText(MyApplication.getInstance(), R.string.please_choose_leave_time, Toast.LENGTH_SHORT).show();
        } else {
          // Place and names are joined with a space, e.g. place "knee" and names "A、B" give "knee
          // A、B".
          String doctorSuggestion = hurtPlace + " " + hurtTypeName;
          submitLeave(getSelectedIdsString(), hurtTypeName, doctorSuggestion, startTime, endTime);
        }
        break;
      case R.id.tv_start_time:
        // The second argument selects which field the dialog writes: 0 for start time, 1 for end
        // time.
        showDateTimePicker((TextView) v, 0);
        break;
      case R.id.tv_end_time:
        showDateTimePicker((TextView) v, 1);
        break;
      case R.id.tv_is_hurt_type:
        Intent intent = new Intent(activity, ChooseSymptomActivity.class);
        intent.putExtra("leave_types", getChildTypes(leaveType.getId()));
        intent.putExtra("leave_type", leaveType);
        // The value 3 matches the only buffer type that onEventMainThread acts on.
        intent.putExtra("mode", 3);
        startActivity(intent);
        break;
    }
  }

  /**
   网络请求
   */
  private void submitLeave(String hurtTypeId, String hurtDetail, String doctorSuggestion, int startTime, int endTime) {
    ApiLeavesStudentLeaveRequest request;
    // Any mode other than STUDENT, including null, takes the teacher branch, which prepends the
    // student id (0 if absent).
    if (mode == AskForLeaveTotalTypeActivity.Mode.STUDENT) {
      request = new ApiLeavesStudentLeaveRequest(String.valueOf(leaveType.getId()), hurtTypeId, hurtDetail, null, null, Common.getInstance().getCurrentClassId(), doctorSuggestion, startTime, endTime, null, 0, 0, 0, null, hurtPlace, null, null, new AppUsersCreateStudentLeaveResponseListener());
    } else {
      int studentId = getIntent().getIntExtra("student_id", 0);
      request = new ApiLeavesStudentLeaveRequest(String.valueOf(studentId), String.valueOf(leaveType.getId()), hurtTypeId, hurtDetail, null, null, Common.getInstance().getCurrentClassId(), doctorSuggestion, startTime, endTime, null, 0, 0, 0, null, hurtPlace, null, null, new AppUsersCreateStudentLeaveResponseListener());
    }
    // The submission is never cached, so each tap on submit reaches the server.
    request.setShouldCache(false);
    VolleyUtil.addRequest(request);
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void onEventMainThread(LeaveTypeBuffer leaveTypeBuffer) {
    // Buffers with any other type are ignored by this screen.
    switch (leaveTypeBuffer.getType()) {
      case 3:
        hurtTypeView.setText(buildSelectedNames(leaveTypeBuffer.getLeaveTypes()));
        break;
    }
  }

  private class AppUsersCreateStudentLeaveResponseListener implements ResponseListener<ClassesCreateStudentLeaveResponse> {
    @Override
    public void onStart() {
      ProgressDialog.getInstance().show(activity, R.string.progressing);
    }

    @Override
    public void onFinish() {
      ProgressDialog.getInstance().dismiss();
    }

    @Override
    public void onResponse(ClassesCreateStudentLeaveResponse item) {
      if (null != item && item.getStudentleave() != null) {
        ClassesCreateStudentLeaveResponse.StudentLeave studentleave = item.getStudentleave() ;
        UsersShowMyLeavesResponse usersShowMyLeavesResponse = new UsersShowMyLeavesResponse() ;
        // Builds a list-item summary from the created leave for subscribers; typeData is filled
        // from the reason as well.
        UsersShowMyLeavesResponse.Leave leave = usersShowMyLeavesResponse.new  Leave() ;
        leave.setDateLine(studentleave.getDateLine());
        leave.setReason(studentleave.getReason());
        leave.setStatus(studentleave.getStatus());
        leave.setTypeData(studentleave.getReason());
        EventBus.getDefault().post(leave);
        // The type list is closed first, then this screen, so the user returns past both.
        AskForLeaveTotalTypeActivity.finishCurrent();
        AskForLeaveTypeHurtActivity.this.finish();
      }
    }

    @Override
    public void onCacheResponse(ClassesCreateStudentLeaveResponse item) {
      if (!item.getStudentleave().toString().isEmpty() && item.toString().isEmpty()) {
      }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
      if (error instanceof CustomError) {
        CustomError customError = (CustomError) error;
        InterfaceResponse response = customError.getResponse();
        // Shows the server's message; the generic text is used only for errors that are not
        // CustomError.
        Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
      }
      // This screen stays open after a submission error, so the entered data can be sent again.
    }
  }
  @Override
  protected void onDestroy() {
    // Without unregistering, the bus would keep delivering events to a destroyed activity.
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * @param id 需要获得的子节点的父id
   *            获得子节点
   */
  private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> getChildTypes(int id) {
    ArrayList<StudentsShowLeaveTypeResponse.LeaveType> childTypes = new ArrayList<>();
    if (leaveTypes != null) {
      for (StudentsShowLeaveTypeResponse.LeaveType type : leaveTypes) {
        if (type.getParentId() == id) {
          childTypes.add(type);
        }
      }
    }
    return childTypes;
  }

  private void showDateTimePicker(final TextView target, final int which) {
    // The keyboard is hidden so the place field's input does not cover the dialog.
    ViewUtils.hideKeyboard(placeEditText);
    final Dialog dialog = new Dialog(this, R.style.dialog);
    View dialogView = LayoutInflater.from(this).inflate(R.layout.datetime_picker, null);
    datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
    timePicker = (TimePicker) dialogView.findViewById(R.id.timePicker);
    Button mConfirmBtn = (Button) dialogView.findViewById(R.id.confirmBtn);
    Button mCancelBtn = (Button) dialogView.findViewById(R.id.cancelBtn);

    Calendar calendar = Calendar.getInstance();
    datePicker.getYearPicker().setValue(calendar.get(Calendar.YEAR));
    datePicker.getMonthPicker().setValue(calendar.get(Calendar.MONTH));
    datePicker.getDayPicker().setValue(calendar.get(Calendar.DATE));
    timePicker.setIs24Hour(true);
    // The hour picker is limited to 8 through 18 before the current hour is set into it.
    timePicker.getHourPicker().setMinValue(8);
    timePicker.getHourPicker().setMaxValue(18);
    timePicker.getHourPicker().setValue(calendar.get(Calendar.HOUR_OF_DAY));
    // Seeded with the current minute divided by ten, e.g. 10:37 gives 3.
    timePicker.getMinPicker().setValue(calendar.get(Calendar.MINUTE) / 10);

    mConfirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Calendar selected = Calendar.getInstance();
        selected.set(Calendar.YEAR, datePicker.getYear());
        selected.set(Calendar.MONTH, datePicker.getMonth());
        selected.set(Calendar.DATE, datePicker.getDay());
        selected.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
        selected.set(Calendar.MINUTE, timePicker.getMinute());
        // Milliseconds are not reset, but the division by 1000 below drops them.
        selected.set(Calendar.SECOND, 0);
        Date timeValue = selected.getTime();
        switch (which) {
          case 0:
            // Stored in seconds, so a chosen time of 1,700,000,000,000 ms becomes 1,700,000,000.
            startTime = (int) (timeValue.getTime() / 1000);
            break;
          case 1:
            endTime = (int) (timeValue.getTime() / 1000);
            break;
        }

        // The tapped field shows the formatted time while the field holds the numeric value.
        target.setText(TimeUtil.formatLocalizedDateTime(timeValue));
        dialog.dismiss();
      }
    });
    mCancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    dialog.setContentView(dialogView);
    dialog.show();
  }
  /**
   * @return 将选中的病症的id变成String类型方便传递,id,id,id,id
   */
  private String getSelectedIdsString() {
    StringBuffer sb = new StringBuffer();
    for (StudentsShowLeaveTypeResponse.LeaveType type : selectedHurtTypes) {
      sb.append(type.getId());
      sb.append(",");
    }
    if (sb.length() > 0) {
      sb.delete(sb.length() - 1, sb.length());
    }
    return sb.toString();
  }
  /**
   * @param selectedHurtTypes
   *            选中的病症的类型
   * @return
   *            选中的所有病症类型的名字
   */
  private String buildSelectedNames(List<StudentsShowLeaveTypeResponse.LeaveType> selectedHurtTypes) {
    StringBuilder nameBuilder = new StringBuilder();
    this.selectedHurtTypes.clear();
    this.selectedHurtTypes.addAll(selectedHurtTypes);
    for (StudentsShowLeaveTypeResponse.LeaveType type : selectedHurtTypes) {
      nameBuilder.append(type.getName());
      nameBuilder.append("、");
    }
    if (nameBuilder.length() > 0) {
      nameBuilder.delete(nameBuilder.length() - 1, nameBuilder.length());
    }
    return nameBuilder.toString();
  }
}
