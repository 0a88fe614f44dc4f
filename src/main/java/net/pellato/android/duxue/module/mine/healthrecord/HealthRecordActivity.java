/*
 * Shows a student's health card and health log list for the user id and class id passed in the
 * launching intent. A cached Volley request loads the record, and either listener callback hands
 * the card to showHealthCard. That method writes the card into the list header when logs exist,
 * otherwise into the empty view, and rebuilds the list adapter. The last loaded response is kept
 * and gates the add-log and edit-card actions. Those screens return an updated card or a new log
 * in onActivityResult, which patches the kept response and renders it again.
 */
package net.pellato.android.duxue.module.mine.healthrecord;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.request.ApiStudentHealthrecordRequest;
import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse;
import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse.HealthCard;
import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse.HealthCard.HealthLog;
import net.pellato.android.duxue.module.mine.healthrecord.adapter.HealthRecordListAdapter;

/**
 * 健康记录
 */
public class HealthRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the Volley request tag when the record request is queued.
     */
    private final static String TAG = HealthRecordActivity.class.getSimpleName();

    /**
     * Both ids stay 0 unless the intent carries a non-zero user_id; they are sent with the record
     * request and passed on to the add-log and card screens.
     */
    private int userId = 0;
    private int classId = 0;

    /**
     * Set when the current user's type is 1; it stops the health card from reacting to taps and
     * keeps the enter prompt hidden.
     */
    private boolean isReadOnly;//是否只读，不可点击

    private ListView listView;
    private HealthRecordListAdapter adapter;
    private View emptyView;
    private View headerView;

    /**
     * Backing list of the current adapter; showHealthCard replaces it with a copy of the card's
     * logs when there are any.
     */
    private ArrayList<HealthLog> healthLogs;

    /**
     * Holds only a response whose health card is non-null; stays null until one arrives, and the
     * click handlers do nothing while it is null.
     */
    private UsersShowStudentHealthRecordResponse healthRecordResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_health_record);

        Intent intent = getIntent();

        // class_id is read only when user_id is non-zero, so a class id without a user id is
        // ignored and both stay 0.
        if (intent.getIntExtra("user_id", 0) != 0) {
            userId = intent.getIntExtra("user_id", 0);
            classId = intent.getIntExtra("class_id", 0);
        }

        isReadOnly = Common.getInstance().getCurrentUserType() == 1;

        initViews();
        initData();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_health_record);
        emptyView = findViewById(R.id.empty);

        ImageView top_bar_back = (ImageView) findViewById(R.id.iv_top_bar_back);
        top_bar_back.setOnClickListener(this);

        ImageView top_bar_right = (ImageView) findViewById(R.id.iv_top_bar_right);

        // Adding logs is allowed when the viewed user is the current user or the caller passes
        // IS_UPDATE; otherwise both the top-bar button and the empty view's add prompt are hidden.
        if (Common.getInstance().getCurrentUserId() == userId || getIntent().getBooleanExtra("IS_UPDATE", false)) {
            top_bar_right.setOnClickListener(this);
        } else {
            top_bar_right.setVisibility(View.GONE);
            emptyView.findViewById(R.id.tv_add).setVisibility(View.GONE);
        }

        headerView = getLayoutInflater().inflate(R.layout.view_lv_header_health_record, listView, false);

        // Both copies of the card block get the listener, because showHealthCard may draw the card
        // in either of them.
        if (!isReadOnly) {
            emptyView.findViewById(R.id.ll_health_card).setOnClickListener(this);
            headerView.findViewById(R.id.ll_health_card).setOnClickListener(this);
        }

        // The header is added as not selectable, so tapping it does not count as a list item
        // click; only its card block reacts.
        listView.addHeaderView(headerView, null, false);
        // The empty view shows while the adapter holds no logs, which is why showHealthCard writes
        // the card there when the log list is empty.
        listView.setEmptyView(emptyView);
    }

    private void initData() {
        healthLogs = new ArrayList<HealthLog>();
        adapter = new HealthRecordListAdapter(this, healthLogs);
        listView.setAdapter(adapter);

        loadHealthRecord();
    }

    public void loadHealthRecord() {
        // Caching is on, so a stored copy can reach onCacheResponse and a network reply can reach
        // onResponse; both render the same way, and a later result overwrites the earlier one.
        ApiStudentHealthrecordRequest apiStudentHealthrecordRequest = new ApiStudentHealthrecordRequest(userId, classId, new UsersShowStudentHealthRecordResponseListener());
        apiStudentHealthrecordRequest.setShouldCache(true);
        VolleyUtil.addRequest(apiStudentHealthrecordRequest, TAG);
    }

    private class UsersShowStudentHealthRecordResponseListener implements ResponseListener<UsersShowStudentHealthRecordResponse> {
        @Override
        public void onStart() {

        }

        @Override
        public void onFinish() {

        }

        @Override
        public void onResponse(UsersShowStudentHealthRecordResponse response) {
            // A response without a health card is dropped, leaving any earlier response and the
            // screen as they were.
            if (response != null && response.getHealthCard() != null) {
                healthRecordResponse = response;
                HealthCard healthCard = response.getHealthCard();
                showHealthCard(healthCard);
            }
        }

        @Override
        public void onCacheResponse(UsersShowStudentHealthRecordResponse response) {
            if (response != null && response.getHealthCard() != null) {
                healthRecordResponse = response;
                HealthCard healthCard = response.getHealthCard();
                showHealthCard(healthCard);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // The server's error text is shown only when a CustomError carries a non-empty
            // message; any other failure shows the generic network error. The application context
            // is used so the toast does not depend on this activity.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Picks the header when the card has at least one log and the empty view otherwise, then fills
     * that container's fields. Name, blood type, weight and height are written only when present,
     * so an empty value leaves whatever text the view already had.
     */
    private void showHealthCard(HealthCard healthCard) {
        View view;

        if (healthCard.getHealthLogs() != null && healthCard.getHealthLogs().size() > 0) {
            view = headerView;
        } else {
            view = emptyView;
        }

        if (!TextUtils.isEmpty(healthCard.getName())) {
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(healthCard.getName());
        }

        View ll_born = view.findViewById(R.id.ll_born);

        // The birthday is in seconds; casting to long before multiplying by 1000 avoids int
        // overflow, since 1,000,000,000 × 1000 is beyond the int range.
        if (healthCard.getBirthday() != 0) {
            ll_born.setVisibility(View.VISIBLE);
            //出生日期
            Date date = new Date((long) healthCard.getBirthday() * 1000);
            TextView tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);
            tv_birthday.setText(getString(R.string.was_born) + TimeUtil.formatLocalizedDate(date));
        } else {
            ll_born.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(healthCard.getBloodType())) {
            TextView tv_blood_type = (TextView) view.findViewById(R.id.tv_blood_type);
            tv_blood_type.setText(getString(R.string.blood_type_is) + healthCard.getBloodType());
        }

        // A weight of 0 counts as unset and leaves the field untouched.
        if (healthCard.getWeight() != 0) {
            TextView tv_weight = (TextView) view.findViewById(R.id.tv_weight);
            tv_weight.setText(getString(R.string.weight_is) + healthCard.getWeight() + "kg");
        }

        if (!TextUtils.isEmpty(healthCard.getHeight())) {
            TextView tv_height = (TextView) view.findViewById(R.id.tv_height);
            // Height is a string with the unit appended, so "120" shows as the localized prefix
            // followed by "120cm".
            tv_height.setText(getString(R.string.myinfo_height_is) + healthCard.getHeight() + "cm");
        }

        View ll_health_detail = view.findViewById(R.id.ll_health_detail);
        TextView tv_enter = (TextView) view.findViewById(R.id.tv_enter);
        // Only medical condition, allergy and drug use decide whether the detail block shows; a
        // telephone number alone keeps it hidden. When read-only, the enter prompt keeps its
        // existing visibility.
        if (TextUtils.isEmpty(healthCard.getMedicalCondition()) && TextUtils.isEmpty(healthCard.getAllergy()) && TextUtils.isEmpty(healthCard.getDrugCondition())) {
            ll_health_detail.setVisibility(View.GONE);
            if (!isReadOnly) {
                tv_enter.setVisibility(View.VISIBLE);
            }
        } else {
            ll_health_detail.setVisibility(View.VISIBLE);
            tv_enter.setVisibility(View.GONE);

            TextView tv_medical_condition_title = (TextView) view.findViewById(R.id.tv_medical_condition_title);
            TextView tv_medical_condition_content = (TextView) view.findViewById(R.id.tv_medical_condition_content);
            TextView tv_allergies_title = (TextView) view.findViewById(R.id.tv_allergies_title);
            TextView tv_allergies_content = (TextView) view.findViewById(R.id.tv_allergies_content);
            TextView tv_drug_use_title = (TextView) view.findViewById(R.id.tv_drug_use_title);
            TextView tv_drug_use_content = (TextView) view.findViewById(R.id.tv_drug_use_content);
            //紧急联系电话
            TextView tv_telephone_title = (TextView) view.findViewById(R.id.tv_telephone_title);
            TextView tv_telephone_content = (TextView) view.findViewById(R.id.tv_telephone_content);

            // Each title and its content are shown or hidden together, so no heading appears
            // without text under it.
            if (!TextUtils.isEmpty(healthCard.getMedicalCondition())) {
                tv_medical_condition_title.setVisibility(View.VISIBLE);
                tv_medical_condition_content.setVisibility(View.VISIBLE);
                tv_medical_condition_content.setText(healthCard.getMedicalCondition());
            } else {
                tv_medical_condition_title.setVisibility(View.GONE);
                tv_medical_condition_content.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(healthCard.getAllergy())) {
                tv_allergies_title.setVisibility(View.VISIBLE);
                tv_allergies_content.setVisibility(View.VISIBLE);
                tv_allergies_content.setText(healthCard.getAllergy());
            } else {
                tv_allergies_title.setVisibility(View.GONE);
                tv_allergies_content.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(healthCard.getDrugCondition())) {
                tv_drug_use_title.setVisibility(View.VISIBLE);
                tv_drug_use_content.setVisibility(View.VISIBLE);
                tv_drug_use_content.setText(healthCard.getDrugCondition());
            } else {
                tv_drug_use_title.setVisibility(View.GONE);
                tv_drug_use_content.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(healthCard.getTelephone())) {
                tv_telephone_title.setVisibility(View.VISIBLE);
                tv_telephone_content.setVisibility(View.VISIBLE);
                tv_telephone_content.setText(healthCard.getTelephone());
            } else {
                tv_telephone_title.setVisibility(View.GONE);
                tv_telephone_content.setVisibility(View.GONE);
            }
        }

        // The logs are copied into a new list and a new adapter is set, so the adapter does not
        // share the response's list. With no logs, the existing adapter is kept.
        if (healthCard.getHealthLogs() != null && healthCard.getHealthLogs().size() > 0) {
            healthLogs = new ArrayList<>(healthCard.getHealthLogs());
            adapter = new HealthRecordListAdapter(this, healthLogs);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.iv_top_bar_right:
                // Ignored until a record with a card has loaded, so the add-log screen is never
                // opened before the record exists.
                if (healthRecordResponse != null && healthRecordResponse.getHealthCard() != null) {
                    intent = new Intent(this, AddHealthLogActivity.class);
                    // The viewed user's id is passed under the key student_id.
                    intent.putExtra("student_id", userId);
                    intent.putExtra("class_id", classId);
                    // REQUEST_CODE_5 is matched in onActivityResult to prepend the returned log.
                    startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_5);
                }
                break;
            case R.id.ll_health_card:
                if (healthRecordResponse != null && healthRecordResponse.getHealthCard() != null) {
                    intent = new Intent(this, HealthCardActivity.class);
                    // The card goes as a serializable extra, and the edited card comes back under
                    // the same key for REQUEST_CODE_4.
                    intent.putExtra("health_card", healthRecordResponse.getHealthCard());
                    intent.putExtra("user_id", userId);
                    startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_4);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that were cancelled or carry no data are ignored for both request codes.
        if (RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case Constant.REQUEST_CODE.REQUEST_CODE_4:
                    if (data.hasExtra("health_card")) {
                        // The edited card replaces the one in the kept response, so later clicks
                        // open the new version, and it is rendered again.
                        HealthCard healthCard = (HealthCard) data.getSerializableExtra("health_card");
                        if (healthCard != null) {
                            if (healthRecordResponse != null) {
                                healthRecordResponse.setHealthCard(healthCard);
                            }
                            showHealthCard(healthCard);
                        }
                    }
                    break;
                case Constant.REQUEST_CODE.REQUEST_CODE_5:
                    if (data.hasExtra("health_log")) {
                        HealthLog healthLog = (HealthLog) data.getSerializableExtra("health_log");
                        // A returned log is dropped if no record has loaded, since there is no
                        // card to attach it to.
                        if (healthLog != null && healthRecordResponse != null) {
                            ArrayList<HealthLog> logList;
                            if (healthRecordResponse.getHealthCard().getHealthLogs() == null) {
                                logList = new ArrayList<HealthLog>();
                            } else {
                                logList = new ArrayList<HealthLog>(healthRecordResponse.getHealthCard().getHealthLogs());
                            }
                            // The log is put at index 0 of a fresh list, so the newest entry comes
                            // first and the previous list object is left unchanged. Because the
                            // card now has logs, showHealthCard switches to the header and
                            // rebuilds the adapter.
                            logList.add(0, healthLog);
                            healthRecordResponse.getHealthCard().setHealthLogs(logList);
                            showHealthCard(healthRecordResponse.getHealthCard());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        if (Constant.REQUEST_CODE.REQUEST_CODE_4 == requestCode && RESULT_OK == resultCode && data != null && data.hasExtra("health_card")) {
            HealthCard healthCard = (HealthCard) data.getSerializableExtra("health_card");
            if (healthCard != null) {
                if (healthRecordResponse != null) {
                    healthRecordResponse.setHealthCard(healthCard);
                }
                showHealthCard(healthCard);
            }
        }
    }
}
