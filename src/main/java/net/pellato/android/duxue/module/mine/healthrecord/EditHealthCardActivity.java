/*
 * Shows a student's health card as an editable list and saves the changes to the server. initData
 * turns the "health_card" extra into eight title/content rows and keeps a copy of each row's
 * content in originalItems. It then binds the rows to EditHealthCardListAdapter, and tapping the
 * blood-type row opens a picker dialog. save compares the rows with that copy and writes non-empty
 * values back into healthCard by matching row titles against string resources. It checks the
 * height before sendUpdateRequest posts the card. On success the edited card returns to the caller
 * with RESULT_OK.
 */
package net.pellato.android.duxue.module.mine.healthrecord;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ApiStudentHealthcardRequest;
import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse;
import net.pellato.android.duxue.entity.response.UsersUpdateStudentHealthCardResponse;
import net.pellato.android.duxue.module.mine.healthrecord.adapter.EditHealthCardListAdapter;
import net.pellato.android.duxue.module.mine.healthrecord.entity.HealthCardItem;

public class EditHealthCardActivity extends BaseActivity
        implements View.OnClickListener {
    private static final String TAG = EditHealthCardActivity.class.getSimpleName();

    /**
     * Choices in the blood-type picker; the chosen string is stored unchanged as the row content
     * and later sent as the blood type.
     */
    private static final String[] BLOOD_TYPES = {"A+","A-","B+","B-","AB+","AB-","O+","O-"};

    private ListView listView;
    /**
     * The "nothing entered" text. save treats a row whose content equals it like an empty row and
     * skips it.
     */
    public String emptyHint;

    // 健康卡对象
    private UsersShowStudentHealthRecordResponse.HealthCard healthCard;

    /**
     * Rows shown and edited through the adapter, in a fixed order that originalItems mirrors index
     * by index.
     */
    private ArrayList<HealthCardItem> items;
    /**
     * Holds only content copies, with no titles, and is used solely for the no-change check in
     * save.
     */
    private ArrayList<HealthCardItem> originalItems;
    private EditHealthCardListAdapter adapter;
    private int userId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded before initData so the hint is ready before any row can be edited or saved.
        emptyHint = getString(R.string.have_no_input);

        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_health_card_edit);

        initViews();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_top_bar_back);
        ivBack.setOnClickListener(this);

        TextView tvSave = (TextView) findViewById(R.id.tv_top_bar_right);
        tvSave.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_health_card);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // Without a card, items, originalItems and the adapter stay unset, so the list is empty
        // and save returns at once.
        if (intent == null || !intent.hasExtra("health_card"))
            return;

        healthCard = (UsersShowStudentHealthRecordResponse.HealthCard) intent.getSerializableExtra("health_card");
        if (healthCard == null)
            return;

        items = new ArrayList<>();

        // The first row's title is the student's name and its content the birthday. save matches
        // no title to this row, so it is never written back.
        HealthCardItem name = new HealthCardItem();
        name.setTitle(healthCard.getName());

        if (healthCard.getBirthday() != 0) {
            // The birthday is in seconds. Multiplying by 1000L gives a long product, so 1500000000
            // becomes 1500000000000 ms instead of overflowing int.
            name.setContent(TimeUtil.formatDate(new Date(healthCard.getBirthday() * 1000L)));
        } else {
            name.setContent("");
        }
        items.add(name);

        HealthCardItem bloodType = new HealthCardItem();
        bloodType.setTitle(getString(R.string.myinfo_blood_type));
        bloodType.setContent(TextUtils.isEmpty(healthCard.getBloodType()) ? "" : healthCard.getBloodType());
        items.add(bloodType);

        HealthCardItem stature = new HealthCardItem();
        stature.setTitle(getString(R.string.myinfo_height));
        stature.setContent(TextUtils.isEmpty(healthCard.getHeight())? "" : healthCard.getHeight());
        items.add(stature);

        HealthCardItem weight = new HealthCardItem();
        weight.setTitle(getString(R.string.weight));
        // A weight of 0 shows as an empty row, which save skips, so the card's weight stays 0
        // unless the user enters one.
        weight.setContent(healthCard.getWeight() == 0 ? "" : String.valueOf(healthCard.getWeight()));
        items.add(weight);

        HealthCardItem healthCondition = new HealthCardItem();
        healthCondition.setTitle(getString(R.string.medical_service_condition));
        healthCondition.setContent(TextUtils.isEmpty(healthCard.getMedicalCondition()) ? "" : healthCard.getMedicalCondition());
        items.add(healthCondition);

        HealthCardItem anaphylaxis = new HealthCardItem();
        anaphylaxis.setTitle(getString(R.string.anaphylaxis));
        anaphylaxis.setContent(TextUtils.isEmpty(healthCard.getAllergy()) ? "" : healthCard.getAllergy());
        items.add(anaphylaxis);

        HealthCardItem medicationUse = new HealthCardItem();
        medicationUse.setTitle(getString(R.string.medication_use));
        medicationUse.setContent(TextUtils.isEmpty(healthCard.getDrugCondition()) ? "" : healthCard.getDrugCondition());
        items.add(medicationUse);

        HealthCardItem emergencyCall = new HealthCardItem();
        emergencyCall.setTitle(getString(R.string.emergency_call));
        emergencyCall.setContent(TextUtils.isEmpty(healthCard.getTelephone()) ? "" : healthCard.getTelephone());
        items.add(emergencyCall);

        // Builds a same-size list and fills each slot with a new item that copies only the
        // content. Later edits to items then leave these values untouched.
        originalItems = new ArrayList<>(Arrays.asList(new HealthCardItem[items.size()]));
        for (int i = 0; i < items.size(); i ++) {
            originalItems.set(i, new HealthCardItem());
            originalItems.get(i).setContent(items.get(i).getContent());
        }

        // Only a non-zero user_id extra is used; otherwise userId stays 0 in the update request.
        if (intent.getIntExtra("user_id", 0) != 0)
            userId = intent.getIntExtra("user_id", 0);

        adapter = new EditHealthCardListAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is recognised by its title text, not by its position, so only the
                // blood-type row opens the picker.
                if (items.get(position).getTitle().equals(getString(R.string.myinfo_blood_type)))
                    showBloodTypePicker(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                this.finish();
                break;
            case R.id.tv_top_bar_right:
                save();
                break;
            default:

                break;
        }
    }

    /**
     * position is the row in items to update; choiceIndex is the chosen index in BLOOD_TYPES.
     */
    public void showBloodTypePicker(final int position) {
        // Lists BLOOD_TYPES in a dialog. Picking one writes it into the given row, refreshes the
        // adapter and closes the dialog. healthCard itself changes only later, in save.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_list_picker, null);
        ListView choiceList = (ListView) view.findViewById(R.id.lv_choices);

        ArrayAdapter<String> bloodTypeAdapter = new ArrayAdapter<>(this,
                R.layout.item_lv_choose_school, R.id.tv_school, BLOOD_TYPES);
        choiceList.setAdapter(bloodTypeAdapter);
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int choiceIndex, long id) {
                String content = BLOOD_TYPES[choiceIndex];
                items.get(position).setContent(content);
                adapter.notifyDataSetChanged();
                dialog.cancel();
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    public void save() {
        if (originalItems == null || items == null)
            return;
        // checker if nothing changed.
        boolean isNoChange = true;
        for (int i = 0; i < originalItems.size(); i ++) {
            // Compares content ignoring case and stops at the first difference. Changing "a+" to
            // "A+" alone therefore counts as no change. initData gives every row non-null content.
            if (!originalItems.get(i).getContent().equalsIgnoreCase(items.get(i).getContent())) {
                isNoChange = false;
                break;
            }
        }
        if (isNoChange) {
            Toast.makeText(this, R.string.you_do_not_change_anything, Toast.LENGTH_SHORT).show();
            return;
        }
        for (HealthCardItem item : items) {
            // Empty and hint rows are skipped, so clearing a field leaves the card's previous
            // value in place and sends it again.
            if (TextUtils.isEmpty(item.getContent()) || item.getContent().equals(emptyHint)) {
                continue;
            }

            if (item.getTitle().equals(getString(R.string.myinfo_blood_type))) {
                healthCard.setBloodType(item.getContent());
            } else if (item.getTitle().equals(getString(R.string.myinfo_height))) {
                // Height must be a whole number from 20 to 250 inclusive; "15" shows the hint and
                // no request is sent. Values from rows handled before this one are already copied
                // into healthCard when it returns.
                if (Integer.parseInt(item.getContent()) < 20 || Integer.parseInt(item.getContent()) > 250) {
                    Toast.makeText(this, R.string.please_check_height, Toast.LENGTH_SHORT).show();
                    return;
                }
                healthCard.setHeight(item.getContent());
            } else if (item.getTitle().equals(getString(R.string.medical_service_condition))) {
                healthCard.setMedicalCondition(item.getContent());
            } else if (item.getTitle().equals(getString(R.string.anaphylaxis))) {
                healthCard.setAllergy(item.getContent());
            } else if (item.getTitle().equals(getString(R.string.medication_use))) {
                healthCard.setDrugCondition(item.getContent());
            } else if (item.getTitle().equals(getString(R.string.emergency_call))) {
                healthCard.setTelephone(item.getContent());
            } else if (item.getTitle().equals(getString(R.string.weight))) {
                if (item.getContent() != null && !"".equals(item.getContent())) {
                    // The parsed Integer is set as the card's whole-number weight; "42" becomes
                    // 42.
                    healthCard.setWeight(Integer.valueOf(item.getContent()));
                }
            }
        }
        // Dismissed by the listener's onFinish, whether the request succeeds or fails.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        sendUpdateRequest();
    }

    /**
     * 发送更新健康卡的请求
     */
    public void sendUpdateRequest() {
        // The card keeps height as a string; it is sent as an int, with an empty height sent as 0.
        int height = TextUtils.isEmpty(healthCard.getHeight()) ? 0 : Integer.parseInt(healthCard.getHeight());
        ApiStudentHealthcardRequest request = new ApiStudentHealthcardRequest(userId, healthCard.getBloodType(),
                height, healthCard.getMedicalCondition(), healthCard.getAllergy(), healthCard.getDrugCondition(), healthCard.getTelephone(),
                healthCard.getWeight(), new ResponseListener<UsersUpdateStudentHealthCardResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCacheResponse(UsersUpdateStudentHealthCardResponse response) {

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A CustomError carrying a non-empty server message shows that message. Every
                // other error falls through to the generic network toast.
                if (error instanceof CustomError) {
                    CustomError ce = (CustomError) error;
                    if (ce != null && ce.getResponse() != null
                            && ce.getResponse().getError() != null
                            && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(),
                                ce.getResponse().getError().getError(),
                                Toast.LENGTH_SHORT).show();

                        return;
                    }
                }

                Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(UsersUpdateStudentHealthCardResponse response) {
                // Success depends only on the response carrying a card. The caller gets the
                // locally edited healthCard, not the server's copy, under "health_card".
                if (response.getHealthCard() != null) {
                    LogUtil.error(TAG, "response.getHealthCard().getHeight(): " + response.getHealthCard().getHeight());
                    Toast.makeText(MyApplication.getInstance(), R.string.save_success, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("health_card", healthCard);
                    setResult(RESULT_OK, intent);
                    EditHealthCardActivity.this.finish();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        // Turns off Volley's response cache, so each save goes to the server; the request is
        // queued under the class name as its tag.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }
}
