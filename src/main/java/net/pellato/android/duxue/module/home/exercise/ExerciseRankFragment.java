/*
 * Shows a ranked list of exercise summaries for the current class and lets the user like an entry.
 * newInstance stores the type in the arguments. onCreateView wires an adapter over the summaries
 * field and calls loadSummaries, which fetches only when the type is 0. Fresh and cached responses
 * both replace the contents of the same list object the adapter holds, and then notify it. onLike
 * sends a praise request and, on success, updates the entry locally.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiYunduoPraiseRequest;
import net.pellato.android.duxue.entity.request.ApiYunduoSummaryListRequest;
import net.pellato.android.duxue.entity.response.ApiYunduoSummaryListResponse;
import net.pellato.android.duxue.entity.response.ApiYunduoSummaryResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.exercise.adapter.ExerciseRankAdapter;

/**
 * 运动排名
 */
public class ExerciseRankFragment extends Fragment implements ExerciseRankAdapter.OnLikeListener {
    private View rootView;

    private int type;
    private ListView listView;
    private ExerciseRankAdapter adapter;

    /**
     * The same list instance is given to the adapter, so it is changed in place and never
     * reassigned.
     */
    private List<ApiYunduoSummaryResponse.StudentYunduoSummary> summaries = new ArrayList<>();

    /**
     * Stores the type in the fragment arguments, which Android keeps when the fragment is
     * re-created.
     */
    public static ExerciseRankFragment newInstance(int type) {
        ExerciseRankFragment fragment = new ExerciseRankFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.fragment_exercise_rank, null);

        listView = (ListView) rootView.findViewById(R.id.lv);

        adapter = new ExerciseRankAdapter(getActivity(), summaries);
        adapter.setOnLikeListener(this);
        listView.setAdapter(adapter);

        // Loading starts only after adapter is assigned, because the callbacks call
        // adapter.notifyDataSetChanged.
        loadSummaries();

        return rootView;
    }

    /**
     * 获取排名数据
     */
    private void loadSummaries() {
        // Any type other than 0 skips loading and leaves the list empty.
        type = getArguments().getInt("type");
        if (type == 0) {
            ProgressDialog.getInstance().show(getActivity(), R.string.getting_data);
            // The request is built from the current class id and the current class uid held by
            // Common.
            final ApiYunduoSummaryListRequest request = new ApiYunduoSummaryListRequest(Common.getInstance().getCurrentClassId(), Common.getInstance().getCurrentClassUid(), new ResponseAdapter<ApiYunduoSummaryListResponse>() {


                @Override
                public void onResponse(ApiYunduoSummaryListResponse response) {
                    if (response != null && response.getStudentYunduoSummary() != null) {
                        // Clearing before addAll makes each response replace the list rather than
                        // append to it.
                        summaries.clear();
                        summaries.addAll(response.getStudentYunduoSummary());
                        adapter.notifyDataSetChanged();
                    }

                }

                @Override
                public void onCacheResponse(ApiYunduoSummaryListResponse response) {
                    // A cached response that carries a list is shown the same way as a
                    // success.
                    if (response != null && response.getStudentYunduoSummary() != null) {
                        summaries.clear();
                        summaries.addAll(response.getStudentYunduoSummary());
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish() {
                    ProgressDialog.getInstance().dismiss();
                }
            });

            // Caching lets a stored result arrive through onCacheResponse.
            request.setShouldCache(true);
            VolleyUtil.addRequest(request);
        }

    }

    @Override
    public void onLike(final int position) {
        ProgressDialog.getInstance().show(getActivity(), R.string.wait_for_submit, false);
        // The praise targets the student in the tapped row, as returned by the adapter, and is
        // sent on behalf of the current user.
        VolleyUtil.addRequest(new ApiYunduoPraiseRequest(adapter.getStudent(position).getStudentId(), Common.getInstance().getCurrentUserId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                // On success the row is updated locally instead of being reloaded: for example, a
                // count of 5 becomes 6 and the praise flag is set.
                if (response.isStatus()) {
                    summaries.get(position).setPraise(true);
                    summaries.get(position).setPraiseCount(summaries.get(position).getPraiseCount() + 1);
                    Toast.makeText(getActivity(), R.string.zan_success, Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), R.string.zan_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }));
    }
}
