/*
 * Collects the details of a symptom-based leave (symptoms, optional confirmed diseases, a
 * confirmed-diagnosis hospital and three picked times) and submits them as a student leave
 * request. Symptom and disease choices are made in SelectSymptomTypeActivity and come back as
 * LeaveTypeBuffer events on the EventBus, which either overwrite the row at the current index or
 * append a new removable row. Each row's TextView keeps its display text and, under tag_second, a
 * comma-terminated id list. On submit those tags and texts are joined and sent through Volley. A
 * successful response closes this screen and AskForLeaveTotalTypeActivity.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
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
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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

public class AskForLeaveTypeShowSymptomActivity extends BaseActivity implements View.OnClickListener {
	
	private View confirmedContainer; 
	private EditText confirmHospitalInput;
	private TextView isConfirmText;
	
	/**
	 * Index 0 is the fixed row from the layout. Rows added later are appended in display order,
	 * and the index fields below point into these lists.
	 */
	private List<TextView> symptomTypeViews;
	private List<TextView> diseaseTypeViews;
	
	/**
	 * Read from confirmHospitalInput only at submit time, so it is null until the first submit
	 * attempt.
	 */
	private String confirmHospital;
	/**
	 * Epoch seconds set by the date-time picker. A value of 0 means the time was never picked and
	 * still passes the future-time check.
	 */
	private int attachTime = 0;
	private int seeDoctorTime = 0;
	private int confirmTime = 0;

	/**
	 * Toggled only by showConfirmDialog. When true, the hospital input becomes required.
	 */
	private boolean isConfirmed;
	private View addDiseaseButton;
	private View diseaseTypeView;

	/**
	 * Row that the next mode-0 event overwrites and that buildSymptomText tags with ids. Tapping
	 * the first row resets it to 0, and appending a row points it at the new row.
	 */
	private int symptomIndex = 0;
	private int diseaseIndex = 0;

	private LinearLayout diseaseContainer;
	private LinearLayout symptomContainer;

	private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes;
	private StudentsShowLeaveTypeResponse.LeaveType leaveType;
	/**
	 * Decides between the student's own request and the request that carries a student_id extra.
	 */
	private AskForLeaveTotalTypeActivity.Mode mode;
	private DatePicker datePicker;
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_leave_show_symptom_type);
		
		leaveTypes = (ArrayList<StudentsShowLeaveTypeResponse.LeaveType>) getIntent().getSerializableExtra("leave_types");
		leaveType = (StudentsShowLeaveTypeResponse.LeaveType) getIntent().getSerializableExtra("leave_type");
		mode = (AskForLeaveTotalTypeActivity.Mode) getIntent().getSerializableExtra("mode");
		
		symptomTypeViews = new ArrayList<>();
		diseaseTypeViews = new ArrayList<>();
		
		initViews();
		// Registered after the lists are filled, because incoming events index into them. Balanced
		// by the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	private void initViews() {
		
		confirmedContainer = findViewById(R.id.ll_confirmed_container);
		diseaseContainer = (LinearLayout) findViewById(R.id.ll_disease_container);
		diseaseTypeView = findViewById(R.id.ll_disease_type);
		diseaseTypeView.setOnClickListener(this);
		addDiseaseButton = findViewById(R.id.ll_add_disease);
		addDiseaseButton.setOnClickListener(this);
		findViewById(R.id.ll_symptom_type).setOnClickListener(this);
		findViewById(R.id.ll_extra_symptom).setOnClickListener(this);
		
		findViewById(R.id.ll_is_confirm).setOnClickListener(this);
		findViewById(R.id.ll_attach_time).setOnClickListener(this);
		findViewById(R.id.ll_see_doctor_time).setOnClickListener(this);
		findViewById(R.id.ll_confirm_time).setOnClickListener(this);
		
		findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
		findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
		
		confirmHospitalInput = (EditText) findViewById(R.id.tv_confirm_hospital);
		isConfirmText = (TextView) findViewById(R.id.tv_is_confirm);
		
		symptomContainer = (LinearLayout) findViewById(R.id.ll_symptom_container);

		symptomTypeViews.add((TextView) findViewById(R.id.tv_symptom_type));
		diseaseTypeViews.add((TextView) findViewById(R.id.tv_disease_type));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.iv_top_bar_back:
				finish();
				break;
			case R.id.tv_top_bar_right: 
				// Checks run in order and only the first failure is shown: hospital (when
				// confirmed), then at least one symptom id, then no time in the future.
				confirmHospital = confirmHospitalInput.getText().toString();
				String symptomType = collectTags(symptomTypeViews);
				String diseaseType = collectTags(diseaseTypeViews);
				
				if (isConfirmed && TextUtils.isEmpty(confirmHospital)) {
					Toast.makeText(MyApplication.getInstance(), R.string.please_input_definite_diagnosis_hospital, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(symptomType)) {
					Toast.makeText(MyApplication.getInstance(), R.string.please_make_sure_wrong, Toast.LENGTH_SHORT).show();
				} else {
					int current = (int) (System.currentTimeMillis() / 1000);
					// All times are compared in whole seconds against the current time, the same
					// unit the picker stores.
					if (attachTime > current || seeDoctorTime > current || confirmTime > current) {
						Toast.makeText(MyApplication.getInstance(), R.string.wrong_time_not_normal, Toast.LENGTH_SHORT).show();
					} else {
						// The symptom texts are passed twice: once as the symptom list and once as
						// the all-symptoms field.
						submitLeave(symptomType, collectTexts(symptomTypeViews), diseaseType, collectTexts(diseaseTypeViews), collectTexts(symptomTypeViews));
					}
				}
				break;
			case R.id.ll_symptom_type: 
				// The first row is the target of the next mode-0 event, so its text and ids get
				// replaced.
				symptomIndex = 0;
				Intent intent = new Intent(AskForLeaveTypeShowSymptomActivity.this, SelectSymptomTypeActivity.class);
				intent.putExtra("leave_types", leaveTypes);
				intent.putExtra("leave_type", leaveType);
				// Mode 0 asks the selector for a replacement of the row at the current index, and
				// mode 1 for an extra row. is_confirm false routes the result to the symptom list.
				intent.putExtra("mode", 0);
				intent.putExtra("is_confirm", false);
				startActivity(intent);
				break;
			case R.id.ll_extra_symptom: 
				Intent extraSymptomIntent = new Intent(AskForLeaveTypeShowSymptomActivity.this, SelectSymptomTypeActivity.class);
				extraSymptomIntent.putExtra("leave_types", leaveTypes);
				extraSymptomIntent.putExtra("leave_type", leaveType);
				extraSymptomIntent.putExtra("is_confirm", false);
				extraSymptomIntent.putExtra("mode", 1);
				startActivity(extraSymptomIntent);
				break;
			case R.id.ll_is_confirm: 
				showConfirmDialog();
				break;
			case R.id.ll_disease_type: 
				diseaseIndex = 0;
				Intent diseaseTypeIntent = new Intent(AskForLeaveTypeShowSymptomActivity.this, SelectSymptomTypeActivity.class);
				diseaseTypeIntent.putExtra("leave_types", leaveTypes);
				diseaseTypeIntent.putExtra("leave_type", leaveType);
				diseaseTypeIntent.putExtra("mode", 0);
				// is_confirm true makes the returned event update the disease list instead of the
				// symptom list.
				diseaseTypeIntent.putExtra("is_confirm", true);
				startActivity(diseaseTypeIntent);
				break;
			case R.id.ll_add_disease: 
				Intent addDiseaseIntent = new Intent(AskForLeaveTypeShowSymptomActivity.this, SelectSymptomTypeActivity.class);
				addDiseaseIntent.putExtra("leave_types", leaveTypes);
				addDiseaseIntent.putExtra("leave_type", leaveType);
				addDiseaseIntent.putExtra("is_confirm", true);
				addDiseaseIntent.putExtra("mode", 1);
				startActivity(addDiseaseIntent);
				break;
			case R.id.ll_attach_time: 
				// The second argument chooses which time field the picker fills: 0 attach, 1
				// see-doctor, 2 confirm.
				showDateTimePicker((TextView) findViewById(R.id.tv_attach_time), 0);
				break;
			case R.id.ll_see_doctor_time: 
				showDateTimePicker((TextView) findViewById(R.id.tv_see_doctor_time), 1);
				break;
			case R.id.ll_confirm_time: 
				showDateTimePicker((TextView) findViewById(R.id.tv_confirm_time), 2);
				break;
			case R.id.delete_btn: 
				// the delete button shares its tag with the row it belongs to
				View viewForDelete = symptomContainer.findViewWithTag(v.getTag());
				if (viewForDelete != null) {
					symptomContainer.removeView(viewForDelete);
					// Added rows, symptom or disease, inflate the same item layout, so the
					// TextView to drop always has id tv_symptom_type.
					symptomTypeViews.remove(viewForDelete.findViewById(R.id.tv_symptom_type));
				} else {
					// The disease container is searched only when the tag matched no symptom row.
					viewForDelete = diseaseContainer.findViewWithTag(v.getTag());
				}
				if (viewForDelete != null) {
					diseaseContainer.removeView(viewForDelete);
					diseaseTypeViews.remove(viewForDelete.findViewById(R.id.tv_symptom_type));
				}
				break;
		}
	}

	/**
	 * Delivered on the main thread because it edits views. The buffer's type 0 updates an existing
	 * row and any other type appends a row.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onEventMainThread(LeaveTypeBuffer buffer) {
		
		boolean isConfirm = buffer.isConfirm();
		if (buffer.getType() == 0) {
			String typeStr = buildSymptomText(buffer.getLeaveTypes(), buffer.getSymptomName(), isConfirm);
			// buildSymptomText has already stored the ids on the same row, so the text and tag
			// stay paired.
			if (isConfirm) {
				diseaseTypeViews.get(diseaseIndex).setText(typeStr);
			} else {
				symptomTypeViews.get(symptomIndex).setText(typeStr);
			}
		} else {
			String currentSymptomTypes = isConfirm ? collectTexts(diseaseTypeViews) : collectTexts(symptomTypeViews);
			// This is a substring test on the joined row texts. For example, a name "Fever" is
			// rejected if any row of the same list already contains "Fever" anywhere in its text.
			if (currentSymptomTypes.contains(buffer.getSymptomName())) {
				Toast.makeText(MyApplication.getInstance(), R.string.repeat_type, Toast.LENGTH_SHORT).show();
				return;
			}
			LinearLayout llSymptom = (LinearLayout) View.inflate(this, R.layout.item_symptom_type, null);
			// The creation time in milliseconds serves as a shared tag for the row and its delete
			// button, which is how the delete case finds the row.
			long time = System.currentTimeMillis();
			llSymptom.setTag(time);
			TextView tvSymptom = (TextView) llSymptom.findViewById(R.id.tv_symptom_type);
			if (isConfirm) {
				// The index must point at the new row before buildSymptomText runs, since that
				// method writes the id tag into the row at this index.
				diseaseIndex = diseaseTypeViews.size();
				diseaseTypeViews.add(tvSymptom);
			} else {
				symptomIndex = symptomTypeViews.size();
				symptomTypeViews.add(tvSymptom);
			}
			String typeStr = buildSymptomText(buffer.getLeaveTypes(), buffer.getSymptomName(), isConfirm);
			tvSymptom.setText(typeStr);
			// A tap on an added row's text reaches onClick, but no case there handles
			// tv_symptom_type.
			tvSymptom.setOnClickListener(this);
			View deleteBtn = llSymptom.findViewById(R.id.delete_btn);
			deleteBtn.setTag(time);
			deleteBtn.setOnClickListener(this);
			if (isConfirm) {
				diseaseContainer.addView(llSymptom);
			} else {
				symptomContainer.addView(llSymptom);
			}
		}
	}
	
	/**
	 * Drives the progress dialog around the request and reports failures as toasts.
	 */
	private class AppUsersCreateStudentLeaveResponseListener implements ResponseListener<ClassesCreateStudentLeaveResponse> {
		
		@Override
		public void onResponse(ClassesCreateStudentLeaveResponse response) {

			if (response != null) {
				if (response.getStudentleave() != null) {
					// Only the student's own leave is broadcast as a Leave so other subscribers
					// can show it. The type data reuses the reason.
					if (mode == AskForLeaveTotalTypeActivity.Mode.STUDENT) {
						ClassesCreateStudentLeaveResponse.StudentLeave leave = response.getStudentleave();
						UsersShowMyLeavesResponse.Leave newLeave = (new UsersShowMyLeavesResponse()).new Leave();
						newLeave.setDateLine(leave.getDateLine());
						newLeave.setReason(leave.getReason());
						newLeave.setStatus(leave.getStatus());
						newLeave.setTypeData(leave.getReason());
						EventBus.getDefault().post(newLeave);
					}
					// Both screens close only when the response carries a leave. A null response
					// or a missing leave leaves everything open.
					AskForLeaveTotalTypeActivity.finishCurrent();
					AskForLeaveTypeShowSymptomActivity.this.finish();
				}
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {

			// A CustomError carries the server's message, which is shown as is. Every other Volley
			// error gets the generic network message.
			if (error instanceof CustomError) {
				InterfaceResponse response = ((CustomError) error).getResponse();
				Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
			}
			// The screen stays open after a failed submit, so the entered data can be sent again.
		}

		@Override
		public void onStart() {
			ProgressDialog.getInstance().show(AskForLeaveTypeShowSymptomActivity.this, R.string.progressing);
		}

		@Override
		public void onCacheResponse(ClassesCreateStudentLeaveResponse response) {
			if (!response.getStudentleave().toString().isEmpty() && response.toString().isEmpty()) {
			}
		}

		@Override
		public void onFinish() {
			ProgressDialog.getInstance().dismiss();
		}
	}

	/**
	 * Confirmation is sent as the string "1" or "0". Integer.parseInt throws NumberFormatException
	 * if the current class id string is not numeric.
	 */
	private void submitLeave(String symptomType, String symptoms, String diseaseType, String diseases, String allSymptoms) {

		int isConfirm;
		if (isConfirmed) {
			isConfirm = 1;
		} else {
			isConfirm = 0;
		}
		// submit leave
		ApiLeavesStudentLeaveRequest request;
		// The non-student branch adds the student id from the launching intent, which defaults to
		// 0 when the extra is absent.
		if (mode == AskForLeaveTotalTypeActivity.Mode.STUDENT) {
			request = new ApiLeavesStudentLeaveRequest(String.valueOf(leaveType.getId()), symptomType, symptoms, diseaseType, diseases, Integer.parseInt(NormalUtil.getCurrentClassId()), allSymptoms, 0, 0, String.valueOf(isConfirm),
					attachTime, seeDoctorTime, confirmTime, confirmHospital,
					null, null, null, new AppUsersCreateStudentLeaveResponseListener());
		} else {
			int studentId = getIntent().getIntExtra("student_id", 0);
			request = new ApiLeavesStudentLeaveRequest(String.valueOf(studentId), String.valueOf(leaveType.getId()), symptomType, symptoms, diseaseType, diseases, Integer.parseInt(NormalUtil.getCurrentClassId()), allSymptoms, 0, 0, String.valueOf(isConfirm),
					attachTime, seeDoctorTime, confirmTime, confirmHospital,
					null, null, null, new AppUsersCreateStudentLeaveResponseListener());
		}
		request.setShouldCache(true);
		VolleyUtil.addRequest(request);
	}
	
	/**
	 * Joins the id tags of all rows. Each tag already ends with a comma, so concatenation yields a
	 * comma-separated list whose final comma is trimmed. For example, "3,5," and "7," give
	 * "3,5,7". Rows whose tag is missing, empty or the text "null" are skipped.
	 */
	private String collectTags(List<TextView> tvLeaveTypes){
		StringBuffer leaveTypeIds = new StringBuffer();
		for (TextView tvLeaveType : tvLeaveTypes) {
			String leaveTypeId = (String) tvLeaveType.getTag(R.id.tag_second);
			if (!TextUtils.isEmpty(leaveTypeId) && !leaveTypeId.equals("null"))
				leaveTypeIds.append(leaveTypeId);
		}
		if (leaveTypeIds.length() > 0) {
			// Removes only the last character, which is the trailing comma of the last non-empty
			// tag.
			leaveTypeIds.delete(leaveTypeIds.length() - 1, leaveTypeIds.length());
		}
		return leaveTypeIds.toString();
	}

	/**
	 * Builds the readable list that is sent with the ids. Each non-empty row turns its newline
	 * into a colon and ends with "; " and a newline. For example, "Fever\nCough、Headache" becomes
	 * "Fever:Cough、Headache; " followed by a newline. Returns "" when every row is empty.
	 */
	private String collectTexts(List<TextView> tvLeaveTypes) {

		StringBuffer leaveTypeTexts = new StringBuffer();
		for (TextView tvLeaveType : tvLeaveTypes) {
			String typeText = tvLeaveType.getText().toString().trim();
			if (!TextUtils.isEmpty(typeText)) {
				leaveTypeTexts.append(typeText.replace("\n", ":"));
				leaveTypeTexts.append("; ");
				leaveTypeTexts.append("\n");
			}
		}
		return leaveTypeTexts.toString();
	}
	
	private void showConfirmDialog() {
		
		// Hides the keyboard first so it does not sit over the dialog while the hospital field is
		// focused.
		ViewUtils.hideKeyboard(confirmHospitalInput);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.please_choose) + "...");
		builder.setMessage(getResources().getString(R.string.is_already_definite_diagnosis));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isConfirmed = true;
				isConfirmText.setText(R.string.yes);
				// The confirmed section, which holds the hospital and confirm-time inputs, is
				// shown only while the answer is yes.
				confirmedContainer.setVisibility(View.VISIBLE);
			}
		});
		builder.setNegativeButton(R.string.not, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isConfirmed = false;
				isConfirmText.setText(R.string.not);
				confirmedContainer.setVisibility(View.GONE);
			}
		});
		builder.create().show();
	}
	
	/**
	 * The picker starts at the current date and time. Confirming stores the chosen moment in the
	 * field selected by type and shows it, localized, in target.
	 */
	private void showDateTimePicker(final TextView target, final int type) {
		
		ViewUtils.hideKeyboard(confirmHospitalInput);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		final View view = LayoutInflater.from(this).inflate(R.layout.datetime_picker, null);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		Calendar now = Calendar.getInstance();
		datePicker.getYearPicker().setValue(now.get(Calendar.YEAR));
		datePicker.getMonthPicker().setValue(now.get(Calendar.MONTH));
		datePicker.getDayPicker().setValue(now.get(Calendar.DAY_OF_MONTH));
		timePicker.setIs24Hour(true);
		
		// Hours are limited to 8 through 18 on a 24-hour clock.
		timePicker.getHourPicker().setMinValue(8);
		timePicker.getHourPicker().setMaxValue(18);

		timePicker.getHourPicker().setValue(now.get(Calendar.HOUR_OF_DAY));
		// The minute picker is seeded with the current minute divided by 10, so minute 47 sets the
		// value to 4.
		timePicker.getMinPicker().setValue(now.get(Calendar.MINUTE) / 10);
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only year, month, day, hour and minute are overwritten, so seconds and
				// milliseconds come from the moment of confirming. Both month values use
				// Calendar's zero-based month, so they match.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, datePicker.getYear());
				c.set(Calendar.MONTH, datePicker.getMonth());
				c.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
				c.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
				c.set(Calendar.MINUTE, timePicker.getMinute());
				Date date = c.getTime();
				
				switch (type) {
					case 0:
						// Milliseconds are divided by 1000 and cast to int, the same seconds unit
						// the submit check compares against.
						attachTime = (int) (date.getTime() / 1000);
						break;
					case 1:
						seeDoctorTime = (int) (date.getTime() / 1000);
						break;
					case 2:
						confirmTime = (int) (date.getTime() / 1000);
						break;
				}
				target.setText(TimeUtil.formatLocalizedDateTime(date));
				dialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Returns the symptom name, a newline, then the child names joined with "、". It also stores
	 * the children's ids, each followed by a comma, as tag_second on the row at the current index
	 * of the chosen list. For example, "Fever" with children Cough(3) and Headache(5) gives
	 * "Fever\nCough、Headache" and the tag "3,5,".
	 */
	private String buildSymptomText(List<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes, String symptomName, boolean isConfirm) {

		StringBuilder leaveTypeName = new StringBuilder();
		StringBuilder leaveTypeId = new StringBuilder();
		leaveTypeName.append(symptomName);
		leaveTypeName.append("\n");
		for (StudentsShowLeaveTypeResponse.LeaveType child : leaveTypes) {
			leaveTypeName.append(child.getName());
			leaveTypeName.append("、");
			leaveTypeId.append(child.getId());
			leaveTypeId.append(",");
		}
		// Because the tag goes to the row at diseaseIndex or symptomIndex, callers must set that
		// index before calling.
		if (isConfirm) {
			diseaseTypeViews.get(diseaseIndex).setTag(R.id.tag_second, leaveTypeId.toString());
		} else {
			symptomTypeViews.get(symptomIndex).setTag(R.id.tag_second, leaveTypeId.toString());
		}
		// Drops the last "、", or the newline when there are no children, so "Fever" with no
		// children returns "Fever" and an empty tag.
		leaveTypeName.delete(leaveTypeName.length() - 1, leaveTypeName.length());
		return leaveTypeName.toString();
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before the superclass teardown so no events reach this activity after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
