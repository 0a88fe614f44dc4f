/*
 * Shows the logged-in user's profile screen: a header with avatar and name, and rows that open the
 * person info, settings, photo album, favourites, babies and shop screens. onCreate inflates the
 * layout, but it looks up views and attaches click handlers only when Common reports a logged-in
 * user with a current user object. Otherwise every view field stays null and later calls skip
 * their work. On each resume the row labels are reapplied when the language string resource has
 * changed since the last pass, and the avatar and name are re-read from Common so that edits made
 * on other screens appear on return.
 */
package net.pellato.android.duxue.module.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.MyCollectionsListActivity;
import com.renvenia.ui.activity.PersonInfoActivity;
import com.renvenia.ui.activity.SettingsActivity;
import com.renvenia.util.ImageUtil;

import java.text.MessageFormat;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.module.mine.album.AlbumListActivity;
import net.pellato.android.duxue.module.mine.baby.MyBabiesActivity;
import net.pellato.android.duxue.module.mine.shop.ShopBrowserActivity;

/**
 * 我
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

    private ImageView avatarView;
    private TextView nameView;

    private TextView titleView;
    private TextView photoAlbumView;
    private TextView favoritesView;
    private TextView settingsView;
    /**
     * Value of R.string.language at the last relabel. It starts null, so the first onResume after
     * the views exist always sets the labels.
     */
    private String cachedLanguage;

    private TextView shopView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_mine);

        // When this check fails, initViews never runs and titleView and the other view fields stay
        // null. onResume and refreshUserInfo test for null and then do nothing.
        if (Common.getInstance().isLoggedIn() && Common.getInstance().getCurrentUser() != null) {
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // titleView stands for all five labels: initViews assigns them together, so a non-null
        // titleView means the others exist too. Comparing with cachedLanguage reapplies the
        // strings after a locale change without resetting them on every resume.
        if (titleView != null && !getString(R.string.language).equals(cachedLanguage)) {
            titleView.setText(R.string.me);
            photoAlbumView.setText(R.string.ui_photo);
            favoritesView.setText(R.string.user_my_favorite_label);
            settingsView.setText(R.string.settings_lable);
            shopView.setText(R.string.shop);
            cachedLanguage = getString(R.string.language);

        }
        // Runs on every resume, so an avatar or name changed on another screen shows up here.
        refreshUserInfo();

    }

    private void initViews() {
        settingsView = (TextView) findViewById(R.id.tv_setting);
        favoritesView = (TextView) findViewById(R.id.tv_favorites);
        titleView = (TextView) findViewById(R.id.tv_title);
        photoAlbumView = (TextView) findViewById(R.id.tv_photo_ablum);
        avatarView = (ImageView) findViewById(R.id.head);
        nameView = (TextView) findViewById(R.id.name);
        shopView = (TextView) findViewById(R.id.tv_shop);


        // onResume calls refreshUserInfo again straight after onCreate, so this first fill is
        // repeated once when the screen opens.
        if (Common.getInstance().isLoggedIn()) {
            refreshUserInfo();
        }
        //用户信息 简介
        RelativeLayout userInfoLayout = (RelativeLayout) findViewById(R.id.rl_user_info);
        userInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, PersonInfoActivity.class);
                startActivity(intent);

            }
        });

        // Settings goes through the activity's own onClick switch, while the other rows use inline
        // listeners.
        findViewById(R.id.rl_setting).setOnClickListener(this);


        findViewById(R.id.rl_photo_album).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, AlbumListActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.rl_favorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCollectionsListActivity.start(MineActivity.this);
            }
        });

        findViewById(R.id.ll_my_baby).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MineActivity.this, MyBabiesActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.iv_top_bar_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //商城入口
        findViewById(R.id.rl_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShop();
            }
        });
    }

    /**
     * Returns early when the views were never looked up or the user is logged out. The avatar
     * loads only when the avatar object exists and its small URL is non-empty. The name is set
     * only when non-empty, so an empty value leaves whatever the view already shows.
     */
    public void refreshUserInfo() {
        if (avatarView == null || nameView == null || !Common.getInstance().isLoggedIn())
            return;
        //重新刷新头像
        if (Common.getInstance().getCurrentUser().getAvatar() != null && !TextUtils.isEmpty(Common.getInstance().getCurrentUser().getAvatar().getSmall())) {
            String headImgUrl = Common.getInstance().getCurrentUser().getAvatar().getSmall();
            ImageUtil.loadImage(this, avatarView, headImgUrl, 0);

        }
        //重新刷新名字
        if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getRealName())) {
            nameView.setText(Common.getInstance().getCurrentUser().getRealName());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting:
                Intent intent = new Intent(this,
                        SettingsActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }


    public interface GuideCloseListener {
        void close();
    }

    /**
     * MessageFormat fills {0}, {1} and {2} in order, and the result opens in ShopBrowserActivity.
     * appUid gets the logged-in user's uuid, or an empty string when logged out. Because token is
     * already empty in the logged-out case, both branches produce the same URL for the same state.
     */
    private void openShop() {
        final String token = Common.getInstance().isLoggedIn() ? Common.getInstance().getCurrentUser().getUuid() : "";
        final String url = Common.getInstance().isLoggedIn() ?
                MessageFormat.format("https://ushop.mockuai.com/index.html?appKey={0}&appPwd={1}&appUid={2}", "YOUR_APP_KEY", "YOUR_APP_PASSWORD", token) :
                MessageFormat.format("https://ushop.mockuai.com/index.html?appKey={0}&appPwd={1}&appUid={2}", "YOUR_APP_KEY", "YOUR_APP_PASSWORD", "");
        ShopBrowserActivity.start(this, url);
    }

}
