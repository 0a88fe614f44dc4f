/*
 * Lists a student's per-subject exam results and opens the detail screen for a tapped row.
 * initViews creates the exams list and binds it to a ParentScoresListAdapter that has an empty
 * view. requestStatistics then asks for the current class's student statistics with caching on,
 * and both the cache and network callbacks replace the list contents and notify the adapter. A
 * progress dialog spans onStart to onFinish, and failures show a toast. Tapping row n sends
 * exams.get(n) as the "exam" extra to ParentScoreDetailActivity.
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

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiExamsExamStatisticsRequest;
import net.pellato.android.duxue.entity.response.ApiExamsExamStatisticsResponse;
import net.pellato.android.duxue.module.classes.report.adapter.ParentScoresListAdapter;

/**
 * 家长端单科成绩列表
 */
public class ParentScoresListActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = ParentScoresListActivity.class.getSimpleName();
    private Activity activity;
    private List<ApiExamsExamStatisticsResponse.StudentExam> exams;
    private ListView listView;
    private View emptyView;
    private ParentScoresListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);

        setContentView(R.layout.activity_scores_list);
        activity = this;
        // initViews must run before requestStatistics, because the callbacks write into exams and
        // adapter, which initViews creates.
        initViews();
        requestStatistics();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        emptyView = findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.lv_scores);
        // This instance is handed to the adapter, and the callbacks refill it rather than
        // replacing it, then call notifyDataSetChanged.
        exams = new ArrayList<>();
        adapter = new ParentScoresListAdapter(exams,activity);
        // The empty view shows while the adapter has no rows, such as before any response or when
        // every response was empty.
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity,ParentScoreDetailActivity.class);
                // The row position indexes straight into exams, and the detail screen reads the
                // item back under the same "exam" key.
                intent.putExtra("exam",exams.get(position));
                startActivity(intent);
            }
        });
    }

    private void requestStatistics(){
        ApiExamsExamStatisticsRequest request = new ApiExamsExamStatisticsRequest(Common.getInstance().getCurrentClass().getStudentId(),
                new ResponseListener<ApiExamsExamStatisticsResponse>() {
                    @Override
                    public void onStart() {
                        // The dialog is a shared instance shown against this activity and closed
                        // in onFinish.
                        ProgressDialog.getInstance().show(activity, R.string.progressing);
                    }

                    @Override
                    public void onCacheResponse(ApiExamsExamStatisticsResponse response) {
                        // Null or empty results are ignored, so existing rows, or the empty view,
                        // remain.
                        if(response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0) {
                            exams.clear();
                            exams.addAll(response.getSchoolStudentExams());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish() {
                        ProgressDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onResponse(ApiExamsExamStatisticsResponse response) {
                        // Same handling as the cache path, so a network result overwrites cached
                        // rows.
                        if(response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0) {
                            exams.clear();
                            exams.addAll(response.getSchoolStudentExams());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A CustomError carrying a non-empty server message shows that message.
                        // Every other failure shows the generic internet_error string.
                        if(error instanceof CustomError){
                            CustomError customError = (CustomError) error;
                            if(customError != null
                                    && customError.getResponse() != null
                                    && customError.getResponse().getError() != null
                                    && !TextUtils.isEmpty(customError.getResponse().getError().getError())){
                                Toast.makeText(MyApplication.getInstance(),
                                        customError.getResponse().getError().getError(),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }else{
                                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Caching lets a stored copy arrive through onCacheResponse before or instead of a fresh
        // reply. The request is queued under this class's tag.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request,tag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_bar_back:finish(); break;
        }
    }
}
