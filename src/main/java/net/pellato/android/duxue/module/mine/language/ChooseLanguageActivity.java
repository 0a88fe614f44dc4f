/*
 * Lets the user choose between the system language, Chinese and English, with the choice stored as
 * a list position under the "language" preference. Tapping a row only moves the highlight. Saving
 * applies the locale to the app's resources, stores the index and restarts MainActivity in a
 * cleared task, so screens are rebuilt in the new language.
 */
package net.pellato.android.duxue.module.mine.language;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.Locale;

import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.language.adapter.ChooseLanguageAdapter;

/**
 * 选择语言界面
 */
public class ChooseLanguageActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    /**
     * String resource ids whose positions 0 to 2 match the stored index and the cases in
     * applyLanguage.
     */
    private int[] languageNames;
    private ChooseLanguageAdapter adapter;

    private int selectedLanguage;

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_language);
        initViews();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv);
        languageNames = new int[]{R.string.to_system, R.string.to_zh, R.string.to_en};
        // With no saved choice, index 0 follows the system language.
        selectedLanguage = PreferencesUtil.getInt("language", 0);
        adapter = new ChooseLanguageAdapter(this, languageNames, selectedLanguage);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_save).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice stays in memory only; nothing is applied or saved until the save
                // button is pressed.
                selectedLanguage = position;
                adapter.setSelectedPosition(selectedLanguage);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void applyLanguage() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        switch (selectedLanguage) {
            // default is grouped with case 0, so any unexpected stored index falls back to the
            // device's default locale.
            default:
            case 0:
                configuration.locale = Locale.getDefault();
                break;
            case 1:
                configuration.locale = Locale.CHINESE;
                break;
            case 2:
                configuration.locale = Locale.ENGLISH;
        }
        // Changes the locale of the app's shared resources; the index is then saved under the same
        // key read in initViews.
        resources.updateConfiguration(configuration,dm);
        PreferencesUtil.putInt("language", selectedLanguage);
        // Resets the title so this screen shows the new language before the restart.
        titleView.setText(R.string.choose_language);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                // Leaves without applying or saving the selection.
                onBackPressed();
                break;
            case R.id.tv_top_bar_save:
                applyLanguage();

                Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
                // The intent starts from the application context, and CLEAR_TASK only works
                // together with NEW_TASK; together they drop every open activity so the main
                // screen starts fresh with the new locale.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                break;
        }
    }
}
