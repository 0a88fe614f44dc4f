/*
 * Lists the pick-up people registered for one student, fetched from the server, and lets the user
 * mark one for today, set one as default, delete one, or open CreatePickUpActivity to add or edit
 * one. onCreate builds the views and then calls loadTransfers, whose callbacks fill the shared
 * transfers list that the adapter renders. The adapter reports each row action back through the
 * OnOperateListener methods with a list position. Each of those sends a request whose success
 * handler changes transfers in place and then calls notifyDataSetChanged. onActivityResult merges
 * items returned from the create/edit screen, and onResume recounts unread sign-in notifications
 * from the local ORMLite database for the record badge.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;
import net.pellato.android.duxue.entity.request.ClassesAddSchoolStudentTransferTodayRequest;
import net.pellato.android.duxue.entity.request.ClassesDeleteSchoolStudentTransferRequest;
import net.pellato.android.duxue.entity.request.ClassesShowSchoolStudentTransferRequest;
import net.pellato.android.duxue.entity.request.ClassesUpdateSchoolStudentTransferDefaultRequest;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolStudentTransferListResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.home.pickup.adapter.PickUpOfStudentAdapter;

public class PickUpOfStudentActivity extends BaseActivity implements View.OnClickListener, PickUpOfStudentAdapter.OnOperateListener {

    /**
     * 新建发卡请求key
     */
    private static final int REQUEST_ADD = 1;
    /**
     * 编辑请求key
     */
    private static final int REQUEST_EDIT = 2;
    /**
     * 学生卡片列表
     */
    private ListView schoolListView;
    /**
     * 新增按钮
     */
    private TextView submitButton;
    /**
     * Created once in initViews and handed to the adapter; every later update clears, adds to, or
     * edits this same list and then calls notifyDataSetChanged, rather than assigning a new list.
     */
    private List<SchoolStudentTransfers> transfers;
    private PickUpOfStudentAdapter adapter;
    /**
     * 学生id
     */
    private int studentId;
    /**
     * 当前选择的item 的位置
     */
    private int selectedPosition = -1;
    /**
     * 学生姓名
     */
    private String studentName;
    /**
     * 学生头像
     */
    private ImageView avatarView;
    /**
     * 未读记录数提示
     */
    private TextView takeRecordCountView;
    /**
     * 未读记录数
     */
    private int unreadSignInCount = 0;
    /**
     * 姓名　我的卡片
     */
    private TextView nameView;
    private TextView myListTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up_student);
        // initViews must run first because it sets studentId and creates the adapter that the
        // loadTransfers callbacks read and notify.
        initViews();
        // This dialog is closed by the onFinish callback of the request started in loadTransfers.
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        loadTransfers();
    }

    /**
     * Finds and wires the views, resolves which student to show, and binds the adapter to the
     * empty transfers list before any data arrives.
     */
    private void initViews() {
        avatarView = (ImageView) findViewById(R.id.iv_header);//头像
        myListTitle = (TextView) findViewById(R.id.tv_my_list);//我的卡片
        // When the current class has IsUseSignIn equal to 0, both the title row and the list title
        // are hidden; any other value shows them.
        if (Common.getInstance().getCurrentClass().getIsUseSignIn() == 0) {
            myListTitle.setVisibility(View.GONE);
            findViewById(R.id.ll_title).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_title).setVisibility(View.VISIBLE);
            myListTitle.setVisibility(View.VISIBLE);
        }
        // A student_id extra from the caller takes precedence; without it, the id comes from
        // Common's getCurrentClassUid().
        if (getIntent().hasExtra("student_id")) {
            studentId = getIntent().getIntExtra("student_id", 0);
        } else {
            studentId = Common.getInstance().getCurrentClassUid();
        }
        nameView = (TextView) findViewById(R.id.tv_name);//学生姓名

        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);

        // setMargins and setDividerHeight take pixels, so the list sits 32 px below its top and
        // rows are 32 px apart, with dividers in light_gray_3, the same colour later given to the
        // ll_all parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 32, 0, 0);
        schoolListView = (ListView) findViewById(R.id.lv_choose_school);
        schoolListView.setLayoutParams(params);
        schoolListView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_gray_3)));
        schoolListView.setDividerHeight(32);
        findViewById(R.id.ll_all).setBackgroundColor(getResources().getColor(R.color.light_gray_3));//设置父窗口的颜色
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_take_record).setOnClickListener(this);
        findViewById(R.id.tv_card_manage).setOnClickListener(this);
        transfers = new ArrayList<>();
        adapter = new PickUpOfStudentAdapter(this, transfers);
        schoolListView.setAdapter(adapter);
        schoolListView.setSelector(R.color.transparent);//去掉列表项的选中背景
        schoolListView.setEmptyView(findViewById(R.id.empty));
        // Row actions in the adapter call back into onMakeToPickUp, onEdit, delete and
        // onSetDefault on this activity.
        adapter.setListener(this);
        takeRecordCountView = (TextView) findViewById(R.id.tv_take_record_count);
        // Kept hidden until loadUnreadSignInCount decides from the database count whether to show
        // it.
        takeRecordCountView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // The count is recomputed on every resume, so changes made while another screen such as
        // CardRecordActivity was in front show up on return.
        super.onResume();
        loadUnreadSignInCount();
    }

    /**
     * 加载未读消息数量
     */
    private void loadUnreadSignInCount() {
        Dao<Notification, ?> dao = DatabaseHelper.getInstance().getDao(Notification.class);
        try {
            QueryBuilder<Notification, ?> builder = dao.queryBuilder();
            // Every where.eq/or/in call pushes a clause onto the same Where, and and() then
            // combines them. This gives four conditions: current user, class_id (getCurrentClassId()
            // or 0), unread, and type "signin".
            Where where = builder.where();
            where.and(
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.or(
                            where.eq("class_id", NormalUtil.getCurrentClassId()),
                            where.eq("class_id", 0)
                    ),
                    where.eq("read_status", false),
                    where.in("type", "signin")
            );
            // All matching rows are loaded only to take their number; the list itself is not kept.
            List<Notification> results = builder.query();
            unreadSignInCount = results.size();
        } catch (SQLException e) {
        }
        // If the query threw SQLException, unreadSignInCount keeps its previous value (0 on first
        // run), so the badge shows the last known count. With 3 matches the badge shows "3"; with
        // 0 it is hidden.
        if (unreadSignInCount == 0) {
            takeRecordCountView.setVisibility(View.GONE);
        } else {
            takeRecordCountView.setVisibility(View.VISIBLE);
            takeRecordCountView.setText(String.valueOf(unreadSignInCount));
        }
    }

    /**
     * 从服务器获取学生接送人列表
     */
    private void loadTransfers() {
        // The request is keyed by studentId and gets two result paths: onCacheResponse for a
        // cached copy and onResponse for the network reply. Both rebuild the same list and header
        // views.
        ClassesShowSchoolStudentTransferRequest request = new ClassesShowSchoolStudentTransferRequest(studentId, new ResponseAdapter() {
            @Override
            public void onResponse(Object data) {
                handleResponse((ClassesShowSchoolStudentTransferListResponse) data);

            }

            @Override
            public void onCacheResponse(Object data) {
                handleCacheResponse((ClassesShowSchoolStudentTransferListResponse) data);
            }

            // The cached path changes the screen only when the cached payload carries a list.
            // Otherwise it leaves the current list alone and shows no message.
            public void handleCacheResponse(ClassesShowSchoolStudentTransferListResponse response) {
                if (response != null && response.getSchoolStudentTransfers() != null) {
                    transfers.clear();
                    //设置头像
                    ImageUtil.loadImage(PickUpOfStudentActivity.this, avatarView, response.getBabyAvatar().getSmall(), R.drawable.df_avatar);
                    studentName = response.getBabyName();
                    nameView.setText(response.getBabyName());
                    String is = "";
                    if (getString(R.string.language).equals("en")) {
                        is = " ";//英文在is后面加空格
                    }
                    // The title is the student name, then the R.string.is text, an optional space,
                    // and the pick_names text. Only when the language resource equals "en" is the
                    // space added.
                    myListTitle.setText(response.getBabyName() + getString(R.string.is) + is + getString(R.string.pick_names));
                    transfers.addAll(response.getSchoolStudentTransfers());
                    adapter.notifyDataSetChanged();
                }
            }

            // Unlike the cached path, this clears the list first, so a reply with no list empties
            // the screen and shows the no-student-name toast.
            public void handleResponse(ClassesShowSchoolStudentTransferListResponse response) {
                transfers.clear();
                if (response != null && response.getSchoolStudentTransfers() != null) {
                    //设置头像
                    ImageUtil.loadImage(PickUpOfStudentActivity.this, avatarView, response.getBabyAvatar().getSmall(), R.drawable.df_avatar);
                    nameView.setText(response.getBabyName());
                    studentName = response.getBabyName();
                    String is = "";
                    if (getString(R.string.language).equals("en")) {
                        is = " ";//英文在is后面加空格
                    }
                    myListTitle.setText(response.getBabyName() + getString(R.string.is) + is + getString(R.string.pick_names));
                    transfers.addAll(response.getSchoolStudentTransfers());
                } else {
                    showToastResource(R.string.student_no_student_name);
                }
                // Called outside the if so that the cleared list is also redrawn when the reply
                // had no data.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        // Caching is enabled only for this read request; the three write requests below all set it
        // to false.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onMakeToPickUp(int position) {
        // The item is captured now, and the success handler matches it by id, so it finds the
        // right entry even if positions have shifted before the reply arrives.
        final SchoolStudentTransfers selectTransfers = transfers.get(position);
        ClassesAddSchoolStudentTransferTodayRequest request = new ClassesAddSchoolStudentTransferTodayRequest(studentId, transfers.get(position).getId(), Common.getInstance().getCurrentClassId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(PickUpOfStudentActivity.this, R.string.wait_for_submit, false);
            }

            @Override
            public void onResponse(ResultResponse data) {
                // A null reply shows no toast at all; only a reply with a false status shows
                // update_fail.
                if (data != null) {
                    if (data.isStatus()) {
                        showToastResource(R.string.update_success);
                        //更新数据
                        for (SchoolStudentTransfers schoolStudentTransfers : transfers) {
                            if (schoolStudentTransfers.getId() == selectTransfers.getId()) {
                                schoolStudentTransfers.setIsToday(1);
                            } else {
                                schoolStudentTransfers.setIsToday(0);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showToastResource(R.string.update_fail);
                    }
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onEdit(int position) {
        selectedPosition = position;
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", transfers.get(position));
        bundle.putInt("student_id", studentId);
        startActivityForResultWithExtras(CreatePickUpActivity.class, bundle, REQUEST_EDIT);
    }

    @Override
    public void delete(final int position) {
        new AlertDialog.Builder(this).setTitle(R.string.are_you_want_delete)
                .setPositiveButton(R.string.delete_collection, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final SchoolStudentTransfers selectTransfers = transfers.get(position);
                        ClassesDeleteSchoolStudentTransferRequest request = new ClassesDeleteSchoolStudentTransferRequest(selectTransfers.getId(), new ResponseAdapter<ResultResponse>() {
                            @Override
                            public void onStart() {
                                ProgressDialog.getInstance().show(PickUpOfStudentActivity.this, R.string.wait_for_submit, false);
                            }

                            @Override
                            public void onResponse(ResultResponse data) {
                                if (data != null) {
                                    if (data.isStatus()) {
                                        showToastResource(R.string.delete_success);
                                        transfers.remove(position);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        showToastResource(R.string.delete_failed);
                                    }
                                }
                            }

                            @Override
                            public void onFinish() {
                                ProgressDialog.getInstance().dismiss();
                            }
                        });
                        request.setShouldCache(false);
                        VolleyUtil.addRequest(request);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Left empty: the AlertDialog closes itself when a button is pressed, so cancelling
            // only dismisses it.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    @Override
    public void onSetDefault(final int position) {
        final SchoolStudentTransfers selectTransfers = transfers.get(position);
        ClassesUpdateSchoolStudentTransferDefaultRequest request = new ClassesUpdateSchoolStudentTransferDefaultRequest(selectTransfers.getId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(PickUpOfStudentActivity.this, R.string.wait_for_submit, false);
            }

            @Override
            public void onResponse(ResultResponse data) {
                if (data != null) {
                    if (data.isStatus()) {
                        // Matches by position, whereas onMakeToPickUp matches by id.
                        for (int i = 0; i < transfers.size(); i++) {
                            SchoolStudentTransfers entity = transfers.get(i);
                            if (i == position) {
                                entity.setIsDefault(1);
                            } else {
                                entity.setIsDefault(0);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        showToastText(getString(R.string.already_set) + " " + selectTransfers.getTransferName() + " " + getString(R.string.set_to_default));
                    } else {
                        showToastResource(R.string.set_to_default_fail);
                    }
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_take_record:
                /**
                 *刷卡记录
                 */
                Bundle recordBundle = new Bundle();
                recordBundle.putInt("student_id", studentId);
                startActivityWithExtras(CardRecordActivity.class, recordBundle);
                break;
            case R.id.tv_card_manage:
                /**
                 * 卡片管理
                 */
                Bundle cardBundle = new Bundle();
                cardBundle.putInt("student_id", studentId);
                // studentName stays null until a loadTransfers response has set it, so an early
                // tap passes a null name.
                cardBundle.putString("student_name", studentName);
                startActivityWithExtras(CardManagerActivity.class, cardBundle);
                break;
            case R.id.tv_submit:
                /**
                 * 新建按钮
                 */
                Bundle bundle = new Bundle();
                bundle.putInt("student_id", studentId);
                // The result comes back through onActivityResult with REQUEST_ADD, which adds the
                // returned item to the top of the list.
                startActivityForResultWithExtras(CreatePickUpActivity.class, bundle, REQUEST_ADD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            SchoolStudentTransfers item = (SchoolStudentTransfers) data.getSerializableExtra("info");
            // If the returned item is the default, isDefault is cleared on every existing entry
            // first. For example, after editing row 2 to be the default, the old default in row 0
            // becomes 0 and row 2 is replaced by an item whose value is 1.
            if (item.getIsDefault() == 1) {
                for (SchoolStudentTransfers ent : transfers) {
                    ent.setIsDefault(0);
                }
            }

            if (requestCode == REQUEST_EDIT) {
                // A value of -1 means onEdit has never set a position, so there is no row to
                // replace.
                if (selectedPosition != -1) {
                    transfers.set(selectedPosition, item);
                    adapter.notifyDataSetChanged();
                }
            } else if (requestCode == REQUEST_ADD) {
                // New items go to index 0, so the latest addition appears first.
                transfers.add(0, item);
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
