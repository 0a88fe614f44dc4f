/*
 * Shows one child's daily exercise summary (steps, calories, distance, a graph and a health-state
 * text) above a row of avatars for switching between children. The child id and the child list
 * come from the launching intent. initViews builds the avatar row and then calls loadSummary,
 * whose callback stores the returned list in summaries and passes it to showSummary, which reads
 * only the first element. Tapping another avatar changes studentId and selectedIndex, reloads, and
 * redraws the borders. The share button joins fields of a stored summary with commas,
 * Base64-encodes the result and appends it to a share link path.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ExerciseCircleProgressBar;
import net.pellato.android.duxue.common.widget.ExerciseGraphBar;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.ApiYunduoSummaryRequest;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.entity.response.ApiYunduoSummaryResponse;

/**
 * 运动界面
 */
public class ExerciseActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleText;//标题

    private LinearLayout headersLayout;//头像
    /**
     * headerViews and avatarViews are parallel arrays indexed like babies; initBabyHeaders fills
     * them once.
     */
    private View[] headerViews;//头像集合
    private CircleImageView[] avatarViews;//头像
    /**
     * Index into babies of the avatar drawn with a border.
     */
    private int selectedIndex;//当前选中头像
    private ExerciseCircleProgressBar progressBar;//进度条
    private ExerciseGraphBar graphBar;
    /**
     * Stays null until the first non-empty response arrives, and the share button does nothing
     * while it is null.
     */
    private List<ApiYunduoSummaryResponse.StudentYunduoSummary> summaries;//运动的数据
    private TextView milesText;
    private TextView stateText;//健康状态

    /**
     * Id of the child whose summary is requested; it is compared with getBabyId to decide which
     * avatar gets the border.
     */
    private int studentId;
    /**
     * Read from the "baby" extra; initBabyHeaders calls size() on it directly, so the extra has to
     * be present.
     */
    private ArrayList<ApiBabyBabiesResponse.Baby> babies;
    /**
     * Index into summaries used when sharing; nothing in this class changes it from 0.
     */
    private int position = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {


        // Falls back to the current class uid when the intent has no "student_id" extra.
        studentId = getIntent().getIntExtra("student_id", Common.getInstance().getCurrentClassUid());
        // Unchecked cast, so the extra must hold an ArrayList of Baby.
        @SuppressWarnings("unchecked") ArrayList<ApiBabyBabiesResponse.Baby> vBabies = (ArrayList<ApiBabyBabiesResponse.Baby>) getIntent().getSerializableExtra("baby");
        babies = vBabies;


        titleText = (TextView) findViewById(R.id.tv_top_bar_title);
        titleText.setText(getIntent().getStringExtra("title"));

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_right).setOnClickListener(this);

        headersLayout = (LinearLayout) findViewById(R.id.lv_headers);
        progressBar = (ExerciseCircleProgressBar) findViewById(R.id.exbar);

        graphBar = (ExerciseGraphBar) findViewById(R.id.ex_graph_bar);
        milesText = (TextView) findViewById(R.id.tv_miles);
        stateText = (TextView) findViewById(R.id.tv_state);

        // The headers are built before loading because both rely on babies and the views found
        // above, and loadSummary uses the studentId set at the top.
        initBabyHeaders();
        loadSummary();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.iv_top_bar_right:
                // Sharing only does something after a summary has loaded.
                if (summaries != null) {
                    // The fields are joined in a fixed order: the literal 0, avatar, steps,
                    // calories, miles, the literal 1, then name.
                    String content = "0," + summaries.get(position).getStudentAvatar() + "," + summaries.get(position).getSteps() + "," + summaries.get(position).getCalorific() + "," + summaries.get(position).getMiles() + ",1," + summaries.get(position).getStudentName();
                    byte[] contentBytes = new byte[0];
                    try {
                        // UTF-8 bytes let non-ASCII names pass through the Base64 step; if the
                        // encoding lookup fails, the array stays empty.
                        contentBytes = content.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // NO_WRAP keeps the Base64 text free of line breaks so it can sit in the URL
                    // as one piece.
                    String encodedContent = Base64.encodeToString(contentBytes, Base64.NO_WRAP);
                    // The link is the configured base URL plus "wap/show_health/" plus the encoded
                    // record, and the text is the current user's screen name followed by two
                    // string resources.
                    ShareUtil.showShareDialog(this, getResources().getString(R.string.app_name), Common.getInstance().getCurrentUser().getScreenName() + getString(R.string.is) + getResources().getString(R.string.today_health), "", AppConfig.getInstance().getBaseUrl() + "wap/show_health/" + encodedContent, "");
                }
                break;
        }
    }

    /**
     * 获取运动的数据
     */
    public void loadSummary() {
        // The dialog opened here is dismissed in onFinish.
        ProgressDialog.getInstance().show(this, R.string.getting_data);
        VolleyUtil.addRequest(new ApiYunduoSummaryRequest(studentId, new ResponseAdapter<ApiYunduoSummaryResponse>() {
            @Override
            public void onResponse(ApiYunduoSummaryResponse response) {
                // A null response or a null or empty list keeps the previous summaries and display
                // unchanged.
                if (response != null && response.getStudentYunduoSummarys() != null && !response.getStudentYunduoSummarys().isEmpty()) {
                    // Kept in the field so the share button can read it later.
                    summaries = response.getStudentYunduoSummarys();
                    showSummary(response.getStudentYunduoSummarys());
                }
            }

            @Override
            public void onFinish() {
                ProgressDialog.getInstance().dismiss();
            }
        }));
    }

    /**
     * 展现数据
     */
    private void showSummary(List<ApiYunduoSummaryResponse.StudentYunduoSummary> summaries) {

        // Only the first summary is displayed; the parameter shadows the field of the same name.
        progressBar.setNowStep(summaries.get(0).getSteps());
        progressBar.setDaKa(summaries.get(0).getCalorific());
        // The distance is shown with the meter unit string appended.
        milesText.setText(summaries.get(0).getMiles() + getString(R.string.meter));

        graphBar.setData(summaries.get(0).getStudentYunduoSummaries());
        stateText.setText(summaries.get(0).getTracing());

    }

    /**
     * 初始化头像
     */
    private void initBabyHeaders() {
        // One header view per baby; an empty list gives zero-length arrays and an empty row.
        headerViews = new View[babies.size()];
        avatarViews = new CircleImageView[babies.size()];

        for (int i = 0; i < babies.size(); i++) {
            headerViews[i] = LayoutInflater.from(this).inflate(R.layout.item_headers, null);
            headersLayout.addView(headerViews[i]);
            avatarViews[i] = (CircleImageView) headerViews[i].findViewById(R.id.civ_avatar);
            // Loads the small avatar, passing df_avatar as the default image.
            ImageUtil.loadImage(this, avatarViews[i], babies.get(i).getAvatar().getSmall(), R.drawable.df_avatar);

            // The avatar whose baby id matches studentId gets a border width of 2 and the others
            // get 0; if none matches, selectedIndex keeps its old value and no border is drawn.
            if (studentId == babies.get(i).getBabyId()) {
                selectedIndex = i;
                avatarViews[i].setBorderWidth(2);
            } else {
                avatarViews[i].setBorderWidth(0);
            }

            // The listener needs a final copy of the loop index.
            final int index = i;
            headerViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ////如果当前是这个baby，就不加载数据
                    if (babies.get(index).getBabyId() == studentId)
                        return;
                    // selectedIndex and studentId are set before loadSummary because the request
                    // is built from studentId.
                    selectedIndex = index;
                    studentId = babies.get(index).getBabyId();
                    loadSummary();
                    // Redraws every border so that only the newly selected avatar has one.
                    for (int i = 0; i < headerViews.length; i++) {
                        if (selectedIndex == i) {
                            avatarViews[i].setBorderWidth(2);
                        } else {
                            avatarViews[i].setBorderWidth(0);
                        }
                    }
                }
            });

        }
    }


}
