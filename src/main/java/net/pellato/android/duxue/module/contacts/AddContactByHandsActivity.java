/*
 * Lets the user add one contact to a class by typing a name and a phone number. Depending on the
 * "type" extra, the contact is a student with a parent's number or a teacher. initViews sets the
 * labels and hints once. The top bar's right button runs validateInput, and only when that returns
 * false does the screen show a progress dialog and queue a save request for the "class_id" extra.
 * A successful reply reloads any live ClassContactsActivity and finishes this screen with the
 * saved contact as its result, and onFinish closes the dialog.
 */
package net.pellato.android.duxue.module.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.TextUtil;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.ApiClassesStudentSaveRequest;
import net.pellato.android.duxue.entity.request.ApiClassesTeacherSaveRequest;
import net.pellato.android.duxue.entity.response.ApiClassesStudentTeacherSaveResponse;

public class AddContactByHandsActivity extends BaseActivity implements View.OnClickListener {

   private TextView nameView, phoneView;
   private EditText nameInput, phoneInput;
   /**
    * Read once from the "type" extra. 0, which is also the value when the extra is missing, means
    * student plus parent number; any other value means teacher. It picks the labels, hints,
    * validation toasts, request class and the type returned in the result.
    */
   private int contactType;

   private static final String TAG = AddContactByHandsActivity.class
         .getSimpleName();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_add_contact_by_hands);
      initViews();
   }

   private void initViews() {
      findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
      findViewById(R.id.tv_top_bar_right).setOnClickListener(this);

      nameView = (TextView) findViewById(R.id.tv_name);
      phoneView = (TextView) findViewById(R.id.tv_phone_num);
      nameInput = (EditText) findViewById(R.id.et_name);
      phoneInput = (EditText) findViewById(R.id.et_phone_num);

      contactType = getIntent().getIntExtra("type", 0);
      if (contactType == 0) {
         nameView.setText(R.string.add_student_name);
         phoneView.setText(R.string.add_parent_num);
         nameInput.setHint(R.string.add_please_input_student_name);
         phoneInput.setHint(R.string.add_please_input_parent_num);
      } else {
         nameView.setText(R.string.add_teacher_name);
         phoneView.setText(R.string.add_teacher_num);
         nameInput.setHint(R.string.add_please_input_teacher_name);
         phoneInput.setHint(R.string.add_please_input_teacher_num);
      }
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
      case R.id.iv_top_bar_back:
         onBackPressed();
         break;
      case R.id.tv_top_bar_right:
         // validateInput returns true when the input was rejected and a toast was already shown,
         // so the dialog and request happen only on false.
         if(!validateInput()) {
            ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
            if (contactType == 0) {
               // The "class_id" extra falls back to 0 when absent, and both fields are sent
               // exactly as typed, without trimming.
               ApiClassesStudentSaveRequest studentSaveRequest = new ApiClassesStudentSaveRequest(
                     getIntent().getIntExtra("class_id", 0),
                     nameInput.getText().toString(), phoneInput.getText().toString(),
                     new ResponseAdapter<ApiClassesStudentTeacherSaveResponse>(){
                        @Override
                        public void onResponse(ApiClassesStudentTeacherSaveResponse response) {
                           if(response != null){
                              showToastResource(R.string.add_success);
                              // Reloads the class list screen if one is still alive, so the new
                              // contact shows up when the user goes back to it.
                              ClassContactsActivity.refresh();
                              finishWithContact(response.getStudent());
                           }else{
                              showToastResource(R.string.add_fail);
                           }
                        }

                        @Override
                        public void onFinish() {
                           // Runs after the reply whether it succeeded or not, so the dialog
                           // opened before the request is always closed.
                           ProgressDialog.getInstance().dismiss();
                        }
                     });
               VolleyUtil.addRequest(studentSaveRequest, TAG);
            } else {
               ApiClassesTeacherSaveRequest teacherSaveRequest = new ApiClassesTeacherSaveRequest(
                     getIntent().getIntExtra("class_id", 0),
                     nameInput.getText().toString(), phoneInput.getText().toString(),
                     new ResponseAdapter<ApiClassesStudentTeacherSaveResponse>(){
                        @Override
                        public void onResponse(ApiClassesStudentTeacherSaveResponse response) {
                           // Unlike the student branch, a reply whose teacher object is null also
                           // counts as a failure here.
                           if(response != null && response.getTeacher()!=null){
                              showToastResource(R.string.add_success);
                              ClassContactsActivity.refresh();
                              finishWithContact(response.getTeacher());
                           }else{
                              showToastResource(R.string.add_fail);

                           }
                        }

                        @Override
                        public void onFinish() {
                           ProgressDialog.getInstance().dismiss();
                        }
                     });
               VolleyUtil.addRequest(teacherSaveRequest, TAG);
            }
         }
         break;
      }
   }

   /**
    * Returns RESULT_OK with the saved contact under "contact" and the same "type" value the screen
    * was opened with, so the caller can tell which kind of contact was added.
    */
   private void finishWithContact(Contact contact){
      Intent intent = new Intent();
      intent.putExtra("contact", contact);
      intent.putExtra("type", contactType);
      setResult(Activity.RESULT_OK, intent);
      finish();
   }

   /**
    * Checks in order: empty name, then empty phone, then phone format by TextUtil.isPhoneNumber,
    * and shows a toast only for the first failure. For example, with both fields empty only the
    * name toast appears. Returns true when input is rejected and false when every check passes.
    * Emptiness is an exact compare with "", so a name made only of spaces passes.
    */
   private boolean validateInput() {
      if (nameInput.getText().toString().equals("")) {
         if (contactType == 0) {
            showToastResource(R.string.add_please_input_student_name);
         } else {
            showToastResource(R.string.add_please_input_teacher_name);
         }
      } else if (phoneInput.getText().toString().equals("")) {
         if (contactType == 0) {
            showToastResource(R.string.add_please_input_parent_num);
         } else {
            showToastResource(R.string.add_please_input_teacher_num);
         }
      } else if(!TextUtil.isPhoneNumber(phoneInput.getText().toString())){
         showToastResource(R.string.please_input_real_phone);
      }else{
         return false;
      }
      return true;
   }
}
