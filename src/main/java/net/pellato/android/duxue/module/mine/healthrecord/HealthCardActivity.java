/*
 * Shows a student's health card, passed in as the serializable "health_card" extra, as a list of
 * title and content rows, and lets the user open an editor for it. onCreate reads the card and
 * calls showHealthCard, which rebuilds every row and sets a new SimpleAdapter each time it runs.
 * The edit button sends the current card and the "user_id" extra to EditHealthCardActivity. When
 * the editor returns RESULT_OK with a non-null card, this activity replaces its card, redraws the
 * list and makes the editor's intent its own result, so the edited card reaches this activity's
 * caller.
 */
package net.pellato.android.duxue.module.mine.healthrecord;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse.HealthCard;

/**
 * 健康卡：逐项显示，点编辑进入 EditHealthCardActivity；改过的健康卡以 "health_card" 返回给调用者
 */
public class HealthCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to pick out the editor's result from any other
     * result.
     */
    private static final int REQUEST_EDIT = 1;

    /**
     * Card currently shown. A successful edit replaces it, and every showHealthCard call reads it,
     * so it must be non-null by the time onCreate calls showHealthCard.
     */
    private HealthCard healthCard;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_health_card);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_health_card);

        healthCard = (HealthCard) getIntent().getSerializableExtra("health_card");
        showHealthCard();
    }

    private void showHealthCard() {
        List<Map<String, String>> rows = new ArrayList<>();
        // 首行标题是学生姓名，内容是生日；生日以秒为单位，0 表示未填写
        addRow(rows, healthCard.getName(), healthCard.getBirthday() == 0 ? "" : TimeUtil.formatDate(new Date(healthCard.getBirthday() * 1000L)));
        addRow(rows, getString(R.string.myinfo_blood_type), healthCard.getBloodType());
        addRow(rows, getString(R.string.myinfo_height), healthCard.getHeight());
        // A weight of 0 counts as not filled in. It becomes "", so addRow shows the placeholder; a
        // weight of 35 shows "35". Height is passed through unchanged.
        addRow(rows, getString(R.string.weight), healthCard.getWeight() == 0 ? "" : String.valueOf(healthCard.getWeight()));
        addRow(rows, getString(R.string.medical_service_condition), healthCard.getMedicalCondition());
        addRow(rows, getString(R.string.anaphylaxis), healthCard.getAllergy());
        addRow(rows, getString(R.string.medication_use), healthCard.getDrugCondition());
        addRow(rows, getString(R.string.emergency_call), healthCard.getTelephone());
        // The "title" and "content" map keys bind in order to tv_title and tv_content in
        // item_lv_health_card.
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.item_lv_health_card,
                new String[]{"title", "content"}, new int[]{R.id.tv_title, R.id.tv_content}));
    }

    /**
     * A null or empty content becomes the have_no_input string, so no row is ever blank. The title
     * is stored as given.
     */
    private void addRow(List<Map<String, String>> rows, String title, String content) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("content", TextUtils.isEmpty(content) ? getString(R.string.have_no_input) : content);
        rows.add(row);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                Intent intent = new Intent(this, EditHealthCardActivity.class);
                intent.putExtra("health_card", healthCard);
                // The user id comes from this activity's own intent and defaults to 0 when that
                // extra is absent.
                intent.putExtra("user_id", getIntent().getIntExtra("user_id", 0));
                startActivityForResult(intent, REQUEST_EDIT);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful edit that carries a card changes the screen. A cancelled or empty
        // result leaves the current card shown and sets no result.
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null
                && data.getSerializableExtra("health_card") != null) {
            healthCard = (HealthCard) data.getSerializableExtra("health_card");
            showHealthCard();
            // Passing the editor's intent on makes its "health_card" extra the result this
            // activity delivers when it finishes.
            setResult(RESULT_OK, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
