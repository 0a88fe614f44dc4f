/*
 * Lets the user change app settings: WiFi autoplay and three notification switches saved as
 * booleans, the upload network type chosen from a bottom popup, and the display language picked in
 * another screen. initSettings applies the theme, sets the layout and wires every control. It runs
 * again when the language screen returns, rebuilding the whole page. Logout cancels the current
 * user's background jobs, signs out through HXSDKHelper and Common, and restarts at the splash
 * screen in a fresh task.
 */
package com.renvenia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.PreferenceUtils;
import com.path.android.jobqueue.CancelResult;
import com.path.android.jobqueue.TagConstraint;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.applib.controller.HXSDKHelper;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.module.launch.SplashActivity;
import net.pellato.android.duxue.module.mine.language.ChooseLanguageActivity;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 新消息提醒
	 */
	private CheckBox notificationsCheckBox;
	/**
	 * 声音提示
	 */
	private CheckBox soundCheckBox;
	/**
	 * 震动提示
	 */
	private CheckBox vibrateCheckBox;
	/**
	 * 自动播放
	 */
	private CheckBox autoplayCheckBox;
	private Context context;
	private SharedPreferences prefs;
	/**
	 * Created on first use and then reused. Its buttons use this activity as click listener, and
	 * each choice dismisses it.
	 */
	private PopupWindow networkPopup;
	private TextView netTypeText;

	private TextView languageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSettings();

	}

	/**
	 * 初始化页面
	 */
	private void initSettings() {
		// The theme is applied before setContentView so the layout inflates with its attributes.
		// Running this method again rebuilds every view from scratch.
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_settings);
		context = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		initTopBar();
		initViews();

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		autoplayCheckBox = (CheckBox) findViewById(R.id.cb_wifi_autoplay);
		autoplayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				PreferencesUtil.putBoolean("autoplay", isChecked);
			}
		});
		// The listener is attached before setChecked. So if the stored value (default true)
		// differs from the layout's initial state, the listener fires and writes that same value
		// back.
		autoplayCheckBox.setChecked(PreferencesUtil.getBoolean("autoplay", true));

		notificationsCheckBox = (CheckBox) findViewById(R.id.totalNotificationsCheckBox);
		notificationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				PreferencesUtil.putBoolean("new_message_notification", isChecked);

			}
		});
		// Same order as autoplay; a missing key counts as on.
		notificationsCheckBox.setChecked(PreferencesUtil.getBoolean("new_message_notification", true));

		soundCheckBox = (CheckBox) findViewById(R.id.cb_notification_sound);
		soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				PreferencesUtil.putBoolean("notification_sound", isChecked);

			}
		});
		soundCheckBox.setChecked(PreferencesUtil.getBoolean("notification_sound", true));

		vibrateCheckBox = (CheckBox) findViewById(R.id.cb_notification_vibrate);
		vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				PreferencesUtil.putBoolean("notification_vibrate", isChecked);

			}
		});
		// Same pattern for vibration; the default is on.
		vibrateCheckBox.setChecked(PreferencesUtil.getBoolean("notification_vibrate", true));


		// 关于我们
		findViewById(R.id.rl_about_us).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AboutCompanyActivity.class);
				startActivity(intent);
			}
		});

		// 意见与建议
		findViewById(R.id.rl_suggestion).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AdviseActivity.class);
				startActivity(intent);
			}
		});


		((RelativeLayout) findViewById(R.id.rl_upvideo_net)).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_logout)).setOnClickListener(new View.OnClickListener() {
			// Logout order: jobs tagged with the current user id are cancelled in the background
			// (ANY matches a job carrying that tag), then HXSDKHelper and Common sign out, then
			// goToSplash runs. The tag is read here, before Common.logout.
			@Override
			public void onClick(View v) {
				// 上传工作取消
				MyApplication.getInstance()
						.getJobManager()
						.cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
							// Empty callback: the logout goes on without waiting for the
							// cancellation to finish.
							@Override
							public void onCancelled(CancelResult cancelResult) {

							}
						}, TagConstraint.ANY, String.valueOf(Common.getInstance().getCurrentUserId()));

				HXSDKHelper.getInstance().logout(true, null);

				Common.logout(true);
				// 跳转冷启动页
				goToSplash();
			}
		});

		netTypeText = (TextView) findViewById(R.id.tv_upvideo_nettype);
		// nettype defaults to true, which the label shows as WiFi only. The popup choices in
		// onClick write key nettype through PreferencesUtil.
		if (PreferenceUtils.getBoolean(this, "nettype", true)) {
			netTypeText.setText(R.string.only_wifi);
		} else {
			netTypeText.setText(R.string.internet_wifi);
		}

		// 语言切换
		languageText = (TextView) findViewById(R.id.tv_more_lang);
		findViewById(R.id.rl_more_lang).setOnClickListener(this);
		updateLanguageText();
	}

	private void updateLanguageText() {
		// 0 means system, 1 Chinese, 2 English. Any other value leaves the label as the layout set
		// it.
		switch (PreferencesUtil.getInt("language", 0)) {
			case 0:
				languageText.setText(R.string.to_system);
				break;
			case 1:
				languageText.setText(R.string.to_zh);
				break;
			case 2:
				languageText.setText(R.string.to_en);
				break;
		}
	}

	/**
	 * 跳转到冷启动
	 */
	public void goToSplash() {
		Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
		// NEW_TASK with CLEAR_TASK removes every activity in the task, so the splash screen starts
		// alone and back cannot return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		MyApplication.countO = 0;
		startActivity(intent);
	}

	/**
	 * 初始化顶部导航栏
	 */
	public void initTopBar() {
		ImageView back = (ImageView) findViewById(R.id.iv_top_bar_back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_bar_back:
				finish();
				break;
			case R.id.rl_upvideo_net:
				showNetworkPopup();
				break;
			case R.id.rl_more_lang:
				// Request code 1 is matched in onActivityResult to rebuild the page.
				startActivityForResultOfClass(ChooseLanguageActivity.class, 1);
				break;
			// Popup buttons: each choice updates the label, saves nettype (true means WiFi only)
			// and dismisses the popup.
			case R.id.only_wifi:
				netTypeText.setText(R.string.only_wifi);
				PreferencesUtil.putBoolean("nettype", true);
				if (networkPopup != null) {
					networkPopup.dismiss();
				}
				break;
			case R.id.wifi_mobile:
				netTypeText.setText(R.string.internet_wifi);
				PreferencesUtil.putBoolean("nettype", false);
				if (networkPopup != null) {
					networkPopup.dismiss();
				}
			case R.id.cancelbtn:
				if (networkPopup != null) {
					networkPopup.dismiss();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * A fresh content view is inflated on every call and set on the single reused PopupWindow. Its
	 * three buttons send their clicks to onClick.
	 */
	private void showNetworkPopup() {
		View popView = View.inflate(getApplicationContext(), R.layout.wangluo_popup_menu, null);
		Button only_wifi = (Button) popView.findViewById(R.id.only_wifi);
		Button wifi_mobile = (Button) popView.findViewById(R.id.wifi_mobile);
		Button cancelbtn = (Button) popView.findViewById(R.id.cancelbtn);
		only_wifi.setOnClickListener(this);
		wifi_mobile.setOnClickListener(this);
		cancelbtn.setOnClickListener(this);
		// 显示动画
		popView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) popView.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in));

		if (networkPopup == null) {
			networkPopup = new PopupWindow(this);
			networkPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			networkPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// An empty BitmapDrawable background, together with focusable and outside-touchable,
			// lets a touch outside the content or the back key dismiss the popup.
			networkPopup.setBackgroundDrawable(new BitmapDrawable());
			networkPopup.setFocusable(true);
			networkPopup.setOutsideTouchable(true);
		}

		networkPopup.setContentView(popView);
		// The popup fills the screen and is shown on the top bar's window with bottom gravity.
		networkPopup.showAtLocation((View) findViewById(R.id.rl_top_bar), Gravity.BOTTOM, 0, 0);
		networkPopup.update();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the language screen (request code 1) triggers a rebuild, whatever its result code.
		// initSettings inflates the layout again, so every label, including the language one, is
		// read afresh.
		if (requestCode == 1) {
			initSettings();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
