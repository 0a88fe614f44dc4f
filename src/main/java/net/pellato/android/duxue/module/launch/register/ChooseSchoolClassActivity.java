/*
 * Shows the classes of the school whose id arrives as the "school_id" extra and returns the one
 * the user taps. onCreate sets up the list and then sends a cached Volley request. A cached reply,
 * if one arrives, can fill the list first, and the network reply then replaces it; each handler
 * rebuilds the adapter over the shared classes field. Tapping a row returns that Clazz under
 * "classes" with RESULT_OK and closes the screen. The back arrow closes it without setting a
 * result.
 */
package net.pellato.android.duxue.module.launch.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ApiAppClassesRequest;
import net.pellato.android.duxue.entity.response.ApiAppClassesResponse;

public class ChooseSchoolClassActivity extends BaseActivity implements View.OnClickListener {

    private ListView classesListView;
    private View emptyView;
    private String schoolId;
    /**
     * Set by either response handler just before its adapter is built, so a row index always
     * points into the list that is on screen.
     */
    private List<ApiAppClassesResponse.Clazz> classes;

    @Override
    protected void onCreate(Bundle savedHostInstanceState) {
        super.onCreate(savedHostInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_register_choose_classes);
        initViews();
        initData();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        classesListView = (ListView) findViewById(R.id.lv_choose_classes);
        classesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        emptyView = findViewById(R.id.empty);
        // The ListView shows this view while it has no adapter or its adapter is empty, for
        // example before the first reply or when the server returns no classes.
        classesListView.setEmptyView(emptyView);
        classesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // Rows exist only once an adapter has been built on classes, so classes is set
                // here.
                intent.putExtra("classes", classes.get(i));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        // Passed to the request unchanged, so it is null if the caller left out the extra.
        schoolId = getIntent().getStringExtra("school_id");
        loadClasses();
    }

    private void loadClasses() {
        ApiAppClassesRequest apiAppClassesRequest = new ApiAppClassesRequest(schoolId, new ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCacheResponse(Object o) {
                handleCacheResponse((ApiAppClassesResponse) o);
            }

            @Override
            public void onResponse(Object o) {
                handleResponse((ApiAppClassesResponse) o);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A CustomError carries a parsed server reply, and its error text is shown when
                // present. Every other case, including a CustomError without text, falls through
                // to the generic network-error toast.
                if (volleyError instanceof CustomError) {
                    CustomError error = (CustomError) volleyError;
                    if (error != null &&
                            error.getResponse() != null &&
                            error.getResponse().getError() != null &&
                            !TextUtils.isEmpty(error.getResponse().getError().getError())) {
                        Toast.makeText(
                                MyApplication.getInstance(),
                                ((CustomError) volleyError).getResponse().getError().getError(),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(
                        MyApplication.getInstance(),
                        R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }

            public void handleCacheResponse(ApiAppClassesResponse dataObj) {
                // A missing or empty cached list is ignored, so the empty view stays until the
                // network reply arrives.
                if (dataObj == null ||
                        dataObj.getSchoolClasses() == null ||
                        dataObj.getSchoolClasses().size() == 0) {
                    return;
                }

                classes = dataObj.getSchoolClasses();
                classesListView.setAdapter(new ClassesListAdapter(
                        ChooseSchoolClassActivity.this,
                        R.layout.item_lv_choose_classes,
                        R.id.ctv_title,
                        classes));
            }

            // Unlike the cache path, an empty list from the network is accepted and leaves the
            // empty view showing. Only a missing list counts as a failure and gets the
            // get_classes_fail toast.
            public void handleResponse(ApiAppClassesResponse dataObj) {
                if (dataObj == null ||
                        dataObj.getSchoolClasses() == null) {
                    Toast.makeText(ChooseSchoolClassActivity.this, R.string.get_classes_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                classes = dataObj.getSchoolClasses();
                classesListView.setAdapter(new ClassesListAdapter(
                        ChooseSchoolClassActivity.this,
                        R.layout.item_lv_choose_classes,
                        R.id.ctv_title,
                        classes));
            }
        });
        // Caching is turned on so that a stored reply can reach onCacheResponse.
        apiAppClassesRequest.setShouldCache(true);
        VolleyUtil.addRequest(apiAppClassesRequest);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Binds each Clazz with ArrayAdapter's default text binding, which puts its toString() into
     * the ctv_title view of the item_lv_choose_classes row.
     */
    public class ClassesListAdapter extends ArrayAdapter<ApiAppClassesResponse.Clazz> {

        public ClassesListAdapter(Context context, int resource, int textViewResourceId, List<ApiAppClassesResponse.Clazz> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public long getItemId(int i) {
            // Ids are the row positions. They stay stable because each new list gets a new adapter
            // rather than being changed in place.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
