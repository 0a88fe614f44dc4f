/*
 * Lets a teacher pick one or more classes and returns them to the caller as the "classes" extra of
 * a RESULT_OK intent. The classes come either from the launching intent, together with
 * "change_class" entries to pre-check, or from a network request. That request's listener clears
 * and refills the shared classes list in place and then notifies the adapter. The adapter uses row
 * positions as item ids, so the checked ids read in onClick index straight into classes. This
 * holds because the adapter is built over that same list object.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.request.ApiTeacherClassesRequest;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;

/**
 * 选择班级页面
 */
public class ChooseClassesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Also serves as the tag passed to VolleyUtil.addRequest and as the log tag in the listener.
     */
    private static final String TAG = ChooseClassesActivity.class.getSimpleName();

    /**
     * Backing list of the adapter; the listener callbacks clear and refill this same instance
     * rather than replacing it, so the adapter keeps showing it.
     */
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> classes;
    /**
     * Classes to show as already checked, matched against classes by getId rather than by position
     * or object equality.
     */
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> changeClasses;

    private boolean canNotCancel;

    private ListView classesListView;
    private View emptyView;

    private ClassesListAdapter adapter;

    /**
     * Passed to the class request as given; nothing in this class assigns it, so requests go out
     * with 0.
     */
    private int curriculumId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choose_classes);
        Intent intent = getIntent();
        // When the caller supplies the list, no request is made; otherwise both lists start empty
        // and are filled later by the request's listener.
        if (intent != null && intent.hasExtra("classes")) {
            classes = (ArrayList<TeachersShowTeacherClassesResponse.Clazz>) intent.getSerializableExtra("classes");
            changeClasses = (ArrayList<TeachersShowTeacherClassesResponse.Clazz>) intent.getSerializableExtra("change_class");
        }
        else {
            requestClasses();
            classes = new ArrayList<>();
            changeClasses = new ArrayList<>();
        }
        canNotCancel = getIntent().getBooleanExtra("can_not_cancel", false);
        initViews();
        setupListAdapter();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        View tv = findViewById(R.id.tv_top_bar_right);
        tv.setVisibility(View.VISIBLE);
        tv.setOnClickListener(this);

        classesListView = (ListView) findViewById(R.id.lv_choose_classes);
        // Multiple-choice mode lets several rows be checked at once; onClick reads them back
        // through getCheckedItemIds.
        classesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        emptyView = findViewById(R.id.empty);
        classesListView.setEmptyView(emptyView);

    }

    /**
     * Compares every row with every pre-selected class. For example, classes with ids 5, 7 and 9
     * and changeClasses holding id 9 check only row 2.
     */
    private void setupListAdapter() {
        adapter = new ClassesListAdapter(this,
            R.layout.item_lv_choose_classes, R.id.ctv_title, classes);
        classesListView.setAdapter(adapter);
        // 预先勾选已选中的班级
        for (int i = 0; i < classes.size(); i++) {
            for (int j = 0; j < changeClasses.size(); j++) {
                if (classes.get(i).getId() == changeClasses.get(j).getId()) {
                  classesListView.setItemChecked(i, true);
                }
            }
        }
    }

    private void requestClasses() {
        // The inner listener handles the reply, writing into classes and refreshing the adapter;
        // 21 and curriculumId are passed through unchanged.
        ApiTeacherClassesRequest request = new ApiTeacherClassesRequest(21, curriculumId,
            new TeachersShowTeacherClassesResponseListener());
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            //返回
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                // At least one row must be checked; otherwise a toast asks for one and the screen
                // stays open.
                if ((classesListView.getCheckedItemCount() > 0) && (classesListView.getCheckedItemIds() != null)) {
                    ArrayList<TeachersShowTeacherClassesResponse.Clazz> selected = new ArrayList<>();
                    // 条目 id 即列表位置
                    for (long id : classesListView.getCheckedItemIds()) {
                        // Works because ClassesListAdapter.getItemId returns the position: checked
                        // rows 0 and 2 give ids 0 and 2, so selected holds classes.get(0) and
                        // classes.get(2).
                        selected.add(classes.get((int) id));
                    }
                    intent = new Intent();
                    intent.putExtra("classes", selected);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.least_choose_one, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private class TeachersShowTeacherClassesResponseListener implements ResponseListener {
        @Override
        public void onResponse(Object object) {
            onResponse((TeachersShowTeacherClassesResponse) object);
        }

        @Override
        public void onCacheResponse(Object object) {
            onCacheResponse((TeachersShowTeacherClassesResponse) object);
        }

        @Override
        public void onStart() {
            LogUtil.error(TAG, "onStart");
        }

        /**
         * Cached data replaces the list only when it holds at least one class; a null or empty
         * cache leaves the current rows untouched and shows no message.
         */
        public void onCacheResponse(TeachersShowTeacherClassesResponse response) {
            if (response != null && response.getClasses() != null && response.getClasses().size() != 0) {
                classes.clear();
            }
            else {
                return;
            }
            classes.addAll(response.getClasses());
            adapter.notifyDataSetChanged();
        }

        public void onResponse(TeachersShowTeacherClassesResponse response) {
            LogUtil.error(TAG, "onResponse");
            // An empty network result keeps the current list, which may have come from the cache
            // or the intent, and only shows the no_class_group toast.
            if (response == null || response.getClasses() == null || response.getClasses().size() == 0) {
                Toast.makeText(MyApplication.getInstance(), R.string.no_class_group, Toast.LENGTH_SHORT).show();
            } else {
                classes.clear();
                classes.addAll(response.getClasses());
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Shows the server's error text when a CustomError carries a non-empty one; every
            // other case falls back to the generic internet_error message.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError == null
                    || customError.getResponse() == null
                    || customError.getResponse().getError() == null
                    || TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(),
                    Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * ArrayAdapter whose only change is to report row positions as stable item ids.
     */
    public class ClassesListAdapter extends ArrayAdapter<TeachersShowTeacherClassesResponse.Clazz> {

        public ClassesListAdapter(Context context, int resource, int textViewResourceId,
                                  List<TeachersShowTeacherClassesResponse.Clazz> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        /**
         * Position doubles as the id, so onClick can turn a checked id back into an index into
         * classes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * ListView.getCheckedItemIds only tracks ids when the adapter reports stable ids, so
         * returning true is what lets onClick's loop see the checked rows.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
