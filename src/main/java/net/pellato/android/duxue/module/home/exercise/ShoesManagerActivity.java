/*
 * Lists a student's device bindings, starting from a list passed in the "type_list" extra. On
 * every resume it replaces that list in place from the server. On leaving, it returns a "type"
 * flag telling the caller whether the first binding has a non-empty shoe value. The list object is
 * shared with the adapter, so clearing and refilling it plus notifyDataSetChanged updates the
 * view.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.StudentYunduoBind;
import net.pellato.android.duxue.entity.request.ApiYunduoShoesRequest;
import net.pellato.android.duxue.entity.response.ApiYunduoShoesResponse;
import net.pellato.android.duxue.module.home.exercise.adapter.ShoesManagerAdapter;

public class ShoesManagerActivity extends BaseActivity implements View.OnClickListener {
    
    public static final int RESULT_TYPE_DEFAULT = 1;
    
    private ListView listView;
    private ShoesManagerAdapter adapter;
    
    private TextView titleView;
    private int studentId;

    private List<StudentYunduoBind> shoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoes_manager);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(getIntent().getStringExtra("title"));

        listView = (ListView) findViewById(R.id.lv);
        shoes = new ArrayList<StudentYunduoBind>();
        // The list from the intent is shown at once, before the network load on resume replaces
        // its contents.
        shoes = (List<StudentYunduoBind>) getIntent().getSerializableExtra("type_list");
        adapter = new ShoesManagerAdapter(this, shoes);
        listView.setAdapter(adapter);

        // Without a "student_id" extra, the current class uid from Common is used.
        studentId = getIntent().getIntExtra("student_id", Common.getInstance().getCurrentClassUid());
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, including after returning from another screen.
        loadShoes();
    }
    
    public void loadShoes() {
        // Dismissed in onFinish, whatever the outcome.
        ProgressDialog.getInstance().show(this, R.string.getting_data);

        ApiYunduoShoesRequest request = new ApiYunduoShoesRequest(studentId, new ResponseAdapter<ApiYunduoShoesResponse>(){

            @Override
            public void onResponse(ApiYunduoShoesResponse response) {
                // A null response leaves the current list as it is.
                if (response == null || response.getStudentYunduoBinds() == null) return;
                shoes.clear();
                shoes.addAll(response.getStudentYunduoBinds());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });

        // Caching is off so each resume gets current bindings.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_top_bar_back:
            // Routes through onBackPressed so the "type" result is set before finishing.
            onBackPressed();
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Type 0 when the first binding has a non-empty shoe. An empty list, a null shoe or an
        // empty shoe all give 1. For example, with one binding whose shoe is "", the result is 1.
        if (!shoes.isEmpty() && shoes.get(0).getStudentShoe() != null && !shoes.get(0).getStudentShoe().isEmpty()) {
            intent.putExtra("type", 0);
        } else {
            intent.putExtra("type", 1);
        }
        // RESULT_OK is returned in both cases; the caller tells them apart by "type".
        setResult(RESULT_OK, intent);
        finish();
    }

}
