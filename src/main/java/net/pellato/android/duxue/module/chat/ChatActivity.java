/*
 * Runs a one-to-one chat screen. It reads a Contact from the launch intent, pages stored
 * ChatMessage rows from the ORMLite database into the list adapter, and turns text, album or
 * camera pictures and press-and-hold voice recordings into JSON payloads that enqueueMessage hands
 * to a background SendMessageJob. New and changed messages arrive through a broadcast receiver and
 * EventBus events; these append or replace ChatListItem entries in the shared chatItems list and
 * mark received rows as delivered. For contacts of type 1000, a server-supplied menu of up to
 * three categories replaces the text input bar. The proximity sensor switches audio between
 * speaker and earpiece, and onResume/onPause publish whether this chat is open in the shared chat
 * status.
 */
package net.pellato.android.duxue.module.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.renvenia.application.MyApplication;
import com.renvenia.cache.FileCache;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.ui.activity.ShowWebImageActivity;
import com.renvenia.ui.activity.XiangCeActivity;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.NotificationUtil;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import com.renvenia.util.SoundMeter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.orhanobut.logger.Logger;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.CommonUtils;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.UsersShowMenuListRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.UsersShowMenuListResponse;
import net.pellato.android.duxue.module.chat.adapter.SelectMenuListAdapter;
import net.pellato.android.duxue.module.chat.adapter.SingleChatListAdapter;
import net.pellato.android.duxue.module.chat.entity.ChatListItem;
import net.pellato.android.duxue.module.chat.event.AckedStatusEvent;
import net.pellato.android.duxue.module.chat.event.ChatConnectionEvent;
import net.pellato.android.duxue.module.chat.event.ChatMessageEvent;
import net.pellato.android.duxue.module.chat.job.SendAckedMessageJob;
import net.pellato.android.duxue.module.chat.job.SendMessageJob;
import net.pellato.android.duxue.module.common.BrowserActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the activity is its own listener for several things: the proximity
 * sensor, clicks on the input bar buttons, touches on the message list, emoji panel clicks and
 * backspace, and resend taps from the adapter. Input bar state is therefore spread across onClick,
 * onTouch, onKeyDown and the text watcher, and all of them set the same button visibilities.
 */
