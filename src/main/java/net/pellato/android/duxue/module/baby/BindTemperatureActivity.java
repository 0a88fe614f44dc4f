/*
 * Shows a web page built from the configured base URL, and sends the user's access token as a
 * request header. The bind button opens BabyRealTimeTemperatureActivity with this activity's own
 * extras. It then records in preferences that the baby from the "baby" extra is bound, and closes
 * this screen.
 */
package net.pellato.android.duxue.module.baby;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;

public class BindTemperatureActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    /**
     * initViews replaces this value with the configured base URL before the page is loaded.
     */
    private String url = "http://beta.school.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_temperature);
        initViews();
    }

    private void initViews() {
        url = AppConfig.getInstance().getBaseUrl() + "api/wap/temperature.shtml";
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_bind_temperature).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.wb);

        Map<String, String> map = new HashMap<>();
        map.put("accessToken", Common.getInstance().getAccessToken());
        // The two-argument loadUrl sends the map's entries as extra HTTP request headers, so the
        // token travels as an accessToken header rather than in the URL.
        webView.loadUrl(url, map);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_bind_temperature:
                // Forwarding the extras gives the next screen the same "baby". That extra must be
                // an ApiBabyBabiesResponse.Baby, because the next line casts it to read the id
                // that forms the preference key.
                startActivityWithExtras(BabyRealTimeTemperatureActivity.class, getIntent().getExtras());
                PreferencesUtil.putBoolean("baby_temperature_bind_" + ((ApiBabyBabiesResponse.Baby)getIntent().getSerializableExtra("baby")).getBabyId(), true);
                finish();
                break;
        }
    }
}
