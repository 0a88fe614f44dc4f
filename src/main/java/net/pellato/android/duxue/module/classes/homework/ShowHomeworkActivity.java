/*
 * Shows the homework list of one class, from the class_id extra or else the current class, ten
 * rows per page, with pull-to-refresh and load-more. It uses the same loading, refreshPending and
 * lastLoadedPage handling as the management screen. A cached page 1 is shown at once and then
 * replaced by the network reply. Opening the screen marks the user's matching homework
 * notifications read in the local ORMLite database. User type 1 also gets create and manage
 * buttons: a created homework is inserted at the top, and any OK result from the management screen
 * reloads from page 1.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ClassesShowClassHomeworkListRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworkListResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;
import net.pellato.android.duxue.module.classes.homework.adapter.ShowHomeworkAdapter;

public class ShowHomeworkActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = ShowHomeworkActivity.class.getSimpleName();
  private static final int PAGE_START = 1;
  private static final int PAGE_SIZE = 10;
  /**
   * Set by a short or null page. Only a refresh or a reload from onActivityResult clears it.
   */
  private boolean noMoreData = false;
  private boolean loading = false;
  private boolean refreshPending = false;
  /**
   * Only successful binds advance this, so load-more retries a failed page.
   */
  private int lastLoadedPage = PAGE_START;
  /**
   * Page of the request in flight. Both bind paths read it to decide whether page 1 replaces the
   * list.
   */
  private int requestedPage = PAGE_START;
  private String classId;
  private AppShowAppHomeResponse.Category category;
  private SwipeRefreshLayout swipeRefreshLayout;
  private View emptyView;
  /**
   * Set to this in onCreate and given to the adapter.
   */
  protected Context context;

  private TextView dateText;
  private List<TeachersShowTeacherHomeworkResponse.Homework> homeworks;
  private ShowHomeworkAdapter adapter;
  private LoadMoreListView homeworkListView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeUtils.applyTheme(this);
    setContentView(R.layout.activity_show_homework);
    classId = getIntent().getStringExtra("class_id");
    // A missing or empty class_id extra falls back to NormalUtil.getCurrentClassId().
    if (TextUtils.isEmpty(classId)) {
      classId = NormalUtil.getCurrentClassId();
    }
    context = this;
    category = (AppShowAppHomeResponse.Category) getIntent().getSerializableExtra("categoryObject");
    initViews();
    initData();
    // Runs after classId is resolved, because the notification query filters on it.
    markNotificationsRead();
  }

  private void initViews() {
    View rightText = findViewById(R.id.tv_top_bar_right);
    View submitText = findViewById(R.id.tv_submit);
    // Only user type 1 gets the manage and create buttons. For other types they are hidden and
    // have no click listener.
    if (Common.getInstance().getCurrentUserType() == 1) {
      rightText.setOnClickListener(this);
      submitText.setOnClickListener(this);
    } else {
      rightText.setVisibility(View.GONE);
      submitText.setVisibility(View.GONE);
    }
    View backButton = findViewById(R.id.iv_top_bar_back);
    backButton.setOnClickListener(this);
    emptyView = findViewById(R.id.empty);
    dateText = (TextView) findViewById(R.id.tv_date);
    dateText.setOnClickListener(this);
    // The header shows today's date and weekday. Tapping it scrolls the list to the top.
    dateText.setText(getResources().getString(R.string.today) + "  " +
        TimeUtil.formatDateOnly(System.currentTimeMillis()) + "  " +
        TimeUtil.getWeekdayAbbreviation(System.currentTimeMillis()) + " ↓");
    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    int swipeRefreshColorResourceId = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
    swipeRefreshLayout.setColorSchemeResources(swipeRefreshColorResourceId);
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // While another page is loading, the refresh waits until that request finishes.
        if (loading) {
          refreshPending = true;
          return;
        }
        requestedPage = PAGE_START;
        noMoreData = false;
        loadHomeworks(requestedPage);
      }
    });

    homeworkListView = (LoadMoreListView) findViewById(R.id.lv_homework_list);
    homeworkListView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
      @Override
      public void onLastItemVisible() {
        // Load-more is skipped until page 1 has rows, once paging has ended, and while a request
        // is running.
        if (noMoreData || homeworks.size() <= 0 || loading) {
          return;
        }
        requestedPage = lastLoadedPage + 1;
        loadHomeworks(requestedPage);
      }
    });

    homeworkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TeachersShowTeacherHomeworkResponse.Homework homework = homeworks.get(position);
        Intent intent = new Intent(ShowHomeworkActivity.this, HomeworkDetailActivity.class);
        intent.putExtra("homework", homework);
        intent.putExtra("curriculum_id", homework.getCurriculumId());
        // Multiplying by the long literal 1l widens an integer start time to long before it is put
        // as the IS_UPDATE extra.
        intent.putExtra("IS_UPDATE", homework.getStartTime() * 1l);
        // The row is marked read only in memory and redrawn before the detail screen opens.
        if (!homework.isRead()) {
          homeworks.get(position).setRead(true);
          adapter.notifyDataSetChanged();
        }
        startActivity(intent);
      }
    });
  }

  private void initData() {
    homeworks = new ArrayList<>();
    adapter = new ShowHomeworkAdapter(context, homeworks);
    homeworkListView.setAdapter(adapter);
    // First load, for page 1.
    loadHomeworks(requestedPage);
  }

  public void loadHomeworks(int page) {
    // Returns without a request while loading. A new inline listener is built for each request.
    if (loading) {
      return;
    } else {
      ClassesShowClassHomeworkListRequest request = new ClassesShowClassHomeworkListRequest(
          classId, page, PAGE_SIZE, new ResponseListener() {
        @Override
        public void onStart() {
          loading = true;
          swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onResponse(Object object) {
          bindHomeworks((ClassesShowClassHomeworkListResponse) object);
        }

        // Used for cached replies: only a cached page 1 with a list replaces the rows, and cached
        // later pages are ignored.
        public void refreshFirstPage(ClassesShowClassHomeworkListResponse response) {
          if (requestedPage == PAGE_START && response != null && response.getHomeworks() != null) {
            homeworks.clear();
            homeworks.addAll(response.getHomeworks());
            adapter.notifyDataSetChanged();
          }
        }

        public void bindHomeworks(ClassesShowClassHomeworkListResponse response) {
          homeworkListView.setEmptyView(emptyView);
          // A page of fewer than 10 rows ends paging. Page 1 replaces the rows and later pages
          // append.
          if (response != null && response.getHomeworks() != null) {
            if (response.getHomeworks().size() < PAGE_SIZE) {
              noMoreData = true;
            }
            if (requestedPage == PAGE_START) {
              homeworks.clear();
            }
            homeworks.addAll(response.getHomeworks());
            adapter.notifyDataSetChanged();
            lastLoadedPage = requestedPage;
          } else {
            // Unlike the management screen, a null reply here clears all rows, so the empty view
            // shows.
            noMoreData = true;
            homeworks.clear();
            adapter.notifyDataSetChanged();
          }
        }


        @Override
        public void onCacheResponse(Object object) {
          refreshFirstPage((ClassesShowClassHomeworkListResponse) object);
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
          // Cleared first, because the pending refresh's loadHomeworks would otherwise return
          // without a request.
          loading = false;
          if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
          }
          if (refreshPending) {
            refreshPending = false;
            requestedPage = PAGE_START;
            noMoreData = false;
            loadHomeworks(requestedPage);
          }
        }
      });
      // Caching is allowed so that refreshFirstPage can show a stored page 1 before the network
      // reply.
      request.setShouldCache(true);
      VolleyUtil.addRequest(request, TAG);
    }
  }

  /**
   * Sets read_status to true on this user's unread homework notifications whose class_id is
   * the screen's classId or 0. An SQLException is ignored, so the screen still opens.
   */
  public void markNotificationsRead() {
    try {
      UpdateBuilder updateBuilder = DatabaseHelper.getInstance().getDao(Notification.class)
          .updateBuilder();
      // Each eq, or and and call adds a clause to this same Where, giving user AND (class OR class
      // 0) AND type homework AND unread.
      Where where = updateBuilder.where();

      where.and(
          where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
          where.or(
              where.eq("class_id", classId),
              where.eq("class_id", 0)),
          where.eq("type", "homework"),
          where.eq("read_status", false));
      updateBuilder.updateColumnValue("read_status", true);
      // A single UPDATE sets read_status on every matching row.
      updateBuilder.update();

    } catch (SQLException e) {
    }
  }


  private void handleHomeworkUpdate(TeachersShowTeacherHomeworkResponse.Homework updateHomework,
                                    int position, int type) {
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_top_bar_back:
        finish();
        break;
      case R.id.tv_submit:
        // The REQUEST_CODE_11 result is the created homework, which onActivityResult inserts at the
        // top.
        startActivityForResult(new Intent(this, CreateHomeworkActivity.class),
            Constant.REQUEST_CODE.REQUEST_CODE_11);
        break;
      case R.id.tv_top_bar_right:
        // The management screen always returns RESULT_OK on back, which makes onActivityResult
        // reload from page 1.
        startActivityForResultOfClass(HomeworkManagementActivity.class,
            Constant.REQUEST_CODE.REQUEST_CODE_10);
        break;
      case R.id.tv_date:
        // Tapping the date header scrolls back to the first row.
        homeworkListView.smoothScrollToPosition(0);
        break;
      default:
        break;
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request REQUEST_CODE_11 expects a non-null intent carrying a "homework" extra.
    if (resultCode == Activity.RESULT_OK &&
        requestCode == Constant.REQUEST_CODE.REQUEST_CODE_11) {
      TeachersShowTeacherHomeworkResponse.Homework createdHomework =
          (TeachersShowTeacherHomeworkResponse.Homework) data.getSerializableExtra("homework");
      homeworks.add(0, createdHomework);
      adapter.notifyDataSetChanged();
    } else if (resultCode == Activity.RESULT_OK &&
        requestCode == Constant.REQUEST_CODE.REQUEST_CODE_10) {
      // The reload starts at page 1 and clears noMoreData, so paging works again after the
      // management screen's changes.
      requestedPage = PAGE_START;
      noMoreData = false;
      loadHomeworks(requestedPage);
    }
  }

}