public class ChatActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,
        View.OnTouchListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        SingleChatListAdapter.OnResendViewClickListener {
    private static final String TAG = ChatActivity.class.getSimpleName();

    /**
     * onResume publishes this value as the chat type in the shared chat status, together with the
     * contact id. onPause clears it again.
     */
    public static final String moduleName = "chat";

    private TextView recordButton;
    private Button sendButton;
    private Button soundButton, moreButton, foldButton, faceButton, keyboardFaceButton,
            keyboardSoundButton;

    private LinearLayout moreLayout;
    private View faceChooseLayout;
    private View recordPopup;
    private ImageView volumeImage;
    private LinearLayout photoLayout, cameraLayout;

    private ImageView micImage;
    private Handler handler = new Handler();

    /**
     * Start and end times are in epoch milliseconds. Their difference, truncated to whole seconds,
     * becomes the voice length that sendVoice sends.
     */
    private long recordStartTime;
    private long recordEndTime;
    /**
     * Set while the "too short" hint is showing. It stops the delayed runnable started on
     * ACTION_DOWN from swapping the loading hint for the recording hint during that 500 ms window.
     */
    private boolean tooShortPending = false;
    /**
     * Built from the start time plus ".amr". It is read again at send, cancel and too-short time,
     * so it must not change between ACTION_DOWN and ACTION_UP.
     */
    private String recordFileName;
    private SoundMeter soundMeter;
    /**
     * One 300 ms period serves two jobs: the delay before the recording hint replaces the loading
     * hint, and the polling interval of volumeUpdater.
     */
    private static final int meterUpdateDelayMs = 300;
    private LoadMoreListView chatListView;
    private Context context;
    /**
     * Rows fetched per loadMessages call. The query offset is the current chatItems size, so each
     * call fetches the next older block of this size.
     */
    private static int pageSize = 20;
    /**
     * The contact id as a string. It is used as the unique id for created messages and for ack
     * jobs, and it matches ChatMessage.getUniqueId() in the event filters.
     */
    private String uniqueId;
    private String extraText;

    private EditText msgInput;
    public String name;
    public String screenName;

    /**
     * Fixed camera output file in the "chat" cache directory. openCamera deletes it first, so its
     * existence after the camera returns shows that a new picture was written.
     */
    private File captureFile;
    private Uri captureUri;

    private AudioManager audioManager;
    private SensorManager sensorManager;

    private Sensor proximitySensor;

    /**
     * Optional callback that onSensorChanged tells when it switches between MODE_NORMAL and
     * MODE_IN_CALL. It stays null unless setOnSensorChangedListener is called.
     */
    private OnSensorChangedListener onSensorChangedListener;

    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    private ImageView cancelRecordImage;
    private LinearLayout deleteRecordLayout;

    /**
     * 1 means idle and 2 means recording. onTouchEvent starts a recording only in state 1 and
     * finishes one only in state 2, and onDestroy stops the meter if it is still 2.
     */
    private int recordState = 1;

    private LinearLayout voiceLoadingHint, voiceRecordingHint, voiceTooShortHint;

    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView serverErrorView;

    private RelativeLayout msgEntryLayout;
    private RelativeLayout msgEntryArticleLayout;
    private LinearLayout closeKeyboardLayout, openKeyboardLayout;
    private LinearLayout menuLayout1, menuLayout2, menuLayout3;
    private TextView menuNameView1, menuNameView2, menuNameView3;
    private ImageView menuIconView1, menuIconView2, menuIconView3;
    private ListView firstMenuList, secondMenuList, thirdMenuList;
    private LinearLayout menuListLayout;

    private Contact contact;

    private SingleChatListAdapter chatAdapter;
    /**
     * Backing list of the adapter, ordered oldest first. loadMessages inserts older pages at index
     * 0, while events and broadcasts append at the end or replace an item in place.
     */
    private List<ChatListItem> chatItems;
    /**
     * Holds the "chat_message" intent extra. The methods shown here declare locals with the same
     * name, which hide this field.
     */
    private ChatMessage chatMessage;

    private NewMessageBroadcastReceiver messageReceiver = null;

    /**
     * Sized by renderMenu to the smaller of three and the category count. It maps a category index
     * to its drop-down ListView.
     */
    private ListView[] menuListViews;
    /**
     * A single adapter shared by all three drop-down lists. showChildMenu swaps its data to the
     * tapped category, so item clicks always resolve against the category opened last.
     */
    private SelectMenuListAdapter selectMenuAdapter;

    private List<UsersShowMenuListResponse.Category> menuCategories;

    /**
     * Keeps exactly one of the more and send buttons visible depending on whether the input holds
     * text, and always hides the fold button. This is why the send button never shows for an empty
     * input.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (msgInput.getText().length() > 0) {
                moreButton.setVisibility(View.GONE);
                foldButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
            } else {
                moreButton.setVisibility(View.VISIBLE);
                foldButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Starts the chat with the contact serialized under "contact". If contact is null no extra is
     * added, and onCreate will then finish at once.
     */
    public static void launch(Activity activity, Contact contact) {
        Intent intent = new Intent();
        if (contact != null) {
            intent.putExtra("contact", contact);
        }
        intent.setClass(activity, ChatActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_chat);
        context = this;

        Intent intent = getIntent();
        // The extra is read only when present and non-null. Otherwise contact stays null and the
        // check below ends the activity.
        if (intent.hasExtra("contact") && intent.getSerializableExtra("contact") != null) {
            contact = (Contact) intent.getSerializableExtra("contact");
        }
        if (intent.hasExtra("chat_message") && intent.getSerializableExtra("chat_message") != null) {
            chatMessage = (ChatMessage) intent.getSerializableExtra("chat_message");
        }

        // With no contact there is nothing to show. The method returns before any views, the
        // receiver, the sensor or the EventBus subscription are set up.
        if (contact == null) {
            finish();
            return;
        }
        screenName = contact.getScreenName();
        uniqueId = String.valueOf(contact.getId());
        // Must run before initViews because it fills the emoji container that faceChooseLayout
        // belongs to.
        addEmojiFragment(false);

        initViews();
        // Listens for "new_chat_message_received" broadcasts, which NewMessageBroadcastReceiver
        // filters by this contact. The null check keeps a second registration from happening if
        // onCreate logic runs again.
        if (messageReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("new_chat_message_received");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            messageReceiver = new NewMessageBroadcastReceiver();
            registerAppReceiver(messageReceiver, intentFilter);
        }
        // Order matters here. initChatList needs chatListView from initViews, and loadMessages
        // reads chatItems.size() and notifies chatAdapter, so both must exist before the first
        // page loads.
        initChatList();
        soundMeter = new SoundMeter();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        loadMessages();

        // Subscribes the three onEventMainThread handlers. onDestroy unregisters them.
        EventBus.getDefault().register(this);

        captureFile = FileUtils.getCacheFileInDir("chat", "tempCapture.jpg");
        captureUri = Uri.fromFile(captureFile);

        // If the contact belongs to a class other than the current one, the current class is
        // switched to the matching entry from the class list. The return only leaves the loop,
        // since this is the last step of onCreate.
        if (contact.getClassId() > 0 && contact.getClassId() != Common.getInstance().getCurrentClassId()) {
            if (Common.getInstance().getAllClasses() != null && Common.getInstance().getAllClasses().getAll().size() > 0) {
                for (SchoolClass schoolClass : Common.getInstance().getAllClasses().getAll()) {
                    if (schoolClass.getId() == contact.getClassId()) {
                        Common.getInstance().setCurrentClass(schoolClass);
                        return;
                    }
                }
            }
        }
    }

    private void initViews() {
        initTopBar();
        serverErrorView = (TextView) findViewById(R.id.tv_server_error);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Resolves the theme's highlightedTextColor attribute to a resource id so the refresh
        // spinner follows the active theme.
        int highlightedTextColorId = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        swipeRefreshLayout.setColorSchemeResources(highlightedTextColorId);

        // Pull-to-refresh is turned off. Older pages instead load through the first-item-visible
        // callback set below.
        swipeRefreshLayout.setEnabled(false);

        recordButton = (TextView) findViewById(R.id.btn_rcd);
        msgInput = (EditText) findViewById(R.id.msg_input);
        sendButton = (Button) findViewById(R.id.msg_send);
        soundButton = (Button) findViewById(R.id.sound_btn);
        moreButton = (Button) findViewById(R.id.more_btn);
        foldButton = (Button) findViewById(R.id.fold_btn);
        faceButton = (Button) findViewById(R.id.face_btn);
        keyboardFaceButton = (Button) findViewById(R.id.keyboard_face);
        keyboardSoundButton = (Button) findViewById(R.id.keyboard_sound);
        micImage = (ImageView) findViewById(R.id.img1);
        cancelRecordImage = (ImageView) findViewById(R.id.sc_img1);
        deleteRecordLayout = (LinearLayout) findViewById(R.id.del_re);
        voiceRecordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voiceLoadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voiceTooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);

        recordPopup = findViewById(R.id.rcChat_popup);
        volumeImage = (ImageView) findViewById(R.id.volume);
        moreLayout = (LinearLayout) findViewById(R.id.more_layout);
        faceChooseLayout = findViewById(R.id.ll_facechoose);
        photoLayout = (LinearLayout) findViewById(R.id.photo);
        cameraLayout = (LinearLayout) findViewById(R.id.camera);

        sendButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        foldButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        keyboardFaceButton.setOnClickListener(this);
        keyboardSoundButton.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        photoLayout.setOnClickListener(this);

        msgInput.addTextChangedListener(inputWatcher);
        // Touching the input forces the soft keyboard open, closes the emoji panel through
        // toggleFaceKeyboard and hides the more panel. Returning false lets the EditText still
        // handle the touch for cursor placement.
        msgInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                        msgInput, InputMethodManager.SHOW_FORCED);
                if (faceChooseLayout.getVisibility() == View.VISIBLE) {
                    toggleFaceKeyboard();
                }
                moreLayout.setVisibility(View.GONE);

                return false;
            }
        });
        // This listener consumes nothing. Hold-to-talk gestures are handled by the activity's
        // onTouchEvent, which hit-tests against this button's window position.
        recordButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        chatListView = (LoadMoreListView) findViewById(R.id.lmlv_chat);
        chatListView.setOnTouchListener(this);
        // When the list scrolls to its top item, the next older page is loaded. Its offset is the
        // number of items already shown.
        chatListView.setOnFirstItemVisibleListener(new LoadMoreListView.OnFirstItemVisibleListener() {
            @Override
            public void onFirstItemVisible() {
                LogUtil.error(TAG, "onFirstItemVisible");
                loadMessages();
            }
        });

        // The input bar is hidden entirely for the contact whose id is 1, so no messages can be
        // composed to it.
        if (contact.getId() == 1) {
            findViewById(R.id.rl_bottom).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE);
        }

        msgEntryLayout = (RelativeLayout) findViewById(R.id.msg_entry);
        msgEntryArticleLayout = (RelativeLayout) findViewById(R.id.msg_entry_article);
        closeKeyboardLayout = (LinearLayout) findViewById(R.id.lin_close_keyboard);
        openKeyboardLayout = (LinearLayout) findViewById(R.id.lin_open_keyboard);
        menuLayout1 = (LinearLayout) findViewById(R.id.lin_menu1);
        menuLayout2 = (LinearLayout) findViewById(R.id.lin_menu2);
        menuLayout3 = (LinearLayout) findViewById(R.id.lin_menu3);

        openKeyboardLayout.setOnClickListener(this);
        closeKeyboardLayout.setOnClickListener(this);
        menuLayout1.setOnClickListener(this);
        menuLayout2.setOnClickListener(this);
        menuLayout3.setOnClickListener(this);

        menuNameView1 = (TextView) findViewById(R.id.tv_menu_name1);
        menuNameView2 = (TextView) findViewById(R.id.tv_menu_name2);
        menuNameView3 = (TextView) findViewById(R.id.tv_menu_name3);

        menuIconView1 = (ImageView) findViewById(R.id.menuIcon1);
        menuIconView2 = (ImageView) findViewById(R.id.menuIcon2);
        menuIconView3 = (ImageView) findViewById(R.id.menuIcon3);

        firstMenuList = (ListView) findViewById(R.id.lv_menu_first);
        secondMenuList = (ListView) findViewById(R.id.lv_menu_second);
        thirdMenuList = (ListView) findViewById(R.id.lv_menu_third);
        menuListLayout = (LinearLayout) findViewById(R.id.lin_menu_list);

        // Only type 1000 contacts fetch the menu. For other contacts the menu views never get data
        // or click behaviour.
        if (contact.getType() == 1000) {
            loadMenuList();
            menuListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the dim overlay closes it and any open list. Lists are set INVISIBLE
                    // rather than GONE because showChildMenu reopens a list only when it is
                    // INVISIBLE; renderMenu sets unused lists GONE so they can never open.
                    v.setVisibility(View.GONE);
                    if (firstMenuList.getVisibility() == View.VISIBLE) {
                        firstMenuList.setVisibility(View.INVISIBLE);
                    }
                    if (secondMenuList.getVisibility() == View.VISIBLE) {
                        secondMenuList.setVisibility(View.INVISIBLE);
                    }
                    if (thirdMenuList.getVisibility() == View.VISIBLE) {
                        thirdMenuList.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(screenName);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        ImageView infoView = (ImageView) findViewById(R.id.iv_top_bar_info);
        infoView.setImageResource(ThemeUtils.resolveThemeAttribute(this, R.attr.topBarUserInfoImageView).resourceId);
        infoView.setOnClickListener(this);
    }

    private void initChatList() {
        chatItems = new ArrayList<>();
        chatAdapter = new SingleChatListAdapter(this, chatItems, contact);
        chatAdapter.setOnResendViewClickListener(this);
        chatListView.setAdapter(chatAdapter);
    }

    @Override
    public void onClick(View v) {
        // Every branch sets the bar buttons itself. The more, fold, send, face, keyboard-face,
        // sound and keyboard-sound buttons form pairs where usually one of each pair is visible.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.iv_top_bar_info:// 点击跳转到个人信息界面
                LogUtil.error(TAG, "R.id.iv_top_bar_info");
                Intent intent = new Intent(this, ChatPersonDetailInfoActivity.class);
                intent.putExtra("contact", contact);
                startActivity(intent);
                break;
            // Switches from the menu bar back to the text bar and closes any open menu list. If
            // the text input is showing it hides the keyboard and then gives the input focus.
            case R.id.lin_open_keyboard:
                msgEntryArticleLayout.setVisibility(View.GONE);
                msgEntryLayout.setVisibility(View.VISIBLE);
                hideMenuLists();
                if (msgInput.getVisibility() == View.VISIBLE) {
                    hideSoftInput();
                    msgInput.setFocusable(true);
                    msgInput.setSelected(true);
                    msgInput.requestFocus();
                }
                break;
            // Switches back to the menu bar and toggles the soft keyboard.
            case R.id.lin_close_keyboard:
                msgEntryArticleLayout.setVisibility(View.VISIBLE);
                msgEntryLayout.setVisibility(View.GONE);
                toggleSoftInput();
                break;

            // Enters voice mode: it hides the keyboard and emoji panel, shows the hold-to-talk
            // button in place of the input, and swaps the sound button for the keyboard-sound
            // button. If the input is already hidden, it only swaps the record button back to the
            // input.
            case R.id.sound_btn:
                if (msgInput.getVisibility() == View.VISIBLE) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
                    faceChooseLayout.setVisibility(View.GONE); // 表情

                    recordButton.setVisibility(View.VISIBLE);
                    msgInput.setVisibility(View.GONE);
                    soundButton.setVisibility(View.GONE);
                    keyboardSoundButton.setVisibility(View.VISIBLE);
                } else {
                    recordButton.setVisibility(View.GONE);
                    msgInput.setVisibility(View.VISIBLE);
                }

                break;
            // Leaves voice mode: it restores and focuses the input, toggles the keyboard, and puts
            // the sound button back in place of the keyboard-sound button.
            case R.id.keyboard_sound:
                // 切换到文字
                recordButton.setVisibility(View.GONE);
                msgInput.setVisibility(View.VISIBLE);
                msgInput.setFocusable(true);
                msgInput.setSelected(true);
                msgInput.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                        0, InputMethodManager.HIDE_NOT_ALWAYS);

                soundButton.setVisibility(View.VISIBLE);
                keyboardSoundButton.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                break;
            // Opens the attachment panel. It replaces more with fold, closes the emoji panel, and
            // forces text mode so the panel never appears together with the record button.
            case R.id.more_btn:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(msgInput.getWindowToken(), 0); // 使键盘下
                moreButton.setVisibility(View.GONE);
                foldButton.setVisibility(View.VISIBLE);
                faceButton.setVisibility(View.VISIBLE);
                keyboardFaceButton.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                faceChooseLayout.setVisibility(View.GONE);
                keyboardSoundButton.setVisibility(View.GONE);
                soundButton.setVisibility(View.VISIBLE);

                recordButton.setVisibility(View.GONE);
                msgInput.setVisibility(View.VISIBLE);
                break;
            // Closes the attachment panel and restores whichever of send or more matches the
            // input, using the same rule as inputWatcher.
            case R.id.fold_btn:
                if (msgInput.getText().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }
                foldButton.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                msgInput.requestFocus();
                break;
            // Clears the input, then sends the text with every backslash doubled. For example,
            // typed text a\b is sent as a\\b.
            case R.id.msg_send:
                if (msgInput.getText().toString() != null) {
                    String msg = msgInput.getText().toString();
                    msgInput.setText("");
                    sendText(msg.replace("\\", "\\\\"));
                }
                break;
            // Hides the keyboard and attachment panel. The emoji panel is shown 100 ms later,
            // after the keyboard has begun to close. The bar switches to text mode with the
            // keyboard-face button in place of the face button.
            case R.id.face_btn:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(msgInput.getWindowToken(), 0);
                moreLayout.setVisibility(View.GONE);
                moreLayout.postDelayed(new Runnable() {

                    public void run() {
                        faceChooseLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);
                recordButton.setVisibility(View.GONE);
                msgInput.setVisibility(View.VISIBLE);
                // 切换到文字
                msgInput.setFocusable(true);
                msgInput.setSelected(true);
                msgInput.requestFocus();
                if (msgInput.getText().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                    foldButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                    foldButton.setVisibility(View.GONE);
                }
                faceButton.setVisibility(View.GONE);
                keyboardFaceButton.setVisibility(View.VISIBLE);
                keyboardSoundButton.setVisibility(View.GONE);
                soundButton.setVisibility(View.VISIBLE);
                faceButton.setVisibility(View.GONE);
                keyboardFaceButton.setVisibility(View.VISIBLE);
                break;
            case R.id.keyboard_face:
                toggleFaceKeyboard();
                break;
            // Resets the bar to its idle state with more visible and the panel closed, then opens
            // the album picker. The result comes back through onActivityResult with
            // REQUEST_CODE_17.
            case R.id.photo:
                sendButton.setVisibility(View.GONE);
                foldButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);

                openAlbum();
                break;
            // Same bar reset as for photos, then launches the camera. Its result comes back with
            // REQUEST_CODE_18.
            case R.id.camera:

                sendButton.setVisibility(View.GONE);
                foldButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);
                openCamera();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the child items of category index in that category's drop-down list, reusing one
     * adapter. The loop opens the tapped list only if it was INVISIBLE and sets every other list
     * INVISIBLE, so a second tap on the same category closes its list. For example, with index 1
     * hidden, the overlay and list 1 appear and lists 0 and 2 hide.
     */
    private void showChildMenu(int index, List<UsersShowMenuListResponse.ChildMenu> childMenuList) {
        if (selectMenuAdapter == null) {
            selectMenuAdapter = new SelectMenuListAdapter(this, childMenuList);
        } else {
            selectMenuAdapter.setData(childMenuList);
            selectMenuAdapter.notifyDataSetChanged();
        }
        menuListViews[index].setAdapter(selectMenuAdapter);
        for (int i = 0; i < menuListViews.length; i++) {
            if (i == index && menuListViews[i].getVisibility() == View.INVISIBLE) {
                menuListLayout.setVisibility(View.VISIBLE);
                menuListViews[i].setVisibility(View.VISIBLE);
            } else {
                menuListViews[i].setVisibility(View.INVISIBLE);
            }
        }
        // Rows without a URL do nothing. A row with a URL opens it in BrowserActivity and closes
        // the menus.
        menuListViews[index].setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!TextUtils.isEmpty(selectMenuAdapter.getChildMenu(position).getUrl())) {
                    Intent intent = new Intent(ChatActivity.this, BrowserActivity.class);
                    intent.putExtra("url", selectMenuAdapter.getChildMenu(position).getUrl());
                    startActivity(intent);
                    hideMenuLists();
                }
            }
        });
    }

    /**
     * Requests the menu for this contact with caching on. Both the cached and the network response
     * call renderMenu, so the menu can be built twice: first from cache, then from fresh data.
     */
    private void loadMenuList() {
        UsersShowMenuListRequest request = new UsersShowMenuListRequest(contact.getId(), new ResponseAdapter<UsersShowMenuListResponse>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onResponse(UsersShowMenuListResponse response) {
                super.onResponse(response);
                renderMenu(response);
            }

            @Override
            public void onCacheResponse(UsersShowMenuListResponse response) {
                super.onCacheResponse(response);
                renderMenu(response);
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                super.onErrorResponse(e);
                // A CustomError carries the server's error text, which is shown. Any other failure
                // shows the generic network error string.
                if (e instanceof CustomError) {
                    InterfaceResponse response = ((CustomError) e).getResponse();
                    Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Does nothing on a null or empty category list, so the text bar stays in place. Otherwise it
     * switches to the menu bar and binds up to three categories to the fixed slots.
     */
    private void renderMenu(UsersShowMenuListResponse response) {
        if (response == null || response.getCategoryList() == null || response.getCategoryList().isEmpty()) {
            return;
        }
        msgEntryLayout.setVisibility(View.GONE);
        msgEntryArticleLayout.setVisibility(View.VISIBLE);
        closeKeyboardLayout.setVisibility(View.VISIBLE);
        menuCategories = response.getCategoryList();

        View[] menuLayouts = new View[]{menuLayout1, menuLayout2, menuLayout3};
        View[] menuIcons = new View[]{menuIconView1, menuIconView2, menuIconView3};
        TextView[] menuNames = new TextView[]{menuNameView1, menuNameView2, menuNameView3};

        // Caps the list array at three. For example, five categories give an array of length
        // three. The loop returns when i reaches 3, which also skips the hiding switch; that
        // switch only acts on sizes 1 and 2.
        menuListViews = new ListView[menuCategories.size() > 3 ? 3 : menuCategories.size()];
        for (int i = 0; i < menuCategories.size(); i++) {
            // at most three menus can be shown
            if (i >= 3) {
                return;
            } else {
                if (i == 0) {
                    menuListViews[i] = firstMenuList;
                } else if (i == 1) {
                    menuListViews[i] = secondMenuList;
                } else {
                    menuListViews[i] = thirdMenuList;
                }
            }
            menuNames[i].setText(menuCategories.get(i).getCategoryName());
            if (menuCategories.get(i).getChildMenuList() == null || menuCategories.get(i).getChildMenuList().isEmpty()) {
                menuIcons[i].setVisibility(View.GONE);
            } else {
                menuIcons[i].setVisibility(View.VISIBLE);
            }
            final int index = i;
            // A category without children opens its URL directly, if it has one. A category with
            // children opens its drop-down list. The index is captured as a final copy so each
            // listener keeps its own slot.
            menuLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menuCategories.get(index).getChildMenuList() == null || menuCategories.get(index).getChildMenuList().isEmpty()) {
                        if (!TextUtils.isEmpty(menuCategories.get(index).getUrl())) {
                            Intent intent = new Intent(ChatActivity.this, BrowserActivity.class);
                            intent.putExtra("url", menuCategories.get(index).getUrl());
                            startActivity(intent);
                            hideMenuLists();
                        }
                    } else {
                        showChildMenu(index, menuCategories.get(index).getChildMenuList());
                    }
                }
            });
        }

        // Case 1 deliberately falls through into case 2. With one category, slots two and three
        // are hidden; with two, only slot three is. GONE lists are never reopened by
        // showChildMenu.
        switch (menuCategories.size()) {
            case 1:
                menuLayout2.setVisibility(View.GONE);
                secondMenuList.setVisibility(View.GONE);
            case 2:
                menuLayout3.setVisibility(View.GONE);
                thirdMenuList.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Uses INVISIBLE, not GONE, for the lists so that they can be reopened. GONE slots set by
     * renderMenu stay GONE.
     */
    private void hideMenuLists() {
        if (firstMenuList.getVisibility() == View.VISIBLE) {
            firstMenuList.setVisibility(View.INVISIBLE);
        }
        if (secondMenuList.getVisibility() == View.VISIBLE) {
            secondMenuList.setVisibility(View.INVISIBLE);
        }
        if (thirdMenuList.getVisibility() == View.VISIBLE) {
            thirdMenuList.setVisibility(View.INVISIBLE);
        }
        menuListLayout.setVisibility(View.GONE);
    }

    /**
     * 切换表情和键盘
     */
    public void toggleFaceKeyboard() {
        // The first two assignments are overridden by the lines after them. The end result is
        // always the face button shown, the keyboard-face button and emoji panel hidden, and the
        // soft keyboard toggled.
        faceButton.setVisibility(View.GONE);
        keyboardFaceButton.setVisibility(View.VISIBLE);
        faceChooseLayout.setVisibility(View.GONE);
        keyboardFaceButton.setVisibility(View.GONE);
        faceButton.setVisibility(View.VISIBLE);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        LogUtil.error(TAG, "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data != null: " + (data != null));
        // 回调
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. The camera result needs no data intent because the
        // picture is written to captureUri, while album and phrase results need data.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_18) {// 拍照
                // The file exists only if the camera wrote a new picture, since openCamera deleted
                // the old one. The image is compressed into the "chat" cache before sending, and a
                // null PictureInfo shows an error toast.
                if (captureFile.exists()) {
                    PictureInfo pictureInfo = PictureUtils.compressPicture("chat", captureUri);
                    if (pictureInfo == null) {
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    } else {
                        sendPicture(pictureInfo);
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                }
                moreButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
            } else if (data != null) {
                if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_17) {// 选择图片
                    // Each selected URI is compressed and sent as its own picture message, so
                    // choosing three images queues three messages. A failure for one image shows a
                    // toast but does not stop the rest.
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra("uris");
                    for (Uri uri : uris) {
                        LogUtil.error(TAG, "uri: " + uri);
                    }
                    for (Uri uri : uris) {
                        PictureInfo pictureInfo = PictureUtils.compressPicture("chat", uri);
                        if (pictureInfo == null) {
                            Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                        } else {
                            sendPicture(pictureInfo);
                        }
                    }
                    moreButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                } else if (requestCode == 10002) { // 选择老师常用语
                    if (data.hasExtra("teacher_phrase_insert") && !TextUtils.isEmpty(data.getStringExtra("teacher_phrase_insert"))) {
                        msgInput.setText(msgInput.getText() + data.getStringExtra("teacher_phrase_insert"));
                        msgInput.setSelection(msgInput.getText().length());
                        moreButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        // Runs for every result, including cancelled ones, so the attachment panel is always
        // closed on return.
        foldButton.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);
    }

    /**
     * Handles hold-to-talk using raw event coordinates compared with window positions from
     * getLocationInWindow. A press inside the record button starts recording; release either
     * cancels, if inside the delete area, or sends. Moving above the button shows the cancel area.
     * It always returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int[] pos = new int[2];
        recordButton.getLocationInWindow(pos);
        int buttonTopHight = pos[1];
        int buttonLeftWidth = pos[0];
        int buttonWidth = recordButton.getWidth();
        int buttonHeight = recordButton.getHeight();

        int[] delPos = new int[2];
        deleteRecordLayout.getLocationInWindow(delPos);
        int delButtonTopHight = delPos[1];
        int delButtonLeftWidth = delPos[0];
        if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
            // Recording needs external storage. Without it a toast is shown and nothing starts.
            boolean hasSdcard = Environment.getExternalStorageDirectory().exists();
            if (!hasSdcard) {
                Toast.makeText(this, R.string.hint_no_card_no_voice, Toast.LENGTH_LONG).show();
                return false;
            }
            // All three checks, together with the first, keep the press within the record button's
            // rectangle. Presses elsewhere leave recordState at 1.
            if (event.getY() > buttonTopHight) {
                if (event.getX() > buttonLeftWidth
                        && event.getX() < (buttonLeftWidth + buttonWidth)
                        && event.getY() < (buttonTopHight + buttonHeight)) {
                    LogUtil.error(TAG, "开始录音");
                    recordButton.setBackgroundResource(ThemeUtils.resolveThemeAttribute(context, R.attr.holdToSpeakTextViewBackgroundPressed).resourceId);
                    recordPopup.setVisibility(View.VISIBLE);
                    voiceLoadingHint.setVisibility(View.VISIBLE);
                    voiceRecordingHint.setVisibility(View.GONE);
                    voiceTooShortHint.setVisibility(View.GONE);
                    // After 300 ms the loading hint is replaced by the recording hint, unless a
                    // too-short hint from the previous attempt is still showing.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (!tooShortPending) {
                                voiceLoadingHint.setVisibility(View.GONE);
                                voiceRecordingHint.setVisibility(View.VISIBLE);
                            }
                        }
                    }, meterUpdateDelayMs);

                    micImage.setVisibility(View.VISIBLE);
                    deleteRecordLayout.setVisibility(View.GONE);

                    // The file name comes from the start time. For example, a start of 1000 ms
                    // gives 1000.amr.
                    recordStartTime = System.currentTimeMillis();
                    recordFileName = recordStartTime + ".amr";
                    startRecording(recordFileName);
                    recordState = 2;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && recordState == 2) {// 松开手势时执行录制完成
            recordButton.setBackgroundResource(ThemeUtils.resolveThemeAttribute(context, R.attr.holdToSpeakTextViewBackgroundNormal).resourceId);
            // A release inside the delete area counts as a cancel. The meter is stopped and the
            // recorded file under the cache path is removed, so nothing is sent.
            if (event.getY() >= delButtonTopHight
                    && event.getY() <= delButtonTopHight
                    + deleteRecordLayout.getHeight()
                    && event.getX() >= delButtonLeftWidth
                    && event.getX() <= delButtonLeftWidth
                    + deleteRecordLayout.getWidth()) {

                LogUtil.error(TAG, "录音取消");
                recordPopup.setVisibility(View.GONE);
                micImage.setVisibility(View.VISIBLE);

                deleteRecordLayout.setVisibility(View.GONE);
                stopRecordingMeter();
                recordState = 1;
                File file = new File(FileCache.getCachePath() + recordFileName);
                if (file.exists()) {
                    file.delete();
                }
            } else { // 录音完成
                LogUtil.error(TAG, "录音完成");

                voiceRecordingHint.setVisibility(View.GONE);
                stopRecordingMeter();
                recordEndTime = System.currentTimeMillis();
                recordState = 1;
                // Whole seconds, truncated. For example, 1999 ms gives 1 and is sent, while 999 ms
                // gives 0 and takes the too-short path.
                int recordTime = (int) ((recordEndTime - recordStartTime) / 1000);
                if (recordTime < 1) {// .只有大于一秒钟才上传
                    // A too-short recording is deleted from the chat cache, the too-short hint
                    // shows for 500 ms, and then the popup closes and tooShortPending clears. The
                    // early return skips the cancel-area update below.
                    File shortFile = FileUtils.getCacheFileInDir("chat", recordFileName);
                    if (shortFile.exists()) {
                        shortFile.delete();
                    }
                    tooShortPending = true;
                    voiceLoadingHint.setVisibility(View.GONE);
                    voiceRecordingHint.setVisibility(View.GONE);
                    voiceTooShortHint.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            voiceTooShortHint.setVisibility(View.GONE);
                            recordPopup.setVisibility(View.GONE);
                            tooShortPending = false;
                        }
                    }, 500);
                    return false;
                }
                recordPopup.setVisibility(View.GONE);
                sendVoice(recordTime);
            }

        }
        // Runs for every event, moves included. Above the record button the mic icon is replaced
        // by the cancel area, which is highlighted and animated when the finger is over it; below
        // that line the mic icon returns.
        if (event.getY() < buttonTopHight) {
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
            Animation operatingAnim2 = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);

            micImage.setVisibility(View.GONE);
            deleteRecordLayout.setVisibility(View.VISIBLE);
            deleteRecordLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
            if (event.getY() >= delButtonTopHight
                    && event.getY() <= delButtonTopHight
                    + deleteRecordLayout.getHeight()
                    && event.getX() >= delButtonLeftWidth
                    && event.getX() <= delButtonLeftWidth
                    + deleteRecordLayout.getWidth()) {
                deleteRecordLayout
                        .setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                cancelRecordImage.startAnimation(operatingAnim);
                cancelRecordImage.startAnimation(operatingAnim2);
            }
        } else {
            micImage.setVisibility(View.VISIBLE);
            deleteRecordLayout.setVisibility(View.GONE);
            deleteRecordLayout.setBackgroundResource(0);
        }
        return false;
    }

    /**
     * Starts the meter writing to the given file and the first amplitude poll. volumeUpdater keeps
     * rescheduling itself until stopRecordingMeter removes it.
     */
    private void startRecording(String recordFileName) {
        soundMeter.start(recordFileName);
        handler.postDelayed(volumeUpdater, meterUpdateDelayMs);
    }

    /**
     * The pending poll is removed before the meter stops so that volumeUpdater does not read a
     * stopped meter. The icon is then reset to the lowest level.
     */
    private void stopRecordingMeter() {
        handler.removeCallbacks(volumeUpdater);
        soundMeter.stop();
        volumeImage.setImageResource(R.drawable.amp1);
    }

    /**
     * Polls the amplitude every 300 ms and reposts itself. This loop runs until stopRecordingMeter
     * or onDestroy removes it.
     */
    private Runnable volumeUpdater = new Runnable() {
        @Override
        public void run() {
            double amp = soundMeter.getAmplitude();
            updateVolumeIcon(amp);

            handler.postDelayed(volumeUpdater, meterUpdateDelayMs);
        }
    };

    /**
     * The amplitude is truncated to an int and mapped in steps of two, from amp1 for 0–1 up to
     * amp6 for 10–11. For example, 5.9 becomes 5 and shows amp3. Any value of 12 or more, or a
     * negative one, falls to default and shows amp7.
     */
    private void updateVolumeIcon(double volume) {
        switch ((int) volume) {
            case 0:
            case 1:
                volumeImage.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                volumeImage.setImageResource(R.drawable.amp2);
                break;
            case 4:
            case 5:
                volumeImage.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volumeImage.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volumeImage.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                volumeImage.setImageResource(R.drawable.amp6);
                break;
            default:
                volumeImage.setImageResource(R.drawable.amp7);
                break;
        }
    }

    /**
     * Fetches the next older page for this user and contact, newest first, with offset equal to
     * the items already shown and limit pageSize. For example, with 25 shown it fetches the 26th
     * to 45th newest rows, reverses them to oldest first and inserts them at the top. An empty
     * result changes nothing.
     */
    private void loadMessages() {
        LogUtil.error(TAG, "getData: " + chatItems.size());
        Dao<ChatMessage, ?> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
        try {
            QueryBuilder<ChatMessage, ?> builder = dao.queryBuilder();
            builder.orderBy("_id", false);
            builder.offset((long) chatItems.size());
            builder.limit((long) pageSize);
            List<ChatMessage> messageList = builder.where().eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .and().eq("unique_id", contact.getId()).query();
            if (messageList != null && messageList.size() > 0) {
                Collections.reverse(messageList);
                List<ChatListItem> tempList = new ArrayList<>();
                Set<String> ackedIds = new HashSet<>();
                for (int i = 0; i < messageList.size(); i++) {
                    ChatMessage chatMessage = messageList.get(i);
                    ChatListItem item = new ChatListItem(chatMessage);
                    // The first row of each page always shows a time header. Later rows show one
                    // only if they come more than 120000 ms (two minutes) after the row before, so
                    // messages 90 seconds apart share a header.
                    if (i == 0) {
                        item.setShowTime(true);
                    } else {
                        ChatMessage perviousChatMessage = messageList.get(i - 1);
                        if (chatMessage.getRealTime().getTime() - perviousChatMessage.getRealTime().getTime() > 120000L) {
                            item.setShowTime(true);
                        }
                    }
                    tempList.add(item);
                    // Collects ids of received messages whose acked status is not 3, for contacts
                    // other than type 1000. The set removes duplicates before the single ack job
                    // is queued.
                    if (contact.getType() != 1000
                            && !chatMessage.isFromMe()
                            && chatMessage.getAckedStatus() != 3) {
                        ackedIds.add(chatMessage.getId());
                    }
                }
                // Prepending keeps older pages above the items already shown. Selecting the last
                // row of the new page keeps the view near where the user was. On the first load,
                // that row is the newest message.
                chatItems.addAll(0, tempList);
                chatAdapter.notifyDataSetChanged();
                chatListView.setSelection(messageList.size() - 1);

                Logger.d("ackedIds: " + ackedIds);
                if (!ackedIds.isEmpty()) {
                    MyApplication.getInstance().getJobManager().addJobInBackground(new SendAckedMessageJob(uniqueId, ackedIds));
                }

                // Marks every undelivered incoming row for this contact as delivered, not just the
                // rows in this page, and then refreshes the notification badge for this chat.
                UpdateBuilder updateBuilder = dao.updateBuilder();
                updateBuilder.where()
                        .eq("current_user_id", Common.getInstance().getCurrentUserId())
                        .and()
                        .eq("unique_id", contact.getId())
                        .and()
                        .eq("delivery_status", 0)
                        .and()
                        .eq("from_me", false);
                updateBuilder.updateColumnValue("delivery_status", 1);
                updateBuilder.update();

                NormalUtil.updateWechatBadge(NotificationUtil.getNotificationId("chat", contact.getId()));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a text payload with a 32-character hex id from a random UUID with its hyphens
     * removed, and type "0". The same id is the payload "id" and the messageId given to
     * enqueueMessage.
     */
    private void sendText(String messageText) {
        String messageId = UUID.randomUUID().toString().replaceAll("-", "");
        JSONObject messageJsonObject = new JSONObject();
        try {
            messageJsonObject.put("id", messageId);
            messageJsonObject.put("app_id", contact.getAppId());
            messageJsonObject.put("class_id", contact.getClassId());
            messageJsonObject.put("nickname", getNickname());
            messageJsonObject.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            messageJsonObject.put("type", String.valueOf(0));
            messageJsonObject.put("content", messageText);
            // The uuid key is added only when the current user has a non-empty one.
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                messageJsonObject.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueueMessage(messageId, messageJsonObject);
    }

    /**
     * Picture payload, type "1". The content is a file URI of the compressed local image, and
     * width and height come from the compression result.
     */
    private void sendPicture(PictureInfo pictureInfo) {
        // 发送图片
        String messageId = UUID.randomUUID().toString().replaceAll("-", "");
        JSONObject messageJsonObject = new JSONObject();
        try {
            messageJsonObject.put("id", messageId);
            messageJsonObject.put("app_id", contact.getAppId());
            messageJsonObject.put("class_id", contact.getClassId());
            messageJsonObject.put("nickname", getNickname());
            messageJsonObject.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            messageJsonObject.put("type", String.valueOf(1));
            messageJsonObject.put("content", Uri.fromFile(pictureInfo.getFile()).toString());
            messageJsonObject.put("image_width", pictureInfo.getWidth());
            messageJsonObject.put("image_height", pictureInfo.getHeight());
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                messageJsonObject.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueueMessage(messageId, messageJsonObject);
    }

    /**
     * Voice payload, type "2". The content is the chat-cache URI of recordFileName as it is at
     * call time, and the length is in whole seconds.
     */
    private void sendVoice(int recordTime) {
        String messageId = UUID.randomUUID().toString().replaceAll("-", "");
        JSONObject messageJsonObject = new JSONObject();
        try {
            messageJsonObject.put("id", messageId);
            messageJsonObject.put("app_id", contact.getAppId());
            messageJsonObject.put("class_id", contact.getClassId());
            messageJsonObject.put("nickname", getNickname());
            messageJsonObject.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            messageJsonObject.put("type", String.valueOf(2));
            messageJsonObject.put("content", Uri.fromFile(FileUtils.getCacheFileInDir("chat", recordFileName)).toString());
            messageJsonObject.put("voice_length", recordTime);
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                messageJsonObject.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        enqueueMessage(messageId, messageJsonObject);
    }

    /**
     * Opens the full-screen viewer for a path or URL, passed under "path".
     */
    public static void showImage(Activity activity, String url) {
        Intent intent = new Intent();
        intent.putExtra("path", url);
        intent.setClass(activity, ShowWebImageActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Back first closes the attachment or emoji panel, resets the bar and hides the keyboard, and
     * consumes the key. Only when fold, the more panel and the emoji panel are all GONE does it
     * fall through to the default back behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if ((foldButton.getVisibility() == View.GONE)
                    && (moreLayout.getVisibility() == View.GONE)
                    && (faceChooseLayout.getVisibility() == View.GONE)) {
                return super.onKeyDown(keyCode, event);
            }

            if (moreButton != null) {
                moreButton.setVisibility(View.VISIBLE);
            }
            if (foldButton != null) {
                foldButton.setVisibility(View.GONE);
            }
            if (moreLayout != null) {
                moreLayout.setVisibility(View.GONE);
            }
            if (faceChooseLayout != null) {
                faceChooseLayout.setVisibility(View.GONE);
            }
            ViewUtils.hideKeyboard(msgInput);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives the audio mode chosen by onSensorChanged, either MODE_NORMAL or MODE_IN_CALL.
     */
    public interface OnSensorChangedListener {
        void onModeChanged(int audioMode);
    }

    /**
     * Touching the message list resets the bar to match the input text, closes both panels and
     * hides the keyboard. Returning false keeps list scrolling and clicks working.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (msgInput.getText().toString().length() > 0) {
            moreButton.setVisibility(View.GONE);
            foldButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            foldButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }
        if (moreLayout != null) {
            moreLayout.setVisibility(View.GONE);
        }

        if (faceChooseLayout != null) {
            faceChooseLayout.setVisibility(View.GONE);
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(msgInput.getWindowToken(),
                0); // 隐藏软键盘

        return false;
    }

    /**
     * Releases the adapter's player, unregisters the receiver and EventBus, and stops the meter if
     * a recording was still running. A receiver that is no longer registered triggers an
     * IllegalArgumentException, which is swallowed.
     */
    @Override
    protected void onDestroy() {
        if (chatAdapter != null) {
            chatAdapter.releasePlayer();
        }
        if (messageReceiver != null) {
            try {
                unregisterReceiver(messageReceiver);
                messageReceiver = null;
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is desired
                }
            }
        }
        EventBus.getDefault().unregister(this);
        if (recordState == 2) {
            stopRecordingMeter();
            recordState = 1;
        }
        super.onDestroy();
    }

    /**
     * Clears the shared chat status so this chat no longer counts as open. It stops proximity
     * updates and returns audio to normal if the sensor had left it in call mode.
     */
    @Override
    protected void onPause() {
        Common.getInstance().getChatStatus().setInChat(false);
        Common.getInstance().getChatStatus().setChatType(null);
        Common.getInstance().getChatStatus().setChatUniqueId(null);
        sensorManager.unregisterListener(this);
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        super.onPause();
    }


    /**
     * Marks this contact's chat as open, logs in to the online talk service if the user is logged
     * in, and starts proximity updates. The connection hint is refreshed using Common's pending
     * count as the state argument.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Common.getInstance().getChatStatus().setChatType(ChatActivity.moduleName);
        Common.getInstance().getChatStatus().setChatUniqueId(String.valueOf(contact.getId()));
        Common.getInstance().getChatStatus().setInChat(true);
        if (NormalUtil.isLoggedIn()) {
            FragmentOnline.loginOnlineTalk();
        }
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        updateConnectionHint(Common.getInstance().getPendingCount(), serverErrorView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Replaces the emojicons container each time, so calling it again from onNewIntent does not
     * stack fragments.
     */
    private void addEmojiFragment(boolean useSystemDefault) {
        EmojiconsFragment emojiconsFragment = EmojiconsFragment.newInstance(useSystemDefault);
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, emojiconsFragment).commit();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(msgInput, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(msgInput);
    }

    /**
     * Reuses this activity for a new intent. The contact changes only if the extra is present.
     * Views, the adapter and the list are rebuilt and the first page reloaded from offset 0, after
     * the old adapter's player is released. The EventBus subscription and sensor setup from
     * onCreate are kept.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("contact") && intent.getSerializableExtra("contact") != null) {
            contact = (Contact) intent.getSerializableExtra("contact");
        }
        if (intent.hasExtra("chat_message") && intent.getSerializableExtra("chat_message") != null) {
            chatMessage = (ChatMessage) intent.getSerializableExtra("chat_message");
        }
        screenName = contact.getScreenName();
        uniqueId = String.valueOf(contact.getId());
        addEmojiFragment(false);

        initViews();
        if (messageReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("new_chat_message_received");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            messageReceiver = new NewMessageBroadcastReceiver();
            registerAppReceiver(messageReceiver, intentFilter);
        }
        chatAdapter.releasePlayer();
        initChatList();
        soundMeter = new SoundMeter();
        loadMessages();

        if (contact.getClassId() > 0 && contact.getClassId() != Common.getInstance().getCurrentClassId()) {
            if (Common.getInstance().getAllClasses() != null && Common.getInstance().getAllClasses().getAll().size() > 0) {
                for (SchoolClass schoolClass : Common.getInstance().getAllClasses().getAll()) {
                    if (schoolClass.getId() == contact.getClassId()) {
                        Common.getInstance().setCurrentClass(schoolClass);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string when no user is logged in, so the nickname field is never null.
     */
    private String getNickname() {
        return Common.getInstance().getCurrentUser() == null ? "" : Common.getInstance().getCurrentUser().getScreenName();
    }

    /**
     * Handles message events only for this contact. ADD appends an item with the same two-minute
     * header rule, marks an undelivered received message as delivered in the database, and queues
     * an ack for received messages unless the contact is type 1000. UPDATE replaces the newest
     * item with the same id.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ChatMessageEvent event) {
        LogUtil.error(TAG, "onEventMainThread: type: " + event.getType());
        if (event == null
                || event.getChatMessage() == null
                || !event.getChatMessage().getUniqueId().equals(String.valueOf(contact.getId()))) {
            LogUtil.error(TAG, "onEventMainThread: return: ");
            return;
        }

        final ChatMessage chatMessage = event.getChatMessage();
        LogUtil.error(TAG, "onEventMainThread: id: " + chatMessage.getId());
        switch (event.getType()) {
            case ADD:
                ChatListItem item = new ChatListItem(chatMessage);
                if (chatItems.size() == 0) {
                    item.setShowTime(true);
                } else {
                    ChatMessage previousMessage = chatItems.get(chatItems.size() - 1).getChatMessage();
                    if (chatMessage.getRealTime().getTime() - previousMessage.getRealTime().getTime()
                            > 120000L) {
                        item.setShowTime(true);
                    }
                }
                chatItems.add(item);
                chatAdapter.notifyDataSetChanged();
                if (!chatMessage.isFromMe()
                        && chatMessage.getDeliveryStatus() == 0) {
                    chatMessage.setDeliveryStatus(1);
                    try {
                        Dao<ChatMessage, ?> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                        dao.update(chatMessage);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                if (contact.getType() != 1000
                        && !chatMessage.isFromMe()) {
                    Set<String> ackedIds = new HashSet<>();
                    ackedIds.add(chatMessage.getId());
                    MyApplication.getInstance().getJobManager().addJobInBackground(new SendAckedMessageJob(uniqueId, ackedIds));
                }
                break;
            case UPDATE:
                LogUtil.error(TAG, "onEventMainThread: case UPDATE: chatMessage.getId(): " + chatMessage.getId());
                // Searches from the newest item backwards and stops at the first match. The time
                // header flag is carried over so the list layout does not shift. On the main
                // thread, runOnUiThread runs the refresh at once.
                for (int i = chatItems.size() - 1; i >= 0; i--) {
                    if (chatItems.get(i).getChatMessage().getId().equals(chatMessage.getId())) {
                        ChatListItem oldChatItem = chatItems.get(i);
                        ChatListItem newChatItem = new ChatListItem(chatMessage);
                        newChatItem.setShowTime(oldChatItem.isShowTime());
                        chatItems.set(i, newChatItem);
                        LogUtil.error(TAG, "mAdapter.notifyDataSetChanged(): DeliveryStatus: " + chatMessage.getDeliveryStatus());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation in a full-width dialog with 20 dp padding. On confirm it logs in to
     * the online talk service again and queues a new SendMessageJob for the same stored message,
     * keeping its id.
     */
    @Override
    public void onResendClick(final int position, ChatListItem chatListItem) {
        final ChatMessage chatMessage = chatListItem.getChatMessage();
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(dialogContent);
        dialog.show();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        int padding = BaseInfoUtil.dipToPx(MyApplication.getInstance(), 20.0F);
        window.getDecorView().setPadding(padding, padding, padding, padding);
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        TextView titleView = (TextView) dialogContent.findViewById(R.id.tv_title);
        titleView.setText(R.string.hint);
        titleView.setVisibility(View.GONE);

        View divider = dialogContent.findViewById(R.id.view_divider);

        divider.setVisibility(View.GONE);

        TextView contentView = (TextView) dialogContent.findViewById(R.id.tv_content);
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(R.string.ask_resend);

        TextView leftView = (TextView) dialogContent.findViewById(R.id.tv_left);
        leftView.setText(R.string.cancel);

        TextView rightView = (TextView) dialogContent.findViewById(R.id.tv_right);
        rightView.setText(R.string.chat_resend);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                FragmentOnline.loginOnlineTalk();
                MyApplication.getInstance().getJobManager().addJobInBackground(new SendMessageJob(chatMessage));
            }
        });
    }

    /**
     * Opens the album picker allowing up to 9 images, with results returned through
     * onActivityResult under REQUEST_CODE_17.
     */
    private void openAlbum() {
        Intent intent = new Intent(this, XiangCeActivity.class);
        intent.putExtra("canSelectCount", 9);
        intent.putExtra("isSetResult", true);
        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_17);
    }

    /**
     * The old capture is deleted before launching, so onActivityResult can use the file's
     * existence to tell that a new picture was written to captureUri.
     */
    private void openCamera() {
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (captureFile.exists()) {
            captureFile.delete();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_18);
    }

    /**
     * Turns the payload into a ChatMessage for module "chat" and this contact's uniqueId, and
     * queues it in the background job manager. If that fails with a SQL or JSON error, it is only
     * logged and nothing is sent.
     */
    private void enqueueMessage(String messageId, JSONObject messageJsonObject) {
        LogUtil.error(TAG, "addSendMessageJob: " + messageJsonObject);
        try {
            ChatMessage chatMessage = SendMessageJob.createChatMessage("chat",
                    uniqueId,
                    messageId,
                    messageJsonObject.toString(),
                    null);
            SendMessageJob sendMessageJob = new SendMessageJob(chatMessage);
            MyApplication.getInstance().getJobManager().addJobInBackground(sendMessageJob);
        } catch (SQLException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A proximity reading at or above the sensor's maximum range counts as far: normal mode with
     * speakerphone on. A nearer reading switches to in-call mode with speakerphone off, routing
     * audio to the earpiece, and the listener is told either way.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_PROXIMITY:
                float range = event.values[0];

                float maximumRange = proximitySensor.getMaximumRange();
                Logger.d("maximumRange(): %s, range: %s", maximumRange, range);
                // For device models whose name contains the given string, readings of 3 or 5 are
                // compared against a maximum of 5. So 5 counts as far and 3 as near, whatever
                // maximum the sensor reports.
                if (BaseInfoUtil.getDeviceModel().toLowerCase().contains("coolpad")
                        && (range == 3.0f || range == 5.0f)) {
                    maximumRange = 5.0f;
                }
                Logger.d("maximumRange(): %s, range: %s", maximumRange, range);

                if (range >= maximumRange) {
                    LogUtil.error(TAG, "正常模式");
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    if (onSensorChangedListener != null) {
                        onSensorChangedListener.onModeChanged(AudioManager.MODE_NORMAL);
                    }
                } else {
                    LogUtil.error(TAG, "听筒模式");
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(false);
                    if (onSensorChangedListener != null) {
                        onSensorChangedListener.onModeChanged(AudioManager.MODE_IN_CALL);
                    }
                }
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setOnSensorChangedListener(ChatActivity.OnSensorChangedListener l) {
        onSensorChangedListener = l;
    }

    /**
     * Handles broadcast messages for this contact. With IS_UPDATE set it replaces the newest item
     * with the same id and keeps its header flag. If the flag is unset or no item matches, the
     * message is appended under the two-minute header rule. An undelivered received message is
     * then marked delivered. Unlike the EventBus path, it does not queue an ack.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.error(TAG, "NewMessageBroadcastReceiver.onReceive");
            //  消息广播处理
            if (intent.getAction().equals("new_chat_message_received")) {
                LogUtil.error(TAG, "NewMessageBroadcastReceiver.onReceive." +
                        "Constant.action.equals(Constant.BROADCAST.NEW_CHAT_MESSAGE_RECEIVED)");
                // Drops broadcasts with no "chat_message" extra or one that is not a ChatMessage
                // before anything casts it.
                if (!(intent.hasExtra("chat_message") &&
                        intent.getSerializableExtra("chat_message") != null &&
                        intent.getSerializableExtra("chat_message") instanceof ChatMessage)) {
                    return;
                }
                ChatMessage chatMessage = (ChatMessage) intent.getSerializableExtra("chat_message");
                if (!chatMessage.getUniqueId().equals(String.valueOf(contact.getId()))) {
                    return;
                }

                boolean isUpdated = false;
                LogUtil.error(TAG, "intent.getBooleanExtra(Constant.ARG.KEY.IS_UPDATE, false): " + intent.getBooleanExtra("IS_UPDATE", false));
                if (intent.hasExtra("IS_UPDATE") && intent.getBooleanExtra("IS_UPDATE", false)) {
                    for (int i = chatItems.size() - 1; i >= 0; --i) {
                        if (chatItems.get(i).getChatMessage().getId().equals(chatMessage.getId())) {
                            isUpdated = true;
                            ChatListItem item = new ChatListItem(chatMessage);
                            item.setChatMessage(chatMessage);
                            item.setShowTime(chatItems.get(i).isShowTime());
                            chatItems.set(i, item);
                            break;
                        }
                    }
                }

                if (!isUpdated) {
                    ChatListItem item = new ChatListItem(chatMessage);
                    if (chatItems.size() == 0) {
                        item.setShowTime(true);
                    } else {
                        ChatMessage previousMessage = chatItems.get(chatItems.size() - 1).getChatMessage();
                        if (chatMessage.getRealTime().getTime() - previousMessage.getRealTime().getTime()
                                > 120000L) {
                            item.setShowTime(true);
                        }
                    }
                    LogUtil.error(TAG, "mList.add(chatMessage);");
                    chatItems.add(item);
                }
                chatAdapter.notifyDataSetChanged();

                if (chatMessage.getDeliveryStatus() == 0
                        && !chatMessage.isFromMe()) {
                    chatMessage.setDeliveryStatus(1);
                    try {
                        Dao<ChatMessage, ?> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                        dao.update(chatMessage);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows the connection state in the hint bar, unless the activity is already finishing.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ChatConnectionEvent event) {
        LogUtil.error(TAG, "ChatConnectionEvent: " + event.getConnectionState());
        if (isFinishing()) {
            return;
        }
        updateConnectionHint(event.getConnectionState(), serverErrorView);
    }

    /**
     * Without network it shows the network error with an icon. If the network is up but the chat
     * SDK is not connected or not logged in, states other than 0, 5 and 4 show the connection
     * failure with an icon, while those three show "connecting" without an icon. Otherwise the
     * hint is hidden.
     */
    private void updateConnectionHint(int connectState, TextView connectionHintView) {
        if (!CommonUtils.isNetworkAvailable(MyApplication.getInstance())) {
            connectionHintView.setText("当前网络不可用，请检查您的网络设置");
            connectionHintView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
            connectionHintView.setVisibility(View.VISIBLE);
        } else if (!EMChatManager.getInstance().isConnected() || !EMChat.getInstance().isLoggedIn()) {
            if (connectState != 0 && connectState != 5 && connectState != 4) {
                connectionHintView.setText("连接聊天服务器失败");
                connectionHintView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
                connectionHintView.setVisibility(View.VISIBLE);
            } else {
                connectionHintView.setText("连接中");
                connectionHintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                connectionHintView.setVisibility(View.VISIBLE);
            }
        } else {
            connectionHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the new acked status on every item whose id is in the event's set. The scan covers the
     * whole list and does not stop at the first match. A single refresh follows.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(AckedStatusEvent event) {
        Logger.d("AckedStatusEvent: getIdsSet(): " + event.getStatus() + ", getIdsSet(): " + event.getAckedIds());
        if (event == null || event.getAckedIds() == null) {
            LogUtil.error(TAG, "onEventMainThread: return: ");
            return;
        }
        for (int i = 0; i < chatItems.size(); i++) {
            if (event.getAckedIds().contains(chatItems.get(i).getChatMessage().getId())) {
                chatItems.get(i).getChatMessage().setAckedStatus(event.getStatus());
                Logger.d("mList.get(i).getChatMessage().getId()" + chatItems.get(i).getChatMessage().getId());
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatAdapter.notifyDataSetChanged();
            }
        });
    }
}
