/*
 * Lets a teacher pick a grade from a list that is either passed in through the "grades" extra or
 * fetched with a cached Volley request when that extra is absent. Fetched or cached data replace
 * the contents of the grades list in place and then notify the adapter, which was built on that
 * same list object. A choice goes back with RESULT_OK under the "grades" key. Tapping a row title
 * returns that one grade, while the top-bar right button returns every checked grade as an
 * ArrayList. Back finishes without setting a result.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.TeachersShowSchoolGradeRequest;
import net.pellato.android.duxue.entity.response.TeachersShowSchoolGradeResponse;

public class ChooseGradeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used both as the log tag and as the request tag passed to VolleyUtil.addRequest.
     */
    private static final String TAG = ChooseGradeActivity.class.getSimpleName();
    private ListView listView;
    private TextView titleView;
    private GradesListAdapter adapter;
    private View emptyView;
    /**
     * The list the adapter reads; the listeners change it with clear and addAll instead of
     * reassigning it, which keeps the adapter pointing at live data.
     */
    private ArrayList<TeachersShowSchoolGradeResponse.SchoolGrade> grades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_classes);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("grades")) {
            // The extra is expected to be a serializable ArrayList of grades; no network request
            // is made on this path.
            grades = (ArrayList<TeachersShowSchoolGradeResponse.SchoolGrade>) intent.getSerializableExtra("grades");
        } else {
            // The request is queued before the list and adapter exist. Both are assigned right
            // after this, and the response listener uses both.
            requestGrades();
            grades = new ArrayList<TeachersShowSchoolGradeResponse.SchoolGrade>();
        }
        initViews();
        initAdapter();
    }

    /**
     * 初始化控件数据
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.choose_group);
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_choose_classes);
        emptyView = findViewById(R.id.empty);
        // The list view shows this view while the adapter reports zero rows, for example before
        // any grades have arrived.
        listView.setEmptyView(emptyView);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        adapter = new GradesListAdapter(grades, this);
        listView.setAdapter(adapter);
    }

    /**
     * 获取年级列表
     */
    private void requestGrades() {
        TeachersShowSchoolGradeRequest request = new TeachersShowSchoolGradeRequest(
                new TeachersShowTeacherClassesResponseListener());
        // With caching on, the listener can be handed a stored reply through onCacheResponse as
        // well as a network reply through onResponse, and both fill the list the same way.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back: {
                finish();
                break;
            }
            case R.id.tv_top_bar_right:
                // Ids equal positions (see getItemId), so each checked id indexes grades directly.
                // With rows 0 and 2 checked, ids is {0, 2} and temp gets grades.get(0) and
                // grades.get(2). Null stands for nothing checked and leads to the toast.
                long[] ids = listView.getCheckedItemCount() > 0 ? listView.getCheckedItemIds() : null;
                if (ids != null) {
                    ArrayList<TeachersShowSchoolGradeResponse.SchoolGrade> temp = new ArrayList<TeachersShowSchoolGradeResponse.SchoolGrade>();
                    for (long value : ids) {
                        temp.add(grades.get((int) value));
                    }
                    Intent intent = new Intent();
                    intent.putExtra("grades", temp);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.least_choose_one, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    /**
     * 获取数据请求监听，用于处理数据的刷新
     */
    private class TeachersShowTeacherClassesResponseListener implements ResponseListener<TeachersShowSchoolGradeResponse> {

        @Override
        public void onResponse(TeachersShowSchoolGradeResponse response) {
            LogUtil.error(TAG, "onResponse");
            // A null reply, a null list or an empty list all leave the current rows untouched and
            // only show the no-class toast.
            if (response == null || response.getSchoolGrades() == null || response.getSchoolGrades().size() == 0) {
                Toast.makeText(MyApplication.getInstance(), R.string.no_teach_class, Toast.LENGTH_SHORT).show();
            } else {
                grades.clear();
                grades.addAll(response.getSchoolGrades());
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            String msg = null;
            // The server's error text is used only when every link of the chain is non-null and
            // the text is non-empty. Otherwise the generic network-error string is used, so a
            // toast always appears.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse() != null &&
                        customError.getResponse().getError() != null &&
                        !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    msg = customError.getResponse().getError().getError();
                }
            }

            if (msg == null) {
                msg = getString(R.string.internet_error);
            }
            Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart() {
            LogUtil.error(TAG, "onStart");
        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onCacheResponse(TeachersShowSchoolGradeResponse response) {
            // Unlike onResponse, an empty cached reply is ignored silently, so no toast shows for
            // it.
            if (response == null || response.getSchoolGrades() == null || response.getSchoolGrades().size() == 0) {
                return;
            }

            grades.clear();
            grades.addAll(response.getSchoolGrades());
            adapter.notifyDataSetChanged();
        }
    }



    /**
     * Row adapter over the list it is given; it declares position-based ids as stable, and the
     * checked-id lookup in onClick relies on that.
     */
    public class GradesListAdapter extends BaseAdapter {
        private Context context;
        private List<TeachersShowSchoolGradeResponse.SchoolGrade> grades;

        @Override
        public Object getItem(int i) {
            return getGrade(i);
        }
        public GradesListAdapter(List<TeachersShowSchoolGradeResponse.SchoolGrade> grades, Context context) {
            this.grades = grades;
            this.context = context;
        }

        @Override
        public int getCount() {
            return grades.size();
        }

        public TeachersShowSchoolGradeResponse.SchoolGrade getGrade(int position) {
            return grades.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Because the id is the position, ids only stay meaningful while the list order is
            // unchanged; onClick maps them back with grades.get.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view and holder are inflated only when convertView is null,
            // otherwise the holder stored in the view's tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_choose_grade, null);
                holder.title = (TextView) convertView.findViewById(R.id.ctv_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TeachersShowSchoolGradeResponse.SchoolGrade grade = getGrade(position);
            holder.title.setText(grade.getGradeName());
            // A fresh listener is set on every bind, so a recycled view returns the grade for its
            // current position rather than the one it was first built for. It returns a single
            // grade, not a list, under the same "grades" key.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.debug("坚挺到了", "坚挺到了");
                    Intent intent = new Intent();
                    // Reads the activity's grades field, which is the list this adapter was given
                    // in initAdapter.
                    intent.putExtra("grades", ChooseGradeActivity.this.grades.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView title;
        }

    }
}
