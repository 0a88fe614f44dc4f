/*
 * Lists the current class's exam statistics and opens the detail screen for the entry that is
 * tapped. onCreate sets up the list with its empty view and then requests statistics for the
 * current class id. Both the cached and the network response replace the list's contents and
 * notify the adapter. A progress dialog is shown when the request starts and dismissed when it
 * finishes. A tapped row's entry is passed to TeacherScoreDetailActivity under the "exam" extra.
 */
package net.pellato.android.duxue.module.classes.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiExamsClassExamStatisticsRequest;
import net.pellato.android.duxue.entity.response.ApiExamsClassExamStatisticsResponse;
import net.pellato.android.duxue.module.classes.report.adapter.TeacherScoresListAdapter;

public class TeacherScoresListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TeacherScoresListActivity.class.getSimpleName();

    private ListView listView;
    private View emptyView;

    private TeacherScoresListAdapter adapter;
    /**
     * The same list instance is given to the adapter. The callbacks change it in place with clear
     * and addAll rather than reassigning it, so the adapter keeps seeing the current data.
     */
    private List<ApiExamsClassExamStatisticsResponse.StudentExam> studentExams;
    /**
     * The activity is kept for the callbacks, which use it as the context for the dialog and the
     * intent.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_scores_list);
        this.activity = this;
        initViews();
        loadStatistics();
    }

    private void initViews() {
        this.findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        this.emptyView = this.findViewById(R.id.empty);
        this.listView = (ListView) this.findViewById(R.id.lv_scores);
        studentExams = new ArrayList<>();
        adapter = new TeacherScoresListAdapter(studentExams, this.activity);
        // The empty view shows while the list has no rows, which includes before the first
        // response arrives.
        this.listView.setEmptyView(emptyView);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, TeacherScoreDetailActivity.class);
                // The position indexes studentExams directly because the list has no header views.
                intent.putExtra("exam",  studentExams.get(position));
                startActivity(intent);
            }
        });
    }

    private void loadStatistics() {
        ApiExamsClassExamStatisticsRequest request = new ApiExamsClassExamStatisticsRequest(NormalUtil.getCurrentClassId(), new ResponseListener() {
            @Override
            public void onStart() {
                // Shown when the request starts. onFinish below dismisses it.
                ProgressDialog.getInstance().show(activity, "读取中....");
            }

            @Override
            public void onResponse(Object object) {
                ApiExamsClassExamStatisticsResponse response = (ApiExamsClassExamStatisticsResponse) object;
                // A missing or empty response keeps the rows already shown. On a first load that
                // leaves the empty view visible.
                if (response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0) {
                    studentExams.clear();
                    studentExams.addAll(response.getSchoolStudentExams());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCacheResponse(Object object) {
                // A cached response replaces the rows the same way, and a later network response
                // replaces them again.
                ApiExamsClassExamStatisticsResponse response = (ApiExamsClassExamStatisticsResponse) object;
                if (response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0) {
                    studentExams.clear();
                    studentExams.addAll(response.getSchoolStudentExams());
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the server's error text when one is present, and the generic network
                // message otherwise.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError == null || customError.getResponse() == null || customError.getResponse().getError() == null || TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                // Dismisses the dialog opened in onStart.
                ProgressDialog.getInstance().dismiss();
            }

        });
        request.setShouldCache(true);
        // Cached responses are allowed, and the request is queued under this screen's TAG.
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View view) {
        // Only the back control is registered with this listener.
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }
}
