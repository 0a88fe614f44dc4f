package com.renvenia.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.SettingsActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.module.mine.baby.MyBabiesActivity;

/**
 * 功能描述：我的界面
 */

public class MineFragment extends Fragment implements View.OnClickListener {


    /**
     * Built once and kept across onCreateView calls, so the same view tree and its bound fields
     * are reused when the fragment's view is recreated.
     */
    private ImageView headImage;
    private TextView mineText;
    private View rootView = null;


    private TextView titleText;
    /**
     * 名字
     */
    private TextView nameText;

    private TextView userTypeText;

    /**
     * 相册
     */
    private TextView photoAlbumText;

    /**
     * 我的收藏
     */
    private TextView favoritesText;
    /**
     * 成长档案
     */
    private TextView growthFileText;

    /**
     * 请假
     */
    private TextView askForLeaveText;

    /**
     * 健康档案
     */
    private TextView healthRecordText;

    /**
     * 班级空间
     */
    private TextView classRoomText;

    /**
     * 班级管理
     */
    private TextView classManagerText;

    /**
     * 设置
     */
    private TextView settingsText;

    private String currentLanguage;

    public interface GuideCloseListener {
        void onClose();
    }

    /**
     * Inflates the layout only on the first call. Views and listeners are bound only when a user
     * is logged in and present; otherwise the view fields stay null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, null);
        }
        if (Common.getInstance().isLoggedIn() && Common.getInstance().getCurrentUser() != null) {
            initViews();
        }

        // A reused rootView can still be attached to the previous container. Adding a view that
        // already has a parent throws IllegalStateException, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Records the resource language at creation so onResume can tell whether the locale
        // changed while the screen was away.
        currentLanguage = getString(R.string.language);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // After a language change, the row labels are reloaded from resources. The new language is
        // then stored, so this runs once per change.
        if (!getString(R.string.language).equals(currentLanguage)) {
            titleText.setText(R.string.me);
            photoAlbumText.setText(R.string.ui_photo);
            favoritesText.setText(R.string.user_my_favorite_label);
            growthFileText.setText(R.string.grow_record);
            askForLeaveText.setText(R.string.i_want_leave);
            healthRecordText.setText(R.string.health_record);
            classRoomText.setText(R.string.my_grad_class);
            classManagerText.setText(R.string.class_manager);
            settingsText.setText(R.string.settings_lable);
            currentLanguage = getString(R.string.language);
        }
        // Refreshes the header on every resume, so avatar, name and badge reflect changes made on
        // other screens.
        updateUserInfo();
    }

    /**
     * 初始化控制
     */
    private void initViews() {
        settingsText = (TextView) rootView.findViewById(R.id.tv_setting);
        classManagerText = (TextView) rootView.findViewById(R.id.class_manager);
        classRoomText = (TextView) rootView.findViewById(R.id.tv_class_room);
        healthRecordText = (TextView) rootView.findViewById(R.id.tv_health_record);
        askForLeaveText = (TextView) rootView.findViewById(R.id.tv_ask_for_leave);
        growthFileText = (TextView) rootView.findViewById(R.id.tv_growth_file);
        favoritesText = (TextView) rootView.findViewById(R.id.tv_favorites);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        photoAlbumText = (TextView) rootView.findViewById(R.id.tv_photo_ablum);
        mineText = (TextView) rootView.findViewById(R.id.mine);

        headImage = (ImageView) rootView.findViewById(R.id.head);
        nameText = (TextView) rootView.findViewById(R.id.name);
        userTypeText = (TextView) rootView.findViewById(R.id.tv_user_type);

        if (Common.getInstance().isLoggedIn()) {
            updateUserInfo();
        }
        // 初始化用户信息
        RelativeLayout userInfo = (RelativeLayout) rootView.findViewById(R.id.rl_user_info);
        userInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // 初始化设置
        View settings = rootView.findViewById(R.id.rl_setting);
        settings.setOnClickListener(this);

        // 初始化相册
        RelativeLayout photoAlbum = (RelativeLayout) rootView.findViewById(R.id.rl_photo_album);
        photoAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // 初始化我的收藏
        RelativeLayout favorites = (RelativeLayout) rootView.findViewById(R.id.rl_favorites);
        favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The my-babies row opens MyBabiesActivity.
        rootView.findViewById(R.id.ll_my_baby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MyBabiesActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 更新用户信息
     */
    public void updateUserInfo() {
        // Returns until initViews has bound the views. This covers calls made before creation or
        // when nobody was logged in at creation.
        if (rootView == null || headImage == null || nameText == null) {
            return;
        }
        if (Common.getInstance().isLoggedIn()) {
            // The avatar is loaded only for a non-empty small URL. Otherwise the image view keeps
            // whatever it already shows.
            if (Common.getInstance().getCurrentUser().getAvatar() != null
                    && !TextUtils.isEmpty(Common.getInstance().getCurrentUser().getAvatar().getSmall())) {

                String url = Common.getInstance().getCurrentUser().getAvatar().getSmall();
                ImageUtil
                        .loadImage(getActivity(), headImage,
                                url, 0);
            }

            // An empty real name leaves the previous name text unchanged.
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getRealName()))
                nameText.setText(Common.getInstance().getCurrentUser().getRealName());

            int userType = Common.getInstance().getCurrentUserType();
            // Only user type 1 drives the unread badge. Type 2 and any other type leave the badge
            // as it is.
            if (userType > 0) {
                if (userType == 2) {

                } else if (userType == 1) {
                    long numbers = countUnreadNotifications();
                    // A count of zero hides the badge. Any other count is shown as its decimal
                    // text.
                    if (numbers != 0) {
                        mineText.setVisibility(View.VISIBLE);
                        mineText.setText(numbers + "");
                    } else {
                        mineText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 总未读消息数
     */
    private long countUnreadNotifications() {
        // Adds up, one class at a time, the unread teacher_audit and student_audit notifications
        // for the current user. A row matches a class when its class_id equals that class or is 0.
        // A class-0 row is therefore counted once per class: with 3 classes, 2 such rows add 6. A
        // null or empty class list gives 0.
        long count = 0;
        if (NormalUtil.getAllClasses() != null) {
            for (SchoolClass schoolClass : NormalUtil.getAllClasses()) {

                Dao<Notification, Integer>
                        notificationDao = DatabaseHelper.getInstance().getDao(
                        Notification.class);
                try {
                    QueryBuilder<Notification, Integer> qb = notificationDao
                            .queryBuilder();
                    // The where.eq/or/in calls build the clauses, and where.and(...) joins all
                    // four. A query that throws SQLException adds nothing for that class, and the
                    // loop goes on.
                    Where<Notification, Integer> where = qb.where();
                    where.and(
                            where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                            where.or(where.eq("class_id",
                                            schoolClass.getId()),
                                    where.eq("class_id", 0)),
                            where.eq("read_status", false),
                            where.in("type", "teacher_audit",
                                    "student_audit"));

                    count += qb.countOf();

                } catch (SQLException e) {
                }

            }
        }
        return count;

    }

    /**
     * Only the settings row is routed to this listener. Any other id falls to default and does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting:
                Intent settingIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingIntent);
                break;
            default:
                break;
        }
    }

}
