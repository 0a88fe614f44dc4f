/*
 * Shows a live temperature reading and a temperature history for the baby passed in the "baby"
 * extra, and starts TemperatureService with that baby. A static reference to the open activity is
 * exposed through getInstance. Other code can call setTemperature and setTemperatureHistory
 * through it to update the progress bar and the history list. The reference is cleared on back and
 * on destroy. The service is stopped then too, unless the max or min temperature preference flag
 * is set.
 */
package net.pellato.android.duxue.module.baby;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.ImageUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ScaleHorizontalProgressBar;
import net.pellato.android.duxue.entity.bean.BabyTemperatureHistory;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.module.baby.adapter.BabyTemperatureHistoryAdapter;

public class BabyRealTimeTemperatureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in onCreate and cleared in onBackPressed and onDestroy, so getInstance returns null
     * whenever the screen is not open and callers must check for that.
     */
    private static BabyRealTimeTemperatureActivity instance;

    private static final String TAG = BabyRealTimeTemperatureActivity.class.getSimpleName();
    private ImageView avatarView;
    private TextView babyNameView;
    private LoadMoreListView historyListView;
    private ArrayList<BabyTemperatureHistory> temperatureHistory;
    private BabyTemperatureHistoryAdapter historyAdapter;
    private ApiBabyBabiesResponse.Baby baby;
    private ScaleHorizontalProgressBar temperatureProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_temperature);
        instance = this;
        // Without a "baby" extra, no views are bound and no service is started, yet instance is
        // still set.
        if (getIntent().hasExtra("baby") && getIntent().getSerializableExtra("baby") != null) {
            baby = (ApiBabyBabiesResponse.Baby) getIntent().getSerializableExtra("baby");
            initViews();
            bindBabyInfo();
            Intent serviceIntent = new Intent(BabyRealTimeTemperatureActivity.this, TemperatureService.class);
            serviceIntent.putExtra("baby", baby);
            startService(serviceIntent);
        }
    }

    private void initViews() {
        temperatureProgressBar = (ScaleHorizontalProgressBar) findViewById(R.id.shp);
        temperatureProgressBar.setAnimation(true);
        avatarView = (ImageView) findViewById(R.id.iv_header);
        babyNameView = (TextView) findViewById(R.id.tv_baby_name);
        historyListView = (LoadMoreListView) findViewById(R.id.lv);
        // History starts from the cached list for this baby id, or empty if nothing is cached. The
        // adapter holds this same list, so it must be changed in place.
        temperatureHistory = CacheUtil.getTemperatureHistories(baby.getBabyId());
        if (temperatureHistory == null) {
            temperatureHistory = new ArrayList<>();
        }
        historyAdapter = new BabyTemperatureHistoryAdapter(this, temperatureHistory);
        historyListView.setAdapter(historyAdapter);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    }

    private void bindBabyInfo() {
        ImageUtil.loadImage(this, avatarView, baby.getAvatar().getSmall(), R.drawable.df_avatar);
        babyNameView.setText(baby.getBabyName());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) babyNameView.getLayoutParams();
        // Names of three or more characters size to their text; shorter names get a fixed 44dp
        // width converted to pixels.
        if (baby.getBabyName().length() >= 3) {
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.width = BaseInfoUtil.dipToPx(44.0F);
        }
        babyNameView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;

            case R.id.tv_top_bar_right:
                startActivityOfClass(BabyTemperatureSettingsActivity.class);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        instance = null;
        // With both preference flags off the service is stopped; if either is on, it keeps running
        // after the screen closes. onDestroy repeats this check because the activity can also be
        // finished without the back key.
        if (!PreferencesUtil.getBoolean("max_baby_temperature_is_open", false)
                && !PreferencesUtil.getBoolean("min_baby_temperature_is_open", false)) {// 如果都未开启
            stopService(new Intent(this, TemperatureService.class));
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        if (!PreferencesUtil.getBoolean("max_baby_temperature_is_open", false)
                && !PreferencesUtil.getBoolean("min_baby_temperature_is_open", false)) {// 如果都未开启
            stopService(new Intent(this, TemperatureService.class));
        }
        super.onDestroy();
    }

    /**
     * 单例 Activity
     */
    public static BabyRealTimeTemperatureActivity getInstance() {
        return instance;
    }

    /**
     * 设置体温
     */
    public void setTemperature(String temperatureStr) {
        Logger.d("setTemperature() : " + temperatureStr);
        // Float.valueOf throws NumberFormatException for text that is not a number. This needs
        // initViews to have run, or the progress bar is null.
        temperatureProgressBar.setCurrentNum(Float.valueOf(temperatureStr));
    }

    /**
     * 设置体温历史
     */
    public void setTemperatureHistory(ArrayList<BabyTemperatureHistory> temperatureHistories) {
        // Refills the list the adapter already holds instead of replacing it, so
        // notifyDataSetChanged shows the new rows.
        temperatureHistory.clear();
        temperatureHistory.addAll(temperatureHistories);
        historyAdapter.notifyDataSetChanged();
    }
}
