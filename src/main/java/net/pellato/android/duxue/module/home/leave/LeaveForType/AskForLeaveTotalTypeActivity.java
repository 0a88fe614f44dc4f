/*
 * Lists the top-level leave types and routes the user to the next screen for the one they tap. On
 * create it reads the mode extra, records itself in the static `current` handle and sends a cached
 * request for every leave type. Each non-null response (cached, then from the network) replaces
 * the flat type list and refills the displayed list with the parentId-0 entries, sorted by display
 * order. A tap opens either the disease-type screen, with the full list, or the create-leave
 * screen, forwarding the mode and, for teachers, the student id; a later screen can close this one
 * through finishCurrent.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiLeavesLeaveTypesRequest;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;
import net.pellato.android.duxue.module.home.leave.adapter.LeaveTypeAdapter;

/**
 请假类型界面
 */
public class AskForLeaveTotalTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
  // input data
  private Mode mode;
  private LoadMoreListView leaveTypeListView;
  /**
   * Flat list of every type from the response, linked by parentId; it is handed whole to the
   * disease screen so that screen can look up children.
   */
  private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> allLeaveTypes;
  /**
   * The adapter is built over this exact list, so it is cleared and refilled in place rather than
   * replaced; a new list object would leave the adapter showing stale rows.
   */
  private List<StudentsShowLeaveTypeResponse.LeaveType> displayedLeaveTypes;
  private LeaveTypeAdapter adapter;

  /**
   * Static handle to the live instance, so a screen opened later can close this list without
   * holding a reference to it.
   */
  public static AskForLeaveTotalTypeActivity current;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeUtils.applyTheme(this);
    setContentView(R.layout.activity_show_leave_type);

    // If the extra is missing, mode is null; onItemClick then forwards null and skips the
    // teacher-only student id.
    mode = (Mode) getIntent().getSerializableExtra("mode");
    // Assigned before the request is sent, so finishCurrent works as soon as the screen exists.
    current = this;
    initViews();
    requestLeaveTypes();
  }

  private void initViews() {
    findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    leaveTypeListView = (LoadMoreListView) findViewById(R.id.lmlv_leave_type);
    allLeaveTypes = new ArrayList<StudentsShowLeaveTypeResponse.LeaveType>();
    displayedLeaveTypes = new ArrayList<StudentsShowLeaveTypeResponse.LeaveType>();
    adapter = new LeaveTypeAdapter(this, displayedLeaveTypes);
    leaveTypeListView.setAdapter(adapter);
    leaveTypeListView.setOnItemClickListener(this);
  }

  /**
   网络请求
   */
  private void requestLeaveTypes() {
    ApiLeavesLeaveTypesRequest studentsShowLeaveTypeRequest = new ApiLeavesLeaveTypesRequest(new ResponseListener<StudentsShowLeaveTypeResponse>() {

      @Override
      public void onStart() {
        ProgressDialog.getInstance().show(AskForLeaveTotalTypeActivity.this, R.string.progressing);
      }

      @Override
      public void onFinish() {
        ProgressDialog.getInstance().dismiss();
      }

      @Override
      public void onResponse(StudentsShowLeaveTypeResponse item) {
        if (null != item && null != item.getLeaveTypes()) {
          allLeaveTypes.clear();
          allLeaveTypes.addAll(item.getLeaveTypes());
          displayedLeaveTypes.clear();
          // Only roots (parentId 0) are shown here; deeper levels are resolved by the next screen
          // from allLeaveTypes.
          displayedLeaveTypes.addAll(getChildTypes(0));
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onCacheResponse(StudentsShowLeaveTypeResponse item) {
        // Same handling as onResponse, so a cached list shows first and is then replaced when the
        // network reply arrives.
        if (null != item && null != item.getLeaveTypes()) {
          allLeaveTypes.clear();
          allLeaveTypes.addAll(item.getLeaveTypes());
          displayedLeaveTypes.clear();
          displayedLeaveTypes.addAll(getChildTypes(0));
          adapter.notifyDataSetChanged();
        }
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        if (error instanceof CustomError) {
          CustomError customError = (CustomError) error;
          // The server's own error text is preferred when every link in the chain is present and
          // non-empty; otherwise the generic network message below is shown.
          if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
            Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
            return;
          }
        }
        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
      }
    });
    // Caching is enabled so that a previously fetched list can be delivered through
    // onCacheResponse.
    studentsShowLeaveTypeRequest.setShouldCache(true);
    VolleyUtil.addRequest(studentsShowLeaveTypeRequest);
  }

  /**
   * Linear scan for entries whose parentId equals the argument, then an ascending sort on
   * displayOrder. Example: A(parent 0, order 2), B(parent 0, order 1), C(parent 126) with argument
   * 0 gives [B, A].
   */
  private List<StudentsShowLeaveTypeResponse.LeaveType> getChildTypes(int parentId) {
    List<StudentsShowLeaveTypeResponse.LeaveType> childTypes = new ArrayList<>();
    if (allLeaveTypes != null) {
      for (StudentsShowLeaveTypeResponse.LeaveType type : allLeaveTypes) {
        if (type.getParentId() == parentId) {
          childTypes.add(type);
        }
      }
    }
    Collections.sort(childTypes, new Comparator() {
      @Override
      public int compare(Object lhs, Object rhs) {
        return compareDisplayOrder((StudentsShowLeaveTypeResponse.LeaveType) lhs, (StudentsShowLeaveTypeResponse.LeaveType) rhs);
      }

      public int compareDisplayOrder(StudentsShowLeaveTypeResponse.LeaveType lhs, StudentsShowLeaveTypeResponse.LeaveType rhs) {
        // Subtraction yields negative, zero or positive, which puts lower display orders first.
        return lhs.getDisplayOrder() - rhs.getDisplayOrder(); // Ascending
      }
    });
    return childTypes;
  }

  @Override
  /**
   列表item的点击事件
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent;
    // The position indexes displayedLeaveTypes because the adapter was built over that list.
    switch (displayedLeaveTypes.get(position).getId()) {
      case 126://疾病类型
        intent = new Intent(this, DiseaseTypeActivity.class);
        // The full list travels with this branch only; the create-leave branch gets just the
        // tapped type.
        intent.putExtra("leave_types", allLeaveTypes);
        intent.putExtra("leave_type", displayedLeaveTypes.get(position));
        break;
      default:
        intent = new Intent(this, CreateStudentLeaveActivity.class);
        intent.putExtra("leave_type", displayedLeaveTypes.get(position));
        break;

    }

    intent.putExtra("mode", mode);
    if (mode == Mode.TEACHER) {
      Logger.d(String.valueOf(getIntent().getIntExtra("student_id", 0)));
      // Defaults to 0 when the incoming intent carried no student id.
      intent.putExtra("student_id", getIntent().getIntExtra("student_id", 0));
    }
    startActivity(intent);
  }

  @Override
  protected void onDestroy() {
    // Compares against this instance so an older screen being destroyed cannot clear the handle of
    // a newer one.
    if (current == this) {
      current = null;
    }
    super.onDestroy();
  }

  /** Closes the type list after a leave is submitted, unless it is already gone. */
  static void finishCurrent() {
    // Does nothing if the list screen was already destroyed, because onDestroy nulls the handle.
    if (current != null) {
      current.finish();
    }
  }

  public static enum Mode {
    TEACHER, STUDENT
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.iv_top_bar_back:
        finish();
        break;
    }
  }
}
