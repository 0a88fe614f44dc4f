/*
 * Lets the user set a high and a low body-temperature alert threshold and switch each alert on or
 * off. Each choice is written to PreferencesUtil at once, under the same keys that
 * TemperatureService reads when it decides whether to post an alert. onCreate attaches the
 * listeners and loads the stored values into the views and fields. Tapping a value opens a dialog
 * with an integer picker and a tenths picker. Their bounds come from both current thresholds, so a
 * new high value stays above the low one and the reverse.
 */
package net.pellato.android.duxue.module.baby;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.view.date.NumberPicker;

import net.pellato.android.duxue.common.util.PreferencesUtil;

/**
 * Description：宝宝体温设置
 */

public class BabyTemperatureSettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView maxTemperatureView, minTemperatureView;
    private SwitchCompat maxSwitch, minSwitch;

    /**
     * These hold the current thresholds. loadSettings fills them in onCreate, before any click can
     * happen, and the OK button replaces them. showTemperaturePicker reads both of them to bound
     * the pickers, so the next dialog already respects a value that was just saved.
     */
    private Float maxTemperature, minTemperature;

    /**
     * This is the largest integer the high picker offers. Its tenths are capped at 0 there, so the
     * highest selectable high threshold is 42.0.
     */
    private static final int maxTemperatureLimit = 42;//最大体温限制

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_temperature_settings);
        initViews();
        loadSettings();
    }

    private void initViews() {
        maxTemperatureView = (TextView) findViewById(R.id.tv_max_temperature);
        maxTemperatureView.setOnClickListener(this);
        minTemperatureView = (TextView) findViewById(R.id.tv_min_temperature);
        minTemperatureView.setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        maxSwitch = (SwitchCompat) findViewById(R.id.sc_max);
        maxSwitch.setOnCheckedChangeListener(this);

        minSwitch = (SwitchCompat) findViewById(R.id.sc_min);
        minSwitch.setOnCheckedChangeListener(this);
    }

    private void loadSettings() {
        // These defaults match the ones TemperatureService uses when nothing is stored, so both
        // screens agree before the user has saved anything.
        maxTemperature = PreferencesUtil.getFloat("max_baby_temperature", 38.8f);
        minTemperature = PreferencesUtil.getFloat("min_baby_temperature", 35.5f);

        maxTemperatureView.setText(maxTemperature + "℃");
        minTemperatureView.setText(minTemperature + "℃");


        // The listeners are already attached, so restoring a stored true here triggers
        // onCheckedChanged, which only writes the same value back.
        maxSwitch.setChecked(PreferencesUtil.getBoolean("max_baby_temperature_is_open", false));
        minSwitch.setChecked(PreferencesUtil.getBoolean("min_baby_temperature_is_open", false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_max_temperature:
                showTemperaturePicker(maxTemperatureView);
                break;
            case R.id.tv_min_temperature:
                showTemperaturePicker(minTemperatureView);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each toggle is persisted at once. TemperatureService reads the flag again at every
        // periodic save, so a change takes effect at its next save.
        switch (compoundButton.getId()) {
            case R.id.sc_max:
                PreferencesUtil.putBoolean("max_baby_temperature_is_open", isChecked);
                break;
            case R.id.sc_min:
                PreferencesUtil.putBoolean("min_baby_temperature_is_open", isChecked);
                break;
        }
    }

    /**
     * 显示体温选择对话框
     */
    private void showTemperaturePicker(final TextView textView) {
        int intPart, decimalPart;
        // The value 35 is the integer floor for the low picker. The high branch overwrites it with
        // a bound taken from the low setting.
        int maxLimit, minLimit = 35;

        if (textView.getId() == R.id.tv_max_temperature) {//最高体温
            intPart = maxTemperature.intValue();
            // The tenths digit comes from value times ten, modulo ten. For example, 35.5 gives
            // 355, and 355 % 10 is 5.
            decimalPart = (int) (maxTemperature * 10) % 10;
            maxLimit = maxTemperatureLimit;//最高体温
            // The high setting's integer part may not fall under the low one's, which keeps high
            // above low. With low at 37.5 this allows 37; with low at 37.9 it rises to 38.
            minLimit = minTemperature.intValue();
            if ((int) (minTemperature * 10) % 10 == 9) {
                minLimit += 1;
            }
        } else {                     //最低体温
            intPart = minTemperature.intValue();
            decimalPart = (int) (minTemperature * 10) % 10;
            // The low value's integer part is capped at the high value's integer part. For
            // example, a high of 38.0 caps it at 37, through the step below.
            maxLimit = maxTemperature.intValue();
            //最高体温为整数时，最低体温的整数部分须低于它
            if ((int) (maxTemperature * 10) % 10 == 0) {
                maxLimit -= 1;
            }
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog view is inflated without a parent because the AlertDialog becomes its
        // container.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_temperature, null);

        final NumberPicker integerPicker = (NumberPicker) view.findViewById(R.id.np_1);
        final NumberPicker tenthsPicker = (NumberPicker) view.findViewById(R.id.np_2);

        integerPicker.setMaxValue(maxLimit);
        // The low picker starts at 35 and the high one at the low setting's integer part, so neither
        // threshold can be set under 35.0.
        integerPicker.setMinValue(minLimit);
        integerPicker.setValue(intPart);

        // These tenths bounds apply only to the starting integer value. The listener below
        // recomputes them whenever the integer picker changes.
        int maxTenths = (int) (maxTemperature * 10) % 10;
        if (integerPicker.getValue() >= maxLimit && textView.getId() == R.id.tv_max_temperature) {
            // At the 42 cap, only 42.0 is allowed.
            tenthsPicker.setMaxValue(0);
        } else if (integerPicker.getValue() >= maxLimit && textView.getId() != R.id.tv_max_temperature && maxTenths != 0) {
            tenthsPicker.setMaxValue(maxTenths - 1);
        } else {
            tenthsPicker.setMaxValue(9);
        }
        int minTenths = (int) (minTemperature * 10) % 10;
        // A minTenths of 9 needs no bound here, because minLimit was already raised past that
        // integer.
        if (integerPicker.getValue() <= minLimit && textView.getId() == R.id.tv_max_temperature && minTenths != 9) {
            tenthsPicker.setMinValue(minTenths + 1);
        } else {
            tenthsPicker.setMinValue(0);
        }
        tenthsPicker.setValue(decimalPart);

        // The anonymous listener can capture only final locals, hence these copies.
        final int pickerMaxLimit = maxLimit;
        final int pickerMinLimit = minLimit;
        integerPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (textView.getId() == R.id.tv_max_temperature) {
                    if (pickerMaxLimit == newVal) {
                        tenthsPicker.setMaxValue(0);
                    } else {
                        tenthsPicker.setMaxValue(9);
                    }
                    // When the high integer equals the low one, tenths start one above the low
                    // tenths: low 37.5 allows high from 37.6.
                    if ((int) (minTemperature * 10) % 10 != 9 && newVal == pickerMinLimit) {
                        tenthsPicker.setMinValue(((int) (minTemperature * 10) % 10) + 1);
                    } else {
                        tenthsPicker.setMinValue(0);
                    }
                } else {
                    if ((int) (maxTemperature * 10) % 10 != 0 && newVal == pickerMaxLimit) {
                        tenthsPicker.setMaxValue(((int) (maxTemperature * 10) % 10) - 1);
                    } else {
                        tenthsPicker.setMaxValue(9);
                    }
                }

            }
        });

        builder.setView(view);
        builder.setTitle("请选择体温");
        // A null listener makes Cancel just dismiss the dialog, leaving the field and preferences
        // unchanged.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (textView.getId() == R.id.tv_max_temperature) {//最高体温
                    // The value is rebuilt from both pickers. For example, 37 and 6 give 37 +
                    // 0.6f, which is 37.6. The field, the label and the stored preference are all
                    // updated together.
                    maxTemperature = integerPicker.getValue() + tenthsPicker.getValue() / 10f;
                    textView.setText(String.valueOf(maxTemperature) + "℃");
                    PreferencesUtil.putFloat("max_baby_temperature", maxTemperature);
                } else {//最低体温
                    // This mirrors the high branch, writing the low key that TemperatureService
                    // compares readings against.
                    minTemperature = integerPicker.getValue() + tenthsPicker.getValue() / 10f;
                    textView.setText(String.valueOf(minTemperature) + "℃");
                    PreferencesUtil.putFloat("min_baby_temperature", minTemperature);
                }

            }
        });

        builder.create().show();
    }
}
