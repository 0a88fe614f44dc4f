/*
 * Shows one student of a class, with avatar, name, gender and birthday, plus a list of the
 * student's parents and footer links to the growth and health file screens. Data comes from a
 * cacheable request, and its cached and network replies both go through the same handler. When
 * opened with TYPE_EDITABLE, the name can be changed inline and a parent can be removed after
 * confirmation. Both use the same update/delete request type, built with either a new name or a
 * contact id. The parents list is shared with the adapter and changed in place.
 */
package net.pellato.android.duxue.module.contacts;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.OnDeleteAdapter;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.ApiClassesStudentRequest;
import net.pellato.android.duxue.entity.request.ApiClassesStudentUpdateDeleteRequest;
import net.pellato.android.duxue.entity.response.ApiClassesStudentResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.contacts.adapter.StudentMessageAdapter;
import net.pellato.android.duxue.module.mine.growthfile.GrowthFileActivity;
import net.pellato.android.duxue.module.mine.healthrecord.HealthRecordActivity;

/**
 * 学生信息界面
 */
public class StudentMessageActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = StudentMessageActivity.class.getSimpleName();

    /** 可修改界面 */
    public static final int TYPE_EDITABLE = 1;

    /** 显示界面 */
    public static final int TYPE_VIEW = 2;

    /**
     * Typed as TextView although it is the et_name field; it is swapped by visibility with
     * nameView when editing starts and when a rename succeeds.
     */
    private TextView nameEdit; // 用于修改学生姓名的输入框
    private TextView nameView; // 学生姓名
    private View editIcon; // 修改学生姓名的图标
    private ListView listView;
    private ImageView avatarView; // 学生头像
    private TextView genderView; // 学生性别
    private TextView birthdayView; // 学生生日

    private StudentMessageAdapter adapter;
    /**
     * From the "student_id" extra, defaulting to 0. It is used in every request and passed to the
     * growth file screen, and to the health record screen as "user_id".
     */
    private int studentId; // 这个学生的ID
    /**
     * From the "type" extra. It controls the edit icon and is passed on to the adapter and to the
     * detail page.
     */
    private int userType;

    /** 学生的家长列表 */
    private List<Contact> parents = new ArrayList<>();

    /**
     * Null until a reply with a student arrives; a rename on Done is ignored while it is null.
     */
    private ApiClassesStudentResponse.Student student; // 学生信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_message);

        initViews();
    }

    /** 初始化视图 */
    private void initViews() {
        // A missing "type" extra yields TYPE_VIEW, so the screen is read-only by default.
        userType = getIntent().getIntExtra("type", TYPE_VIEW);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        studentId = getIntent().getIntExtra("student_id", 0);

        nameView = (TextView) findViewById(R.id.tv_name);
        nameEdit = (TextView) findViewById(R.id.et_name);
        editIcon = findViewById(R.id.iv_right);
        listView = (ListView) findViewById(R.id.lv);
        avatarView = (ImageView) findViewById(R.id.iv_header);

        adapter = new StudentMessageAdapter(this, parents, userType, getIntent().getBooleanExtra("is_my_baby", false));
        adapter.setOnDeleteListener(new OnDeleteAdapter() {
            @Override
            public void onDeleteClick(int position) {
                // The adapter's delete state is reset before the confirm dialog opens.
                adapter.resetDeleteState();

                showDeleteConfirm(position);
            }

            @Override
            public void onItemClick(int position) {
                // 跳转到人员详情界面进行显示
                Bundle bundle = new Bundle();
                bundle.putInt("class_id", getIntent().getIntExtra("class_id", 0));
                bundle.putSerializable("contact", adapter.getContact(position));
                bundle.putInt("user_type", userType);
                startActivityWithExtras(ChatPersonDetailInfoActivity.class, bundle);
            }
        });
        listView.setAdapter(adapter);

        // The gender and birthday views and both file links live in this footer, not in the main
        // layout.
        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_student_message, null);

        genderView = (TextView) footerView.findViewById(R.id.tv_status);
        birthdayView = (TextView) footerView.findViewById(R.id.tv_birthday);
        footerView.findViewById(R.id.ll_grow_file).setOnClickListener(this);
        footerView.findViewById(R.id.ll_health_file).setOnClickListener(this);

        listView.addFooterView(footerView);

        if (userType == TYPE_EDITABLE) {
            editIcon.setVisibility(View.VISIBLE);
            editIcon.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            editIcon.setVisibility(View.INVISIBLE);
        }

        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits. Returning false leaves the event unconsumed, so
                // the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // An empty name is not submitted; any other text, including spaces only, is
                    // sent.
                    if (student != null && !nameEdit.getText().toString().equals("")) {
                        updateStudentName();
                    }
                }
                return false;
            }
        });

        loadStudent();
    }

    /** 显示是否删除对话框 */
    private void showDeleteConfirm(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.are_you_want_delete);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position is captured when the dialog opens and used again after the server
                // replies.
                delete(position);
            }
        });
        builder.create().show();
    }

    /** 调用删除接口 */
    private void delete(final int position) {
        // 进行删除
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit, false);
        // This overload takes the parent's contact id and performs a delete; updateStudentName
        // uses the overload that takes a name string.
        VolleyUtil.addRequest(new ApiClassesStudentUpdateDeleteRequest(getIntent().getIntExtra("class_id", 0), studentId,
                adapter.getContact(position).getId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    showToastResource(R.string.update_success);
                    // Removes by the captured index, then refreshes the adapter.
                    parents.remove(position);
                    adapter.notifyDataSetChanged();

                    // Calls the static refresh() of ClassContactsActivity after a parent is
                    // removed.
                    ClassContactsActivity.refresh();
                } else {
                    showToastResource(R.string.update_fail);
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    /** 更新学生的姓名 */
    private void updateStudentName() {
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit, false);
        VolleyUtil.addRequest(new ApiClassesStudentUpdateDeleteRequest(getIntent().getIntExtra("class_id", 0), studentId,
                nameEdit.getText().toString(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onResponse(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    showToastResource(R.string.update_success);
                    // On success the name is shown and the editor hidden. On failure the editor
                    // stays open with the typed text so it can be submitted again.
                    nameView.setText(nameEdit.getText().toString());
                    nameView.setVisibility(View.VISIBLE);
                    nameEdit.setVisibility(View.GONE);
                    editIcon.setVisibility(View.VISIBLE);
                } else {
                    showToastResource(R.string.update_fail);
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    /** 获取学生信息 */
    private void loadStudent() {
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        ApiClassesStudentRequest request = new ApiClassesStudentRequest(getIntent().getIntExtra("class_id", 0),
                studentId, new ResponseAdapter<ApiClassesStudentResponse>() {

            @Override
            public void onResponse(ApiClassesStudentResponse response) {
                // Network replies reuse the cache handler, so a cached reply fills the screen
                // first and a later network reply overwrites it.
                onCacheResponse(response);
            }

            @Override
            public void onCacheResponse(ApiClassesStudentResponse response) {
                // The list is cleared before the null check, so a reply without a student empties
                // the parents but leaves the header and footer fields unchanged.
                parents.clear();
				if (response != null && response.getStudent() != null) {
                    student = response.getStudent();
                    parents.addAll(student.getParents());

                    ImageUtil.loadImage(StudentMessageActivity.this, avatarView, student.getAvatar().getSmall(), R.drawable.df_avatar);
                    nameView.setText(student.getStudentName());
                    String gender = getString(R.string.info_male);
                    // Only "F" shows female; any other value, including null, shows male.
                    if ("F".equals(student.getGender())) {
                        gender = getString(R.string.info_female);
                    }

                    genderView.setText(gender);

                    // A birthdate of 0 hides the field. Otherwise the value is seconds and is
                    // multiplied by 1000 for milliseconds, e.g. 86400 becomes 86400000.
                    if (student.getBirthdate() == 0) {
                        birthdayView.setVisibility(View.GONE);
                    } else {
                        birthdayView.setVisibility(View.VISIBLE);
                        birthdayView.setText(TimeUtil.formatDateOnly(student.getBirthdate() * 1000l));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        // Enables Volley caching so that onCacheResponse can deliver stored data.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.iv_right:
                // The icon only gets this listener in editable mode; the check repeats that rule.
                if (userType == TYPE_EDITABLE) {
                    // 显示数据，切换界面，进行编辑
                    nameView.setVisibility(View.GONE);
                    nameEdit.setText(nameView.getText().toString());
                    nameEdit.setVisibility(View.VISIBLE);
                    editIcon.setVisibility(View.INVISIBLE);
                    nameEdit.requestFocus();
                    nameEdit.setFocusableInTouchMode(true);
                    openSoftInputWindow(nameEdit);
                }
                break;
            // The braces give this case's bundle its own scope, so the next case can declare
            // another variable named bundle.
            case R.id.ll_grow_file: {
                // 跳转到学生成长档案界面
                Bundle bundle = new Bundle();
                bundle.putInt("student_id", studentId);
                bundle.putInt("class_id", getIntent().getIntExtra("class_id", 0));
                startActivityWithExtras(GrowthFileActivity.class, bundle);
                break;
            }
            case R.id.ll_health_file:
                // 进行健康档案界面的跳转
                Bundle bundle = new Bundle();
                bundle.putInt("class_id", getIntent().getIntExtra("class_id", 0));
                // The student id is sent under the key "user_id" here, not "student_id".
                bundle.putInt("user_id", studentId);
                startActivityWithExtras(HealthRecordActivity.class, bundle);
                break;
        }
    }
}
