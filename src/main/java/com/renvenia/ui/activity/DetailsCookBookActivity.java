package com.renvenia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.orhanobut.logger.Logger;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.response.SchoolShowCookBookResponse;

/**
 * Shows one cookbook entry from the "cook_book" extra: its type as title, its summary, and its
 * cover image from the URL built by StringUtils.getImageUrl. The extra must be present, since its
 * fields are read without a null check.
 */
public class DetailsCookBookActivity extends BaseActivity {
    private SchoolShowCookBookResponse.Cookbook cookBook;
    private ImageView coverImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_food_details);

        cookBook = (SchoolShowCookBookResponse.Cookbook) getIntent().getSerializableExtra("cook_book");
        coverImage = (ImageView) findViewById(R.id.img_details);

        //加载食谱信息
        TextView title = (TextView) findViewById(R.id.tv_time_name);
        TextView details = (TextView) findViewById(R.id.tv_time_name_food);
        title.setText(cookBook.getType());
        details.setText(cookBook.getSummary());
        String url = StringUtils.getImageUrl(cookBook.getCover());
        Logger.d(url, new Object[0]);
        // The light gray colour resource serves as the placeholder while the cover loads.
        ImageUtil.loadImage(DetailsCookBookActivity.this, coverImage,
                url,
                R.color.light_light_gray, false);

    }

    /**
     * 响应按钮的点击事件
     *
     * @param view
     */
    public void onAction(View view) {
        // Only the back button acts; any other view that reaches this handler is ignored.
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
