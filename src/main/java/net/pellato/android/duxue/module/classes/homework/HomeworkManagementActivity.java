/*
 * Shows a teacher's homework list, ten rows per page, in a load-more list with pull-to-refresh,
 * and lets rows be deleted or opened in the detail screen. The refresh listener, the last-item
 * listener and the list response listener share the paging fields. loading is held from the
 * listener's onStart to its onFinish, and onFinish also runs any refresh that was deferred
 * meanwhile. A delete sends the homework id, the current class id and a type to the server, and a
 * row is removed locally only on a success status. Results from the detail and create screens
 * remove or insert rows, and a deleted id is kept in resultData so onBackPressed can hand it back
 * to the caller.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.io.Serializable;
import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.OnDeleteAdapter;
import net.pellato.android.duxue.entity.request.ApiHomeworkDeleteRequest;
import net.pellato.android.duxue.entity.request.TeachersShowTeacherHomeworkListRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;
import net.pellato.android.duxue.module.classes.homework.adapter.HomeworkManagementListAdapter;

public class HomeworkManagementActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = HomeworkManagementActivity.class.getSimpleName();

  /**
   * Page numbers start at 1. PAGE_SIZE is both the request size and the test for the last page: a
   * reply with fewer than 10 rows ends paging.
   */
  private static final int PAGE_START = 1;
  private static final int PAGE_SIZE = 10;
  /**
   * Advanced only when a page is bound, so load-more asks for lastLoadedPage + 1 and retries a
   * page whose request failed instead of skipping it.
   */
  private int lastLoadedPage = PAGE_START;
  /**
   * Page of the request in flight. bindHomeworks reads it to decide between replacing the rows
   * (page 1) and appending them.
   */
  private int currentPage = PAGE_START;
  /**
   * Set by a short or null page and blocks load-more until a refresh clears it.
   */
  private boolean noMoreData = false;
  private boolean loading = false;
  /**
   * Records a pull-to-refresh that arrived while a load was running; onFinish starts it.
   */
  private boolean refreshPending = false;
  private boolean editMode = false;
  /**
   * Result intent from the detail screen carrying the deleted homework_id; null until a deletion
   * is reported.
   */
  private Intent resultData;


  private TextView rightButton;
  private ImageView deleteButton;
  private RelativeLayout editControlLayout;
  private TextView selectCountText;
  private SwipeRefreshLayout swipeRefreshLayout;
  private TextView issueClassText;
  private View emptyView;


  private LoadMoreListView homeworkListView;
  /**
   * The adapter holds this same list instance, so rows are changed in place and followed by
   * notifyDataSetChanged.
   */
  private ArrayList<TeachersShowTeacherHomeworkResponse.Homework> homeworks;
  /**
   * Cleared on every edit-mode toggle before being handed to the adapter.
   */
  private ArrayList<TeachersShowTeacherHomeworkResponse.Homework> selectedHomeworks;

  private HomeworkManagementListAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initViews must run before initData, because initData sets the adapter on the list view found
    // there and starts the first load, whose onStart uses swipeRefreshLayout.
    super.onCreate(savedInstanceState);
    ThemeUtils.applyTheme(this);
    setContentView(R.layout.activity_homework_management);
    initViews();
    initData();
  }

  private void initViews() {
    ImageView backButton = (ImageView) findViewById(R.id.iv_top_bar_back);
    backButton.setOnClickListener(this);
    rightButton = (TextView) findViewById(R.id.tv_top_bar_right);
    rightButton.setOnClickListener(this);
    deleteButton = (ImageView) findViewById(R.id.iv_delete);
    deleteButton.setOnClickListener(this);

    editControlLayout = (RelativeLayout) findViewById(R.id.rl_edit_control);
    selectCountText = (TextView) findViewById(R.id.tv_select_count);

    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    // The spinner colour comes from the theme attribute's resource id, so it follows whichever
    // theme applyTheme set.
    int swipeRefreshColorResourceId = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
    swipeRefreshLayout.setColorSchemeResources(swipeRefreshColorResourceId);
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // A refresh restarts at page 1 and allows paging again. Old rows stay visible until page 1
        // arrives and bindHomeworks clears them. While another page is loading, the refresh waits
        // until that request finishes.
        if (loading) {
          refreshPending = true;
          return;
        }
        currentPage = PAGE_START;
        noMoreData = false;
        loadHomeworks(currentPage);
      }
    });

    String selectClassInfo = getString(R.string.is_parent_child);
    issueClassText = (TextView) findViewById(R.id.tv_issue_class);
    issueClassText.setText(getString(R.string.issue_in) + " " +
        Common.getInstance().getCurrentClass().getClassName() + " " + selectClassInfo);
    emptyView = findViewById(R.id.empty);
    homeworkListView = (LoadMoreListView) findViewById(R.id.lmlv_homework);
    homeworkListView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
      @Override
      public void onLastItemVisible() {
        // An empty list means page 1 has not arrived or had no rows, so no later page is
        // requested. Example: page 1 returns 10 rows, lastLoadedPage is 1, and reaching the end
        // requests page 2.
        if (noMoreData || homeworks.size() <= 0 || loading) {
          return;
        }
        currentPage = lastLoadedPage + 1;
        loadHomeworks(currentPage);
      }
    });

  }

  /**
   * Used for homework in at most one class; OK deletes it with type 0, current class only.
   */
  private void confirmDelete(final TeachersShowTeacherHomeworkResponse.Homework homework) {
    new AlertDialog.Builder(this)
        .setTitle(R.string.are_you_want_delete)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            deleteHomework(homework, 0);
          }
        })
        .setNegativeButton(R.string.cancel, null)
        .create()
        .show();
  }

  private void showDeleteOptions(final TeachersShowTeacherHomeworkResponse.Homework homework) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.are_you_want_delete);
    // The item index chosen maps to a delete type: 0 gives type 1 (all classes), 1 gives type 0
    // (this class), and 2 is cancel and does nothing.
    builder.setItems(new String[]{getString(R.string.delete_all_class_this_message),
        getString(R.string.delete_this_class_this_message), getString(R.string.cancel)},
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case 0:
                deleteHomework(homework, 1);
                break;
              case 1:
                deleteHomework(homework, 0);
                break;
              case 2:
              default:
                break;
            }
          }
        });
    builder.create().show();

  }


  // type 1 deletes the homework from all classes, 0 only from the current class
  private void deleteHomework(final TeachersShowTeacherHomeworkResponse.Homework homework, int type) {
    // The request carries the homework id, the current class id and the delete type.
    ApiHomeworkDeleteRequest apiHomeworkDeleteRequest = new ApiHomeworkDeleteRequest(
        homework.getId(), Common.getInstance().getCurrentClassId(), type, new ResponseListener() {
      @Override
      public void onStart() {

      }

      public void handleDeleteResult(ResultResponse result) {
        if (result != null && result.isStatus()) {
          // ArrayList.remove(Object) drops the first element equal to homework. The adapter's
          // delete state is reset only after a success.
          homeworks.remove(homework);
          adapter.notifyDataSetChanged();
          Toast.makeText(MyApplication.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT).show();
          adapter.resetDeleteState();
        } else {
          Toast.makeText(MyApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onResponse(Object object) {
        // The delete reply is expected to be a ResultResponse. A null or false status shows the
        // failure toast.
        handleDeleteResult((ResultResponse) object);

      }

      public void ignoreResult(ResultResponse result) {

      }

      @Override
      public void onCacheResponse(Object object) {
        // A cached delete result leaves the list unchanged and shows nothing.
        ignoreResult((ResultResponse) object);
      }

      @Override
      public void onFinish() {

      }

      @Override
      public void onErrorResponse(VolleyError volleyError) {
        // A CustomError carries the server's InterfaceResponse, and its message is shown. Any
        // other Volley error shows the generic network message.
        if (volleyError instanceof CustomError) {
          InterfaceResponse response = ((CustomError) volleyError).getResponse();
          Toast.makeText(MyApplication.getInstance(), response.getError().getError(),
              Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
              Toast.LENGTH_SHORT).show();
        }
      }
    });
    // With caching off, Volley neither stores this reply nor answers from the cache, so each
    // delete reaches the network.
    apiHomeworkDeleteRequest.setShouldCache(false);
    VolleyUtil.addRequest(apiHomeworkDeleteRequest, TAG);
  }

  private void initData() {
    homeworks = new ArrayList<>();
    selectedHomeworks = new ArrayList<>();
    adapter = new HomeworkManagementListAdapter(this, homeworks);
    // Each callback gets a row position and reads the homework from the adapter.
    adapter.setOnDeleteListener(new OnDeleteAdapter() {
      @Override
      public void onDeleteClick(int position) {
        // Rows whose homework lists two or more classes get the three-way dialog. A null, empty or
        // one-element class list gets the plain confirm. Example: two classes lead to
        // showDeleteOptions.
        if (adapter.getHomework(position).getClasses() != null &&
            !adapter.getHomework(position).getClasses().isEmpty() &&
            adapter.getHomework(position).getClasses().size() != 1) {
          showDeleteOptions(adapter.getHomework(position));
        } else {
          confirmDelete(adapter.getHomework(position));
        }
      }

      @Override
      public void onItemClick(int position) {
        Intent intent = new Intent(HomeworkManagementActivity.this, HomeworkDetailActivity.class);
        intent.putExtra("homework", homeworks.get(position));
        intent.putExtra("delete_able", true);
        // REQUEST_CODE_10 is matched in onActivityResult, which drops the row when the detail
        // screen reports a deleted homework_id.
        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_10);
      }
    });
    homeworkListView.setAdapter(adapter);
    // First load, for page 1.
    loadHomeworks(currentPage);

  }


  private void loadHomeworks(int page) {
    // Returns without a request while a load runs. loading itself is set only when the listener's
    // onStart fires, not here.
    if (loading) {
      return;
    } else {
      TeachersShowTeacherHomeworkListRequest request = new TeachersShowTeacherHomeworkListRequest(
          page, PAGE_SIZE, new TeachersShowTeacherHomeworkResponseListener());
      // A cached copy may be delivered, but onCacheResponse ignores it, so only network pages
      // change the list.
      request.setShouldCache(true);
      VolleyUtil.addRequest(request, TAG);
    }
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_top_bar_back:
        onBackPressed();
        break;
      case R.id.tv_top_bar_right:
        editMode = !editMode;
        // The selection is emptied on every toggle, so entering edit mode always shows a count of
        // 0.
        selectedHomeworks.clear();
        adapter.updateSelection(editMode, selectedHomeworks);
        if (editMode) {
          rightButton.setText(R.string.finish);
          editControlLayout.setVisibility(View.VISIBLE);
          // The count text is built as a prefix string, the selection size and a suffix string.
          selectCountText.setText(getResources().getString(R.string.have_done_choice) + selectedHomeworks.size()
              + getResources().getString(R.string.ge));
        } else {
          rightButton.setText(R.string.editing);
          editControlLayout.setVisibility(View.GONE);
        }
        break;
      case R.id.iv_delete:
        // Nothing is selected, so the user is prompted to choose a row.
        if (selectedHomeworks.size() == 0) {
          Toast.makeText(MyApplication.getInstance(), R.string.please_choose_delete_item, Toast.LENGTH_SHORT).show();
        }
        break;

      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK results that carry an intent are handled.
    if (resultCode == Activity.RESULT_OK && data != null) {
      switch (requestCode) {
        case Constant.REQUEST_CODE.REQUEST_CODE_10:
          // An id of 0, which is also getIntExtra's default, is treated as no deletion.
          if (data.hasExtra("homework_id") && data.getIntExtra("homework_id", 0) != 0) {
            int id = data.getIntExtra("homework_id", 0);
            for (TeachersShowTeacherHomeworkResponse.Homework homework : homeworks) {
              if (homework.getId() == id) {
                homeworks.remove(homework);
                // Breaking right after the removal stops the for-each iterator from running on,
                // which would throw ConcurrentModificationException.
                break;
              }
            }
            adapter.notifyDataSetChanged();
            // The intent is kept for onBackPressed and also set as the result now.
            resultData = data;
            setResult(Activity.RESULT_OK, data);
          }
          break;
        case Constant.REQUEST_CODE.REQUEST_CODE_11:
          if (data.hasExtra("homework") && data.getSerializableExtra("homework") != null) {
            Serializable createdHomework = data.getSerializableExtra("homework");
            // The created homework goes to the top only if it really is a Homework instance.
            if (createdHomework != null &&
                createdHomework instanceof TeachersShowTeacherHomeworkResponse.Homework) {
              TeachersShowTeacherHomeworkResponse.Homework homework =
                  (TeachersShowTeacherHomeworkResponse.Homework) createdHomework;
              homeworks.add(0, homework);
              adapter.notifyDataSetChanged();
            }
          }
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Always reports RESULT_OK, so ShowHomeworkActivity reloads from page 1 for request
    // REQUEST_CODE_10 whenever this screen is left with back.
    setResult(Activity.RESULT_OK, resultData);
    super.onBackPressed();
  }

  /**
   * Handles every list request. It drives the loading flag and the spinner and binds network pages
   * into homeworks.
   */
  private class TeachersShowTeacherHomeworkResponseListener implements ResponseListener {

    @Override
    public void onStart() {
      loading = true;
      swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onCacheResponse(Object object) {
      // Cached pages are deliberately dropped.
      ignoreResponse((TeachersShowTeacherHomeworkResponse) object);
    }

    @Override
    public void onResponse(Object object) {
      bindHomeworks((TeachersShowTeacherHomeworkResponse) object);
    }

    public void ignoreResponse(TeachersShowTeacherHomeworkResponse response) {

    }

    public void bindHomeworks(TeachersShowTeacherHomeworkResponse response) {
      // The empty view is attached only once a reply arrives, so the placeholder cannot show
      // before the first load.
      homeworkListView.setEmptyView(emptyView);
      if (response != null && response.getHomeworks() != null) {
        // Example: page 3 returning 7 rows sets noMoreData. A page of exactly 10 leaves it false,
        // and a later page of 0 rows then sets it.
        if (response.getHomeworks().size() < PAGE_SIZE) {
          noMoreData = true;
        }
        if (currentPage == PAGE_START) {
          homeworks.clear();
        }
        homeworks.addAll(response.getHomeworks());
        adapter.notifyDataSetChanged();
        // Recorded only here, after the rows are bound.
        lastLoadedPage = currentPage;
      } else {
        // A null reply or null list stops paging but keeps the rows already shown.
        noMoreData = true;
      }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
      if (volleyError instanceof CustomError) {
        InterfaceResponse response = ((CustomError) volleyError).getResponse();
        Toast.makeText(MyApplication.getInstance(), response.getError().getError(),
            Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
            Toast.LENGTH_SHORT).show();
      }
    }

    @Override
    public void onFinish() {
      // loading must be cleared before the pending refresh runs, because loadHomeworks returns
      // without a request while it is set.
      loading = false;
      if (swipeRefreshLayout.isRefreshing()) {
        swipeRefreshLayout.setRefreshing(false);
      }
      if (refreshPending) {
        refreshPending = false;
        currentPage = PAGE_START;
        noMoreData = false;
        loadHomeworks(currentPage);
      }
    }
  }
}
