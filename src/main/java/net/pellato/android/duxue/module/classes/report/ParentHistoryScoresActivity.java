/*
 * Shows a read-only list of past exam results that the launching screen puts in the intent extra
 * "history_scores", and makes no request of its own. onCreate applies the theme, inflates the
 * layout, wires the back arrow to finish, and then hands the list to a
 * ParentHistoryScoresListAdapter.
 */
package net.pellato.android.duxue.module.classes.report;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.response.ApiExamsExamHistoryResponse;
import net.pellato.android.duxue.module.classes.report.adapter.ParentHistoryScoresListAdapter;

/**
 * 历次考试明细
 */
public class ParentHistoryScoresActivity extends BaseActivity implements View.OnClickListener{
    private static final String tag = ParentScoreDetailActivity.class.getSimpleName();
    private Context context;
    private List<ApiExamsExamHistoryResponse.SchoolStudentExam> scores;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);

        setContentView(R.layout.activity_history_sores);
        this.context = this;
        bindBackButton();
        initScoresList();
    }

    private void bindBackButton() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    }

    /**
     * 历史成绩列表
     */
    private void initScoresList(){
        // The cast is unchecked, and scores is null when the extra is missing. The rows follow
        // whatever order the sender used.
        scores = (List<ApiExamsExamHistoryResponse.SchoolStudentExam>) getIntent().getSerializableExtra("history_scores");
        ListView listView = (ListView) findViewById(R.id.history_scores_list);
        listView.setAdapter(new ParentHistoryScoresListAdapter(scores,context));
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only registered click target, so any other id is ignored.
        switch (v.getId()){
            case R.id.iv_top_bar_back:finish();break;
        }
    }
}
