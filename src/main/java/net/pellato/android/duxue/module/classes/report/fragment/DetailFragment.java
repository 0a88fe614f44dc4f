/*
 * Lists every student's result for the exam selected in the hosting TeacherScoreDetailActivity
 * within the current class. onCreateView binds an empty list to a TeacherExamDetailListAdapter,
 * caches the activity and then calls loadDetail. loadDetail sends a cached Volley request whose
 * cached and network responses both refill that same list and update the header. onDestroyView
 * clears the adapter, header view and activity, and the null-adapter check in the callbacks makes
 * late responses return before any of them is used.
 */
package net.pellato.android.duxue.module.classes.report.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ApiExamsClassExamDetailRequest;
import net.pellato.android.duxue.entity.response.ApiExamsClassExamDetailResponse;
import net.pellato.android.duxue.entity.response.ApiExamsClassExamListResponse;
import net.pellato.android.duxue.module.classes.report.TeacherScoreDetailActivity;
import net.pellato.android.duxue.module.classes.report.adapter.TeacherExamDetailListAdapter;

public class DetailFragment extends Fragment {
    private static DetailFragment instance = new DetailFragment();

    private TeacherExamDetailListAdapter adapter;

    /**
     * The adapter shares this list object, so it must be changed in place; assigning a new list
     * would detach it from the adapter.
     */
    public List<ApiExamsClassExamDetailResponse.Student> students;
    private TextView examInfoView;

    private TeacherScoreDetailActivity activity;

    public static DetailFragment getInstance() {
        if (instance == null) {
            instance = new DetailFragment();
        }

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_detail, null);

        ListView lv = (ListView) view.findViewById(R.id.lv_scores_list);

        // A fresh empty list is created on each onCreateView, so the rows show nothing until a
        // response arrives.
        students = new ArrayList<>();

        adapter = new TeacherExamDetailListAdapter(students, getActivity());

        examInfoView = (TextView) view.findViewById(R.id.tv_exam_name_date);

        // The activity has to be assigned before loadDetail runs, because loadDetail reads the
        // selected exam from it immediately.
        activity = (TeacherScoreDetailActivity) getActivity();

        lv.setAdapter(adapter);

        loadDetail();

        return view;
    }

    public void loadDetail() {
        // The exam id is captured for the callbacks so that a response arriving after the
        // selection has changed is dropped.
        final int examId = activity.getSelectedStudentExam().getExamId();
        ApiExamsClassExamDetailRequest request = new ApiExamsClassExamDetailRequest(NormalUtil.getCurrentClassId(), examId, new ResponseListener<ApiExamsClassExamDetailResponse>() {
            @Override
            public void onCacheResponse(ApiExamsClassExamDetailResponse response) {
                // Cached and network responses are handled the same way. A null or empty result,
                // or one for an exam no longer selected, keeps the rows already shown.
                if (adapter == null || response == null || response.getSchoolStudentExams() == null || response.getSchoolStudentExams().size() <= 0 || activity.getSelectedStudentExam().getExamId() != examId) {
                    return;
                } else {
                    // Clearing and refilling the shared list keeps the adapter pointing at the
                    // same object.
                    students.clear();
                    students.addAll(response.getSchoolStudentExams());

                    // The header is updated only when rows arrive, so an empty or failed load
                    // leaves it unchanged.
                    updateHeader();

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponse(ApiExamsClassExamDetailResponse response) {
                // The adapter check comes first, so after onDestroyView the check stops before the
                // null activity is dereferenced.
                if (adapter == null || response == null || response.getSchoolStudentExams() == null || response.getSchoolStudentExams().size() <= 0 || activity.getSelectedStudentExam().getExamId() != examId) {
                    return;
                } else {
                    students.clear();
                    students.addAll(response.getSchoolStudentExams());

                    updateHeader();

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the server's error text when the error carries one, and otherwise shows
                // the generic network message.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        // The Toast uses the application context, so it does not depend on this
                        // fragment still being attached.
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Turns on response caching for this request before it is queued.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling these fields marks the view as gone for any response that is still pending.
        adapter = null;
        examInfoView = null;
        activity = null;
    }

    private void updateHeader() {
        ApiExamsClassExamListResponse.StudentExam currentStudentExam = activity.getSelectedStudentExam();

        StringBuffer stringBuffer = new StringBuffer();
        // The header shows the selected exam's name followed by its date, converted from seconds
        // to milliseconds.
        stringBuffer.append(currentStudentExam.getExamName()).append(" ").append(TimeUtil.formatDateOnly(currentStudentExam.getExamDate() * 1000L));
        examInfoView.setText(stringBuffer.toString());
    }

}
