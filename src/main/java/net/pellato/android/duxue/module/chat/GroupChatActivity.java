/*
 * Shows one group chat room and lets the user send text, mention, picture and voice messages to
 * it. The Contact passed in the intent picks the room, and its room uuid filters the locally
 * stored ChatMessage rows. Those rows are paged into chatItems twenty at a time as the user
 * scrolls up, while live messages arrive through a broadcast receiver or an EventBus
 * ChatMessageEvent and are appended or updated by message id. Outgoing content is built as a JSON
 * payload, turned into a ChatMessage and queued as a SendMessageJob after an online-talk login
 * call. The input bar switches between keyboard, emoji grid, more panel and hold-to-speak by
 * toggling visibility, and while resumed a proximity sensor routes voice playback to the speaker
 * or the earpiece.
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
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.renvenia.application.MyApplication;
import com.renvenia.cache.FileCache;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.ChatInfosActivity;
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
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.CommonUtils;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.ApiChatRequest;
import net.pellato.android.duxue.entity.response.RoomShowRoomUuidResponse;
import net.pellato.android.duxue.module.chat.adapter.GroupChatListAdapter;
import net.pellato.android.duxue.module.chat.entity.ChatListItem;
import net.pellato.android.duxue.module.chat.event.ChatConnectionEvent;
import net.pellato.android.duxue.module.chat.event.ChatMessageEvent;
import net.pellato.android.duxue.module.chat.job.SendMessageJob;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch, sensor, emoji and resend listener, so all these callbacks come
 * back into this class and share the view fields that initViews fills.
 */
public class GroupChatActivity extends BaseActivity implements SensorEventListener, View.OnClickListener, View.OnTouchListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, GroupChatListAdapter.OnResendViewClickListener {

    /**
     * Callback for whoever registers through setSensorChangedListener; it receives
     * AudioManager.MODE_NORMAL or MODE_IN_CALL each time the proximity sensor changes the playback
     * routing.
     */
    public interface OnSensorChangedListener {
        void onSensorModeChanged(int mode);
    }

    private static final String TAG = GroupChatActivity.class.getSimpleName();

    /**
     * Cache subdirectory that holds the camera temp file, the compressed pictures and the recorded
     * voice files.
     */
    public final static String CHAT_DIR = "chat";
    /**
     * Page size for loadMessages: used as the query limit, while the offset is the number of items
     * already shown.
     */
    private static int PAGE_SIZE = 20;

    /**
     * Launches the chat for a room. When contact is null no extra is put, and onCreate then
     * finishes at once because it has no room to show.
     */
    public static void startChat(Activity activity, Contact contact) {
        Intent intent = new Intent();
        if (contact != null) {
            intent.putExtra("contact", contact);
        }
        intent.setClass(activity, GroupChatActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Closes the emoji panel and toggles the soft keyboard. The face button pair is set twice, and
     * the later pair of calls wins: the face button ends visible and the keyboard-face button
     * hidden.
     */
    public void switchToKeyboard() {
        faceButton.setVisibility(View.GONE);
        keyboardFaceButton.setVisibility(View.VISIBLE);
        faceChooseView.setVisibility(View.GONE);

        keyboardFaceButton.setVisibility(View.GONE);
        faceButton.setVisibility(View.VISIBLE);

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static class AtContactSpan extends ForegroundColorSpan {
        private int contactId;
        protected String keyWords;

        public AtContactSpan(int color, int contactId, String keyWords) {
            super(color);
            this.contactId = contactId;
            this.keyWords = keyWords;
        }


        public int getContactId() {
            return contactId;
        }

        public void setContactId(int contactId) {
            this.contactId = contactId;
        }


        public String getKeyWords() {
            return keyWords;
        }

        public void setKeyWords(String keyWords) {
            this.keyWords = keyWords;
        }
    }

    /**
     * Main-thread handler that runs the recording hint delays and the amplitude poller;
     * stopRecording removes the poller from it.
     */
    private Handler handler = new Handler();

    /**
     * Room being shown. Its room uuid keys the database queries, the broadcast filtering and the
     * outgoing messages, and it is replaced by results from ChatInfosActivity or by onNewIntent.
     */
    private Contact contact;

    private LoadMoreListView chatListView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private View recordPopupView;
    private LinearLayout loadingHintLayout, recordingHintLayout, tooShortHintLayout;
    private TextView holdToSpeakView;
    private EditText messageInput;
    private Button sendButton;
    private Button moreButton, foldButton;
    private Button faceButton, keyboardFaceButton;
    private Button soundButton, keyboardSoundButton;
    private LinearLayout moreLayout;
    private View faceChooseView;

    private int recordState = 1; // 1 none, 2 recording.
    private ImageView volumeImage, micImage, cancelImage;
    private LinearLayout deleteLayout;
    private SoundMeter soundMeter;
    private String recordFileName;
    private long recordStartTime;
    private long recordEndTime;

    private GroupChatListAdapter chatAdapter;
    private List<ChatListItem> chatItems;

    /**
     * Stays null until registration, so onCreate and onNewIntent register at most one receiver and
     * onDestroy unregisters only when one exists.
     */
    private NewMessageBroadcastReceiver messageReceiver = null;

    private ChatMessage chatMessage;

    /**
     * Fixed camera output location. openCamera deletes any old copy first, so finding the file
     * after the capture result means the camera wrote it.
     */
    private File tempCaptureFile;
    private Uri tempCaptureUri;

    public String extra;

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private AudioManager audioManager;

    /**
     * Copy of contact.getId() returned by getContactId. It is updated only when an intent carries
     * a contact, not when ChatInfosActivity returns one.
     */
    private int contactId;

    private OnSensorChangedListener sensorChangedListener;

    private Context context;

    private TextView titleView;
    private LinearLayout photoLayout;
    private LinearLayout cameraLayout;
    private LinearLayout placeholderLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_chat);
        // Stores this instance application-wide; onDestroy clears the reference only if it still
        // points here.
        MyApplication.getInstance().groupChatActivity = this;
        context = this;

        // Reads the room from the launch intent, and contactId mirrors its id.
        Intent i = getIntent();
        if (i.hasExtra("contact") && i.getSerializableExtra("contact") != null) {
            contact = (Contact) i.getSerializableExtra("contact");
            contactId = contact.getId();
        }

        if (i.hasExtra("chat_message") && i.getSerializableExtra("chat_message") != null) {
            chatMessage = (ChatMessage) i.getSerializableExtra("chat_message");
        }

        // initTopBar and the queries dereference contact, so without a room nothing below can run,
        // and the activity closes before any view or listener is set up.
        if (contact == null) {
            finish();
        } else {
            // Order matters here. initViews must create chatListView and messageInput before
            // initChatList attaches the adapter to them, and the adapter and chatItems must exist
            // before loadMessages fills them.
            showEmojiPanel(false);
            initViews();

            // 注册接收消息广播
            if (messageReceiver == null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("new_group_chat_message_received");
                intentFilter.addAction("contacts_updated");
                intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

                messageReceiver = new NewMessageBroadcastReceiver();
                registerAppReceiver(messageReceiver, intentFilter);
            }

            initChatList();

            soundMeter = new SoundMeter();
            // The audio and proximity services are fetched once here; onResume registers and
            // onPause unregisters this activity as the proximity listener.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            loadMessages();

            // Subscribes to ChatMessageEvent and ChatConnectionEvent on the main thread; onDestroy
            // unregisters.
            EventBus.getDefault().register(this);

            // The camera capture target is fixed per activity. Its Uri is handed to the camera in
            // openCamera and read back in onActivityResult.
            tempCaptureFile = FileUtils.getCacheFileInDir(CHAT_DIR, "tempCapture.jpg");
            tempCaptureUri = Uri.fromFile(tempCaptureFile);

            // Refreshes the room name and intro from the server in the background; see
            // fetchContactInfo.
            fetchContactInfo();

            // If the room belongs to a class other than the current one, the matching class from
            // the loaded list becomes current. Example: contact class 7, current class 3, and
            // class 7 present in getAll() gives setCurrentClass with class 7. A class id of 0, or
            // a class missing from the list, leaves the current class unchanged.
            if (contact.getClassId() > 0 && contact.getClassId() != Common.getInstance().getCurrentClassId() && Common.getInstance().getAllClasses() != null && Common.getInstance().getAllClasses().getAll().size() > 0) {
                for (SchoolClass c : Common.getInstance().getAllClasses().getAll()) {
                    if (c.getId() == contact.getClassId()) {
                        Common.getInstance().setCurrentClass(c);
                        break;
                    }
                }
            }
        }
    }

    private TextView serverErrorView;

    private void initViews() {
        initTopBar();

        serverErrorView = (TextView) this.findViewById(R.id.tv_server_error);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        int color = ThemeUtils.resolveThemeAttribute(this, R.attr.highlightedTextColor).resourceId;
        swipeRefreshLayout.setColorSchemeResources(color);
        // Pull-to-refresh stays disabled. Older pages load instead when the first list item
        // becomes visible, through the listener set at the end of this method.
        swipeRefreshLayout.setEnabled(false);

        holdToSpeakView = (TextView) findViewById(R.id.btn_rcd);

        messageInput = (EditText) findViewById(R.id.msg_input);
        sendButton = (Button) findViewById(R.id.msg_send);
        soundButton = (Button) findViewById(R.id.sound_btn);
        moreButton = (Button) findViewById(R.id.more_btn);
        foldButton = (Button) findViewById(R.id.fold_btn);
        faceButton = (Button) findViewById(R.id.face_btn);
        keyboardFaceButton = (Button) findViewById(R.id.keyboard_face);
        keyboardSoundButton = (Button) findViewById(R.id.keyboard_sound);

        micImage = (ImageView) findViewById(R.id.img1);
        cancelImage = (ImageView) findViewById(R.id.sc_img1);
        deleteLayout = (LinearLayout) findViewById(R.id.del_re);
        recordingHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        loadingHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        tooShortHintLayout = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        recordPopupView = findViewById(R.id.rcChat_popup);
        volumeImage = (ImageView) findViewById(R.id.volume);

        moreLayout = (LinearLayout) findViewById(R.id.more_layout);
        faceChooseView = findViewById(R.id.ll_facechoose);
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

        // Removing before adding keeps a single watcher even when initViews runs again from
        // onNewIntent on the same EditText.
        messageInput.removeTextChangedListener(inputWatcher);
        messageInput.addTextChangedListener(inputWatcher);
        // Tapping the input forces the keyboard open, swaps the emoji panel for the keyboard and
        // closes the more panel. Returning false lets the EditText still handle the tap itself,
        // for focus and cursor placement.
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // show the keyboard for the EditText
                InputMethodManager imm = (InputMethodManager) GroupChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(messageInput, InputMethodManager.SHOW_FORCED);

                // hide the emoji input panel, show the keyboard input panel
                if (faceChooseView.getVisibility() == View.VISIBLE) {
                    switchToKeyboard();
                }
                moreLayout.setVisibility(View.GONE);
                return false;
            }
        });
        // This listener returns false and consumes nothing. The recording gesture logic lives in
        // onTouchEvent, which compares the touch coordinates with this view's window bounds.
        holdToSpeakView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        chatListView = (LoadMoreListView) findViewById(R.id.lmlv_chat);
        // Touching the list closes the panels and the keyboard; see onTouch.
        chatListView.setOnTouchListener(this);
        // Paging trigger: each time the first row is shown, loadMessages fetches the next older
        // page using the current item count as the offset. An empty result adds nothing.
        chatListView.setOnFirstItemVisibleListener(new LoadMoreListView.OnFirstItemVisibleListener() {
            @Override
            public void onFirstItemVisible() {
                LogUtil.error(TAG, "onFirstItemVisible");
                loadMessages();
            }
        });
    }

    private void initTopBar() {
        // The title shows the room name; fetchContactInfo and the ChatInfosActivity result can
        // replace it later.
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(contact.getRoomName());

        ImageView backButton = (ImageView) findViewById(R.id.iv_top_bar_back);
        backButton.setOnClickListener(this);

        ImageView detailButton = (ImageView) findViewById(R.id.iv_top_bar_info);
        detailButton.setImageResource(ThemeUtils.resolveThemeAttribute(this, R.attr.topBarGroupInfoImageView).resourceId);
        detailButton.setOnClickListener(this);
    }

    private void initChatList() {
        // Builds a fresh list and adapter. Because onNewIntent calls this again, any messages
        // shown earlier are dropped and reloaded for the new room. The adapter receives
        // messageInput as well as the contact.
        chatItems = new ArrayList<>();
        chatAdapter = new GroupChatListAdapter(this, chatItems, contact, messageInput);
        chatAdapter.setResendListener(this);
        chatListView.setAdapter(chatAdapter);
    }

    // listen input changed
    TextWatcher inputWatcher = new TextWatcher() {

        // Opens the contact chooser when the user types an '@' that starts a mention. index is the
        // last character of the inserted run: typing one character at position 5 gives start 5,
        // count 1, index 5. Deletions (count 0) and empty text skip the check.
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            LogUtil.error(TAG, "onTextChanged: s: " + s + ", s.length()" + s.length() + ", start: " + start
                    + ", before: " + before + ", count: " + count);

            Pattern p = Pattern.compile("[a-zA-Z0-9_\\-\\.]");

            int index = start + count - 1;

            LogUtil.error(TAG, "onTextChanged: index: " + index);

            if (s.length() > 0 && count > 0) {
                LogUtil.error(TAG, "s.charAt(index): " + s.charAt(index));
            }

            // The '@' opens ChoiceContactActivity only when it is the first character, follows a
            // space, or follows a character outside letters, digits, underscore, hyphen and dot.
            // Example: "hi @" and "好@" open the chooser, while "abc@" or "a.b@" return early and
            // leave the text as typed.
            if (s.length() > 0 && count > 0 && s.charAt(index) == '@') {
                // no character typed before
                if (s.length() == 1 || (s.length() >= 2 && index == 0)) {
                    ;
                }
                // char before input is space
                else if (s.length() >= 2 && s.charAt(index - 1) == ' ') {
                    ;
                }
                // see char before
                else if (s.length() >= 2 && !p.matcher(String.valueOf(s.charAt(index - 1))).matches()) {
                    ;
                }
                // don't open
                else {
                    return;
                }

                // The result comes back as REQUEST_CODE_16, where onActivityResult replaces the
                // typed '@' with a colored mention span.
                Intent intent = new Intent(GroupChatActivity.this, ChoiceContactActivity.class);
                intent.putExtra("contact", contact);
                startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_16);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            LogUtil.error("", "beforeTextChanged  " + messageInput.getText().toString());
        }

        // Shows the send button when there is text and the more button when the input is empty,
        // then checks that each mention span still covers exactly its original text.
        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.error(TAG, "afterTextChanged: " + s.toString());

            if (s.toString().length() > 0) {
                moreButton.setVisibility(View.GONE);
                foldButton.setVisibility(View.GONE);

                sendButton.setVisibility(View.VISIBLE);

                AtContactSpan[] atSpans = s.getSpans(0, s.length(), AtContactSpan.class);

                // A span whose covered text has lost only its trailing space, for example "@Tom "
                // backspaced to "@Tom", is removed together with its text, so a mention is deleted
                // as a unit. Any other edit inside a span just drops the span, leaving plain text
                // that no longer adds the contact to uids. Deleting from s makes the watcher run
                // again on the shorter text.
                for (int i = 0; i < atSpans.length; i++) {
                    int start = s.getSpanStart(atSpans[i]);
                    int end = s.getSpanEnd(atSpans[i]);

                    LogUtil.error(TAG, "i: "
                            + ", start: " + start + ", end: " + end
                            + ", s.toString().substring(start, end): " + s.toString().substring(start, end)
                            + ", a[i].getKeyWords() " + atSpans[i].getKeyWords());

                    if (!s.toString().substring(start, end).equals(atSpans[i].getKeyWords())) {
                        LogUtil.error(TAG, "s.removeSpan(a[i])");
                        if (s.toString().substring(start, end).equals(atSpans[i].getKeyWords().trim())) {
                            s.removeSpan(atSpans[i]);
                            s.delete(start, end);
                        } else {
                            s.removeSpan(atSpans[i]);
                        }
                    }
                }
            } else {
                moreButton.setVisibility(View.VISIBLE);
                foldButton.setVisibility(View.GONE);

                sendButton.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // Leaving through the top bar clears the contact's new-at-me flag, hides the keyboard
            // and finishes with result code 1 and the original intent.
            case R.id.iv_top_bar_back:
                markContactRead();

                ViewUtils.hideKeyboard(this);
                setResult(1, getIntent());
                this.finish();

                break;

            case R.id.iv_top_bar_info:
                // ChatInfosActivity may return an edited contact or a clear_chat_log flag under
                // REQUEST_CODE_6.
                Intent i = new Intent(this, ChatInfosActivity.class);
                i.putExtra("contact", contact);
                startActivityForResult(i, Constant.REQUEST_CODE.REQUEST_CODE_6);
                break;

            case R.id.sound_btn:
                // Toggles between text input and hold-to-speak. From text mode it hides the
                // keyboard and the emoji panel and shows the hold-to-speak view; otherwise it
                // restores the input. In both cases the send button is hidden and the more button
                // shown, even if the input holds text.
                if (messageInput.getVisibility() == View.VISIBLE) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                    faceChooseView.setVisibility(View.GONE);

                    holdToSpeakView.setVisibility(View.VISIBLE);

                    messageInput.setVisibility(View.GONE);

                    soundButton.setVisibility(View.GONE);
                    keyboardSoundButton.setVisibility(View.VISIBLE);
                } else {
                    holdToSpeakView.setVisibility(View.GONE);

                    messageInput.setVisibility(View.VISIBLE);
                }

                keyboardFaceButton.setVisibility(View.GONE);
                faceButton.setVisibility(View.VISIBLE);

                sendButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);

                break;

            case R.id.keyboard_sound:
                // Returns from voice mode to typing: shows the input, focuses it and toggles the
                // keyboard open.
                holdToSpeakView.setVisibility(View.GONE);

                messageInput.setVisibility(View.VISIBLE);

                // request the focus for the EditText
                messageInput.setFocusable(true);
                messageInput.setSelected(true);
                messageInput.requestFocus();

                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                soundButton.setVisibility(View.VISIBLE);
                keyboardSoundButton.setVisibility(View.GONE);

                moreLayout.setVisibility(View.GONE);
                break;

            case R.id.more_btn:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

                moreButton.setVisibility(View.GONE);
                foldButton.setVisibility(View.VISIBLE);
                faceButton.setVisibility(View.VISIBLE);
                keyboardFaceButton.setVisibility(View.GONE);
                moreLayout.setVisibility(View.VISIBLE);
                faceChooseView.setVisibility(View.GONE);

                keyboardSoundButton.setVisibility(View.GONE);
                soundButton.setVisibility(View.VISIBLE);
                holdToSpeakView.setVisibility(View.GONE);
                messageInput.setVisibility(View.VISIBLE);

                break;

            case R.id.fold_btn:
                // Closes the more panel and restores send or more, depending on whether the input
                // holds text.
                if (messageInput.getText().length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }

                foldButton.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);
                messageInput.requestFocus();

                break;

            case R.id.msg_send:
                // Collects the contact id of every mention span into a string wrapped in commas.
                // For example, spans for contacts 12 and 34 give ",12,34,", and a contact
                // mentioned twice appears twice. With no spans, uids stays null and
                // sendTextMessage leaves the field out.
                if (!TextUtils.isEmpty(messageInput.getText().toString())) {
                    String uids = null;

                    Editable eb = messageInput.getText();

                    AtContactSpan[] spans = eb.getSpans(0, eb.length(), AtContactSpan.class);

                    if (spans != null && spans.length > 0) {
                        StringBuilder sb = new StringBuilder(",");

                        for (int k = 0; k < spans.length; k++) {
                            sb.append(spans[k].getContactId()).append(",");
                        }

                        uids = sb.toString();
                    }

                    // The input is cleared before sending, which also runs the watcher and brings
                    // back the more button. Every backslash in the sent text is doubled, so one
                    // backslash becomes two in the content field.
                    String message = messageInput.getText().toString();
                    messageInput.setText("");

                    message = message.replace("\\", "\\\\");
                    sendTextMessage(message, uids);
                }
                break;

            case R.id.face_btn:
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
                moreLayout.setVisibility(View.GONE);
                moreLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        faceChooseView.setVisibility(View.VISIBLE);
                    }
                }, 100);

                holdToSpeakView.setVisibility(View.GONE);
                messageInput.setVisibility(View.VISIBLE);

                // request the focus for the EditText
                messageInput.setFocusable(true);
                messageInput.setSelected(true);
                messageInput.requestFocus();

                if (messageInput.getText().length() > 0) {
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
                switchToKeyboard();
                break;

            case R.id.photo:
                // Album and camera both collapse the more panel and reset the buttons before
                // leaving; the chosen pictures come back through onActivityResult.
                sendButton.setVisibility(View.GONE);
                foldButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
                moreLayout.setVisibility(View.GONE);

                openAlbum();
                break;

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.error(TAG, "onActivityResult: requestCode: " + requestCode + ", resultCode: " + resultCode + ", data != null: " + (data != null));

        // Only successful results are handled; whatever the outcome, the fold button and the more
        // panel are hidden at the end.
        if (resultCode == RESULT_OK) {
            // Camera result: openCamera deleted the temp file beforehand, so its existence means a
            // new photo was written. The photo is compressed into the chat cache and sent. A
            // missing file or a failed compression shows an error toast instead.
            if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_18) {
                if (tempCaptureFile.exists()) {
                    PictureInfo info = PictureUtils.compressPicture(CHAT_DIR, tempCaptureUri);

                    if (info == null) {
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    } else {
                        sendImageMessage(info);
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (data != null) {
                    // Mention chooser result: the '@' just before the cursor is deleted, and
                    // "@Name " carrying an AtContactSpan is inserted in its place. Example: input
                    // "hi @" with the cursor at 4 deletes the range 3 to 4 and inserts at 3,
                    // giving "hi @Name ". A cursor at 0 deletes nothing and inserts at 0.
                    if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_16) {
                        if (data.hasExtra("contact") && data.getSerializableExtra("contact") != null) {
                            Contact contact = (Contact) data.getSerializableExtra("contact");

                            String contactName = String.format("@%s ", contact.getScreenName());

                            SpannableString ss = new SpannableString(contactName);
                            ss.setSpan(new AtContactSpan(context.getResources().getColor(R.color.dark_gray_text), contact.getId(), contactName), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            int end = messageInput.getSelectionEnd();
                            messageInput.getText().delete(end > 0 ? end - 1 : 0, end);
                            messageInput.getText().insert(end > 0 ? end - 1 : 0, ss);
                        }
                    } else if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_17) {
                        ArrayList<Uri> uris = data.getParcelableArrayListExtra("uris");
                        for (Uri uri : uris) {
                            LogUtil.error(TAG, "uri: " + uri);
                        }
                        for (Uri uri : uris) {
                            PictureInfo info = PictureUtils.compressPicture(CHAT_DIR, uri);
                            if (info == null) {
                                Toast.makeText(MyApplication.getInstance(), getResources().getString(R.string.error_pic_get) + "，" + getResources().getString(R.string.please_change_pic), Toast.LENGTH_SHORT).show();
                            } else {
                                sendImageMessage(info);
                            }
                        }

                        moreButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                    } else if (requestCode == Constant.REQUEST_CODE.REQUEST_CODE_6) {
                        if (data.hasExtra("contact") && data.getSerializableExtra("contact") != null) {
                            contact = (Contact) data.getSerializableExtra("contact");
                            titleView.setText(contact.getRoomName());
                        }
                        if (data.hasExtra("clear_chat_log") && data.getBooleanExtra("clear_chat_log", false)) {
                            chatItems.clear();
                            chatAdapter.notifyDataSetChanged();
                        }

                        moreButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                    } else if (requestCode == 10002) {
                        if (data.hasExtra("teacher_phrase_insert") && !TextUtils.isEmpty(data.getStringExtra("teacher_phrase_insert"))) {
                            messageInput.setText(messageInput.getText() + data.getStringExtra("teacher_phrase_insert"));
                            messageInput.setSelection(messageInput.getText().length());

                            moreButton.setVisibility(View.GONE);
                            sendButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        foldButton.setVisibility(View.GONE);
        moreLayout.setVisibility(View.GONE);

        super.onActivityResult(requestCode, resultCode, data);
    }

    // listen touch action
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drives the hold-to-speak recorder from raw touch events. The touch coordinates are
        // compared with the window positions of the hold-to-speak view and the cancel area, which
        // are read afresh on each event.
        int[] holdToSpeakLocation = new int[2];
        holdToSpeakView.getLocationInWindow(holdToSpeakLocation);
        int holdToSpeakYInWindow = holdToSpeakLocation[1], holdToSpeakXInWindow = holdToSpeakLocation[0];

        int holdToSpeakWidth = holdToSpeakView.getWidth();
        int holdToSpeakHeight = holdToSpeakView.getHeight();

        int[] deleteViewLocation = new int[2];
        deleteLayout.getLocationInWindow(deleteViewLocation);
        int deleteYInWindow = deleteViewLocation[1], deleteXInWindow = deleteViewLocation[0];

        int action = event.getAction();

        // A press inside the hold-to-speak bounds while idle starts recording into a file named
        // after the start time in milliseconds. Without external storage the press is refused with
        // a toast.
        if (action == MotionEvent.ACTION_DOWN && recordState == 1) {
            if (!Environment.getExternalStorageDirectory().exists()) {
                Toast.makeText(this, R.string.hint_no_card_no_voice, Toast.LENGTH_LONG).show();
                return false;
            }

            if (event.getY() > holdToSpeakYInWindow
                    && event.getX() > holdToSpeakXInWindow && event.getX() < holdToSpeakXInWindow + holdToSpeakWidth
                    && event.getY() < holdToSpeakYInWindow + holdToSpeakHeight) {
                LogUtil.error("xxxx", "开始录音");

                holdToSpeakView.setBackgroundResource(ThemeUtils.resolveThemeAttribute(context, R.attr.holdToSpeakTextViewBackgroundPressed).resourceId);

                recordPopupView.setVisibility(View.VISIBLE);
                loadingHintLayout.setVisibility(View.VISIBLE);
                recordingHintLayout.setVisibility(View.GONE);
                tooShortHintLayout.setVisibility(View.GONE);

                // The loading hint switches to the recording hint after 300 ms unless a too-short
                // release came first; tooShortPending keeps this delayed switch from showing over
                // the too-short hint.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!tooShortPending) {
                            loadingHintLayout.setVisibility(View.GONE);
                            recordingHintLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }, 300);

                micImage.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);

                recordStartTime = System.currentTimeMillis();
                recordFileName = recordStartTime + ".amr";

                startRecording(recordFileName);

                recordState = 2;
            }
        } else if (action == MotionEvent.ACTION_UP && recordState == 2) {
            holdToSpeakView.setBackgroundResource(ThemeUtils.resolveThemeAttribute(context, R.attr.holdToSpeakTextViewBackgroundNormal).resourceId);

            if (event.getY() >= deleteYInWindow && event.getY() <= deleteYInWindow + deleteLayout.getHeight()
                    && event.getX() >= deleteXInWindow && event.getX() <= deleteXInWindow + deleteLayout.getWidth()) {
                // cancel the record
                LogUtil.error("xxxx", "录音取消");
                recordPopupView.setVisibility(View.GONE);
                micImage.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);

                stopRecording();

                recordState = 1;

                File file = new File(FileCache.getCachePath() + recordFileName);
                if (file.exists()) {
                    file.delete();
                }
            } else {
                LogUtil.error("xxxx", "录音完成");

                recordingHintLayout.setVisibility(View.GONE);

                stopRecording();
                recordState = 1;

                recordEndTime = System.currentTimeMillis();

                // The duration is counted in whole seconds by integer division. A 999 ms hold
                // gives 0 and is rejected, while 1500 ms gives 1 and is sent with voice_length 1.
                int second = (int) ((recordEndTime - recordStartTime) / 1000);

                if (second < 1) {
                    File shortFile = FileUtils.getCacheFileInDir(CHAT_DIR, recordFileName);
                    if (shortFile.exists()) {
                        shortFile.delete();
                    }
                    // The too-short hint stays for 500 ms, then the popup closes and
                    // tooShortPending is cleared. Returning here skips the cancel-area display
                    // code below.
                    tooShortPending = true;
                    loadingHintLayout.setVisibility(View.GONE);
                    recordingHintLayout.setVisibility(View.GONE);

                    tooShortHintLayout.setVisibility(View.VISIBLE);

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            tooShortHintLayout.setVisibility(View.GONE);
                            recordPopupView.setVisibility(View.GONE);

                            tooShortPending = false;
                        }
                    }, 500);
                    return false;
                }

                recordPopupView.setVisibility(View.GONE);

                sendVoiceMessage(second);
            }
        }
        // Runs for every event, including those handled above. A finger above the top of the
        // hold-to-speak view shows the cancel area instead of the microphone, and the area is
        // highlighted and the cancel image animated while the finger is over it. Otherwise the
        // microphone comes back. The method always returns false.
        if (event.getY() < holdToSpeakYInWindow) {
            // outside
            Log.e("xxxx", "按的不是录音范围内 5 ");

            Animation littleAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
            Animation bigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);

            micImage.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            deleteLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);

            if (event.getY() >= deleteYInWindow && event.getY() <= deleteYInWindow + deleteLayout.getHeight()
                    && event.getX() >= deleteXInWindow && event.getX() <= deleteXInWindow + deleteLayout.getWidth()) {
                deleteLayout.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                cancelImage.startAnimation(littleAnimation);
                cancelImage.startAnimation(bigAnimation);
            }
        } else {
            micImage.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            deleteLayout.setBackgroundResource(0);
        }

        return false;
    }

    /**
     * Set during the 500 ms too-short hint and read by the delayed loading-to-recording switch.
     */
    private boolean tooShortPending = false;

    /**
     * Starts the meter on the given file name and begins polling the amplitude every
     * AMPLITUDE_POLL_INTERVAL ms.
     */
    private void startRecording(String filename) {
        soundMeter.start(filename);
        handler.postDelayed(amplitudePoller, AMPLITUDE_POLL_INTERVAL);
    }

    /**
     * The poller is removed before the meter stops, so no pending poll reads from a stopped meter;
     * the volume icon is reset to its lowest level.
     */
    private void stopRecording() {
        handler.removeCallbacks(amplitudePoller);
        soundMeter.stop();
        volumeImage.setImageResource(R.drawable.amp1);
    }

    /**
     * Reschedules itself after each read, so it keeps running every 300 ms until stopRecording
     * removes it.
     */
    private Runnable amplitudePoller = new Runnable() {
        @Override
        public void run() {
            double amp = soundMeter.getAmplitude();

            updateVolumeIcon(amp);

            handler.postDelayed(amplitudePoller, AMPLITUDE_POLL_INTERVAL);
        }
    };

    private static final int AMPLITUDE_POLL_INTERVAL = 300;

    /**
     * Maps the amplitude, truncated to int, onto seven icons in steps of two: 0–1 gives amp1, 2–3
     * amp2, and so on up to 10–11 amp6, while 12 and above, or any negative value, gives amp7.
     * Example: 5.7 becomes 5 and shows amp3.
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

    private void loadMessages() {
        // Loads the next older page for this user and room, puts it in front of the list and marks
        // the room read.
        LogUtil.error(TAG, "getData: " + chatItems.size());

        Dao<ChatMessage, Integer> dao;
        try {
            dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);

            QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
            // Ordering newest first with an offset equal to the number already shown skips the
            // rows already listed. Example: with 20 items shown, offset 20 and limit 20 fetch the
            // 21st to 40th newest rows.
            queryBuilder.orderBy("_id", false);
            queryBuilder.offset((long) chatItems.size());
            queryBuilder.limit((long) PAGE_SIZE);

            List<ChatMessage> chatMessages = queryBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .and().eq("unique_id", contact.getRoomUuid()).query();

            if (chatMessages != null && chatMessages.size() > 0) {
                // Reversing restores chronological order for display. The first row of each page
                // always shows its time, and a later row shows it only when more than two minutes
                // (120000 ms) passed since the row before it: 10:00 then 10:03 shows the time,
                // 10:00 then 10:01 does not.
                Collections.reverse(chatMessages);

                List<ChatListItem> tmpItems = new ArrayList<>();

                for (int i = 0; i < chatMessages.size(); i++) {
                    ChatMessage message = chatMessages.get(i);
                    ChatListItem item = new ChatListItem(message);

                    // 显示时间判断
                    if (i == 0) {
                        item.setShowTime(true);
                    } else {
                        // After reversing, message is later than previousMessage.
                        ChatMessage previousMessage = chatMessages.get(i - 1);

                        if (message.getRealTime().getTime() - previousMessage.getRealTime().getTime() > 60000 * 2) {
                            item.setShowTime(true);
                        }
                    }

                    tmpItems.add(item);
                }

                // The page goes in front of the existing items. Selecting index size-1, the newest
                // row of the new page, places it just above the rows that were visible before.
                chatItems.addAll(0, tmpItems);
                chatAdapter.notifyDataSetChanged();

                chatListView.setSelection(chatMessages.size() - 1);

                // Every unread row of this room (delivery_status 0) is then set to 1, the room's
                // badge is refreshed and the new-at-me flag is cleared. This happens only for a
                // non-empty page. Any SQLException stops the work at that point and is ignored.
                UpdateBuilder<ChatMessage, Integer> updateBuilder = dao.updateBuilder();
                updateBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId())
                        .and().eq("unique_id", contact.getRoomUuid())
                        .and().eq("delivery_status", 0);
                updateBuilder.updateColumnValue("delivery_status", 1);
                updateBuilder.update();

                NormalUtil.updateWechatBadge(NotificationUtil.getNotificationId("groupchat", contact.getId()));

                // mark the contact read.
                markContactRead();
            }
        } catch (SQLException e) {
        }
    }

    /**
     * Clears the contact's new-at-me flag in memory and saves it. Any failure is ignored, so the
     * stored row can keep its old value.
     */
    private void markContactRead() {
        try {
            Dao<Contact, Integer> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
            contact.setNewAtMe(false);
            contactDao.update(contact);
        } catch (Exception e) {
        }
    }

    private void sendTextMessage(String message, String uids) {
        // Builds the text payload (type "0"): a 32-character UUID without dashes as the message
        // id, the room, class and sender fields, plus the optional uuid and uids. The type values
        // are strings, not numbers. A JSONException is only printed, and the partly filled object
        // is still sent.
        String id = UUID.randomUUID().toString().replaceAll("-", "");

        final JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("id", id);
            jsonData.put("app_id", contact.getAppId());
            jsonData.put("class_id", contact.getClassId());
            jsonData.put("nickname", getNickname());
            jsonData.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            jsonData.put("type", String.valueOf(0));
            jsonData.put("content", message);
            jsonData.put("room_uuid", contact.getRoomUuid());
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                jsonData.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
            if (!TextUtils.isEmpty(uids)) {
                jsonData.put("uids", uids);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendMessage(id, jsonData);
    }

    /**
     * Picture payload (type "1"): content is the file Uri of the compressed copy, sent together
     * with its pixel width and height.
     */
    private void sendImageMessage(PictureInfo info) {
        String id = UUID.randomUUID().toString().replaceAll("-", "");

        final JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("id", id);
            jsonData.put("app_id", contact.getAppId());
            jsonData.put("class_id", contact.getClassId());
            jsonData.put("nickname", getNickname());
            jsonData.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            jsonData.put("type", String.valueOf(1));
            jsonData.put("content", Uri.fromFile(info.getFile()).toString());
            jsonData.put("image_width", info.getWidth());
            jsonData.put("image_height", info.getHeight());
            jsonData.put("room_uuid", contact.getRoomUuid());
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                jsonData.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendMessage(id, jsonData);
    }

    /**
     * Voice payload (type "2"): content is the file Uri of the latest recording in the chat cache,
     * so this must run after stopRecording and before recordFileName changes. voice_length is the
     * duration in whole seconds.
     */
    private void sendVoiceMessage(int voiceLength) {
        String id = UUID.randomUUID().toString().replaceAll("-", "");

        final JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("id", id);
            jsonData.put("app_id", contact.getAppId());
            jsonData.put("class_id", contact.getClassId());
            jsonData.put("nickname", getNickname());
            jsonData.put("profile", Common.getInstance().getCurrentUser().getAvatar().getSmall());
            jsonData.put("type", String.valueOf(2));
            jsonData.put("content", Uri.fromFile(FileUtils.getCacheFileInDir(CHAT_DIR, recordFileName)).toString());
            jsonData.put("voice_length", voiceLength);
            jsonData.put("room_uuid", contact.getRoomUuid());
            if (!TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())) {
                jsonData.put("uuid", Common.getInstance().getCurrentUser().getUuid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        sendMessage(id, jsonData);
    }

    /**
     * Opens an image viewer for the given path; it is static and needs only an Activity.
     */
    public static void showWebImage(final Activity activity, final String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);

        intent.setClass(activity, ShowWebImageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;

        // Back closes open panels first. When the fold button, the more panel and the emoji panel
        // are all gone, it finishes with result 1; otherwise it collapses them, hides the keyboard
        // and consumes the key. Finishing here returns before super.onKeyDown, so onBackPressed
        // and its markContactRead are not reached on this path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (foldButton.getVisibility() == View.GONE
                    && moreLayout.getVisibility() == View.GONE
                    && faceChooseView.getVisibility() == View.GONE) {
                setResult(1, getIntent());
                finish();
            } else {
                if (moreButton != null) {
                    moreButton.setVisibility(View.VISIBLE);
                }

                if (foldButton != null) {
                    foldButton.setVisibility(View.GONE);
                }

                if (moreLayout != null) {
                    moreLayout.setVisibility(View.GONE);
                }

                if (faceChooseView != null) {
                    faceChooseView.setVisibility(View.GONE);
                }

                ViewUtils.hideKeyboard(messageInput);

                return flag;
            }
        }
        flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the message list restores send or more from the input's content, closes the
        // panels and hides the keyboard. Returning false lets the list keep scrolling.
        if (messageInput.getText().toString().length() > 0) {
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

        if (faceChooseView != null) {
            faceChooseView.setVisibility(View.GONE);
        }

        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(messageInput.getWindowToken(), 0);

        return false;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver; an IllegalArgumentException for a receiver that is not
        // registered is caught and ignored.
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

        // A recording still in progress is stopped, so the meter and the poller do not keep
        // running after the activity is destroyed. Its file is kept.
        if (recordState == 2) {
            stopRecording();
            recordState = 1;
        }

        // The application-wide reference is cleared only if it still points here, since every
        // onCreate overwrites it with its own instance.
        if (MyApplication.getInstance().groupChatActivity == this) {
            MyApplication.getInstance().groupChatActivity = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops voice playback and clears the in-chat flag, chat type and room id in the shared
        // chat status, which onResume sets again. It also stops the proximity updates.
        chatAdapter.stopPlaying();
        Common.getInstance().getChatStatus().setInChat(false);
        Common.getInstance().getChatStatus().setChatType(null);
        Common.getInstance().getChatStatus().setChatUniqueId(null);

        sensorManager.unregisterListener(this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Publishes this room as the open group chat, triggers the online-talk login when logged
        // in, resumes the proximity updates and refreshes the connection banner from the pending
        // count.
        Common.getInstance().getChatStatus().setChatType("groupchat");
        Common.getInstance().getChatStatus().setChatUniqueId(contact.getRoomUuid());
        Common.getInstance().getChatStatus().setInChat(true);

        if (NormalUtil.isLoggedIn()) {
            FragmentOnline.loginOnlineTalk();
        }

        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

        updateConnectionStatus(Common.getInstance().getPendingCount(), serverErrorView);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void showEmojiPanel(boolean useSystemDefault) {
        // Replaces the emojicons container with a new EmojiconsFragment. Its taps come back
        // through onEmojiconClicked and onEmojiconBackspaceClicked, which edit messageInput.
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault)).commit();
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageInput, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(messageInput);
    }

    public int getContactId() {
        return contactId;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this instance for another launch. Unlike onCreate, it does not register with
        // EventBus, fetch the audio or sensor services, or create the capture file again, since
        // those fields are already set. It does rebuild the list, so the earlier room's messages
        // are dropped and the first page of the current room is loaded.
        super.onNewIntent(intent);

        if (intent.hasExtra("contact") && intent.getSerializableExtra("contact") != null) {
            contact = (Contact) intent.getSerializableExtra("contact");
            contactId = contact.getId();
        }

        // contact still holds the earlier room when the new intent has none, so this finish
        // happens only if no room was ever set.
        if (contact == null) {
            finish();
        } else {
            showEmojiPanel(false);
            initViews();

            // 注册接收消息广播
            if (messageReceiver == null) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("new_group_chat_message_received");
                intentFilter.addAction("contacts_updated");
                intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

                messageReceiver = new NewMessageBroadcastReceiver();
                registerAppReceiver(messageReceiver, intentFilter);
            }

            initChatList();

            soundMeter = new SoundMeter();

            loadMessages();

            fetchContactInfo();

            if (contact.getClassId() > 0 && contact.getClassId() != Common.getInstance().getCurrentClassId() && Common.getInstance().getAllClasses() != null && Common.getInstance().getAllClasses().getAll().size() > 0) {
                for (SchoolClass c : Common.getInstance().getAllClasses().getAll()) {
                    if (c.getId() == contact.getClassId()) {
                        Common.getInstance().setCurrentClass(c);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles the broadcasts registered in onCreate and onNewIntent; only the new-message action
     * changes state, and contacts_updated just logs.
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.error(TAG, "NewMessageBroadcastReceiver.onReceive");
            String action = intent.getAction();
            if (action.equals("new_group_chat_message_received")) {
                LogUtil.error(TAG, "NewMessageBroadcastReceiver.onReceive." +
                        "Constant.action.equals(Constant.BROADCAST.NEW_CHAT_MESSAGE_RECEIVED)");
                if (intent.hasExtra("chat_message")
                        && intent.getSerializableExtra("chat_message") != null
                        && (intent.getSerializableExtra("chat_message") instanceof ChatMessage)) {

                    ChatMessage chatMessage = (ChatMessage) intent.getSerializableExtra("chat_message");

                    // If message belongs to this group chat
                    if (chatMessage.getUniqueId().equals(contact.getRoomUuid())) {
                        LogUtil.error(TAG, "intent.getBooleanExtra(Constant.ARG.KEY.IS_UPDATE, false): " + intent.getBooleanExtra("IS_UPDATE", false));
                        boolean isUpdate = false;

                        if (intent.hasExtra("IS_UPDATE") && intent.getBooleanExtra("IS_UPDATE", false)) {
                            for (int i = chatItems.size() - 1; i >= 0; i--) {
                                if (chatItems.get(i).getChatMessage().getId().equals(chatMessage.getId())) {
                                    ChatListItem item = new ChatListItem(chatMessage);
                                    item.setChatMessage(chatMessage);

                                    item.setShowTime(chatItems.get(i).isShowTime());

                                    chatItems.set(i, item);

                                    isUpdate = true;

                                    break;
                                }
                            }
                        }

                        if (!isUpdate) {
                            ChatListItem item = new ChatListItem(chatMessage);

                            if (chatItems.size() == 0) {
                                item.setShowTime(true);
                            } else {
                                ChatMessage previousMessage = chatItems.get(chatItems.size() - 1).getChatMessage();

                                if (chatMessage.getRealTime().getTime() - previousMessage.getRealTime().getTime() > 60000 * 2) {
                                    item.setShowTime(true);
                                }
                            }

                            chatItems.add(item);
                        }

                        chatAdapter.notifyDataSetChanged();

                        // An incoming unread message that arrives while this room is open is
                        // marked delivered (status 1) and saved. The user's own messages and
                        // already-read ones are left alone, and database errors are ignored.
                        if (chatMessage.getDeliveryStatus() == 0 && !chatMessage.isFromMe()) {
                            chatMessage.setDeliveryStatus(1);
                            try {
                                Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                                chatMessageDao.update(chatMessage);
                            } catch (SQLException e) {
                            }
                        }
                    }
                }
            } else if (action.equals("contacts_updated")) {
                LogUtil.error(TAG, "NewMessageBroadcastReceiver.onReceive." +
                        "Constant.action.equals(Constant.BROADCAST.CONTACTS_UPDATED)");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ChatMessageEvent event) {
        LogUtil.error(TAG, "onEventMainThread: type: " + event.getType());

        // Only events that carry a message for this room go on.
        if (event == null || event.getChatMessage() == null || !event.getChatMessage().getUniqueId().equals(contact.getRoomUuid())) {
            LogUtil.error(TAG, "onEventMainThread: return: ");
            return;
        }

        ChatMessage message = event.getChatMessage();

        LogUtil.error(TAG, "onEventMainThread: id: " + message.getId());

        switch (event.getType()) {
            // ADD appends the message with the same two-minute time rule and the same read marking
            // as the broadcast path.
            case ADD:
                ChatListItem item = new ChatListItem(message);
                if (chatItems.size() == 0) {
                    item.setShowTime(true);
                } else {
                    ChatMessage previousMessage = chatItems.get(chatItems.size() - 1).getChatMessage();
                    if (message.getRealTime().getTime() - previousMessage.getRealTime().getTime() > 60000 * 2) {
                        item.setShowTime(true);
                    }
                }
                chatItems.add(item);
                chatAdapter.notifyDataSetChanged();

                if (message.getDeliveryStatus() == 0 && !message.isFromMe()) {
                    message.setDeliveryStatus(1);
                    try {
                        Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                        chatMessageDao.update(message);
                    } catch (SQLException e) {
                    }
                }
                break;

            // UPDATE swaps the message into the newest item with the same id, keeping that item's
            // time flag; an id that is not in the list is ignored. Since this handler runs on the
            // main thread, runOnUiThread executes the refresh immediately.
            case UPDATE:
                LogUtil.error(TAG, "onEventMainThread: case UPDATE: ");

                for (int i = chatItems.size() - 1; i >= 0; i--) {
                    if (chatItems.get(i).getChatMessage().getId().equals(message.getId())) {
                        chatItems.get(i).setChatMessage(message);

                        LogUtil.error(TAG, "mAdapter.notifyDataSetChanged(): DeliveryStatus: " + message.getDeliveryStatus());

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

    private String getNickname() {
        // Returns an empty string when there is no current user, otherwise the user's screen name.
        return Common.getInstance().getCurrentUser() == null ? "" : Common.getInstance().getCurrentUser().getScreenName();
    }

    @Override
    public void onResendClick(int position, final ChatListItem item) {
        // Asks for confirmation in a dialog. Confirming closes it, triggers the online-talk login
        // and queues a SendMessageJob for the same message object rather than building a new one.
        LogUtil.error(TAG, "onResendViewClick: " + item.getChatMessage().getId());

        final ChatMessage message = item.getChatMessage();

        final Dialog dialog = new Dialog(this, R.style.dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_confirm, null);

        dialog.setContentView(view);
        dialog.show();

        // The layout params are copied from the window of the dialog already shown and widened to
        // match the parent, inside a 20 dp padding on every side.
        WindowManager.LayoutParams dialogLayoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        int padding = BaseInfoUtil.dipToPx(MyApplication.getInstance(), 20.0F);
        window.getDecorView().setPadding(padding, padding, padding, padding);
        dialogLayoutParams.copyFrom(window.getAttributes());
        dialogLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(dialogLayoutParams);

        final TextView titleText = (TextView) view.findViewById(R.id.tv_title);
        titleText.setText(R.string.hint);
        // The title and divider are hidden, leaving only the question and the two buttons.
        titleText.setVisibility(View.GONE);

        View titleDivider = view.findViewById(R.id.view_divider);
        titleDivider.setVisibility(View.GONE);

        final TextView contentText = (TextView) view.findViewById(R.id.tv_content);
        contentText.setVisibility(View.VISIBLE);
        contentText.setText(R.string.ask_resend);

        TextView leftButton = (TextView) view.findViewById(R.id.tv_left);
        leftButton.setText(R.string.cancel);

        TextView rightButton = (TextView) view.findViewById(R.id.tv_right);
        rightButton.setText(R.string.resend);

        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();

                FragmentOnline.loginOnlineTalk();

                MyApplication.getInstance().getJobManager().addJobInBackground(new SendMessageJob(message));
            }
        });
    }

    private void openAlbum() {
        // Lets the picker return up to 9 pictures as a Uri list under REQUEST_CODE_17.
        Intent intent = new Intent(this, XiangCeActivity.class);
        intent.putExtra("canSelectCount", 9);
        intent.putExtra("isSetResult", true);

        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_17);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The old capture is deleted so that the existence check in onActivityResult reflects only
        // this capture.
        if (tempCaptureFile.exists()) {
            tempCaptureFile.delete();
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempCaptureUri);

        startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST_CODE_18);
    }

    private void sendMessage(String messageId, JSONObject messageData) {
        // Turns the JSON payload into a groupchat ChatMessage for this room and its Easemob id,
        // then triggers the online-talk login and queues the send job in the background. A
        // SQLException or JSONException while creating the message is swallowed, so nothing is
        // queued and nothing is shown to the user.
        Logger.d("mContact.getRoomUuid(): " + contact.getRoomUuid() + ", mContact.getEasemobId(): " + contact.getEasemobId());

        try {
            ChatMessage message = SendMessageJob.createChatMessage("groupchat", contact.getRoomUuid(), messageId, messageData.toString(), contact.getEasemobId());
            SendMessageJob job = new SendMessageJob(message);
            FragmentOnline.loginOnlineTalk();
            MyApplication.getInstance().getJobManager().addJobInBackground(job);
        } catch (SQLException e) {
        } catch (JSONException e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the new-at-me flag before the default back handling.
        markContactRead();

        super.onBackPressed();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading equal to the sensor's maximum range is treated as nothing near the phone, and
        // audio goes to the loudspeaker in normal mode. Any smaller value routes it to the
        // earpiece in call mode. The listener, if set, is told which mode was chosen.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_PROXIMITY:
                if (event.values[0] == proximitySensor.getMaximumRange()) {
                    //切换成正常模式
                    LogUtil.error(TAG, "正常模式");
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);

                    if (sensorChangedListener != null) {
                        sensorChangedListener.onSensorModeChanged(AudioManager.MODE_NORMAL);
                    }
                } else {
                    //切换成听筒模式
                    LogUtil.error(TAG, "听筒模式");
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                    audioManager.setSpeakerphoneOn(false);

                    if (sensorChangedListener != null) {
                        sensorChangedListener.onSensorModeChanged(AudioManager.MODE_IN_CALL);
                    }
                }
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Only one listener is kept; a later call replaces it.
     */
    public void setSensorChangedListener(OnSensorChangedListener sensorChangedListener) {
        this.sensorChangedListener = sensorChangedListener;
    }

    private void fetchContactInfo() {
        LogUtil.error(TAG, "getContactInfo: TYPE_GROUP_CHAT: " + contact.getRoomUuid());
        // Asks the server for this room with caching disabled; the cached-response callback does
        // nothing.
        ApiChatRequest apiChatRequest = new ApiChatRequest(contact.getRoomUuid(), new ResponseListener() {

            @Override
            public void onResponse(Object object) {
                onResponse((RoomShowRoomUuidResponse) object);
            }

            @Override
            public void onCacheResponse(Object object) {
                onCacheResponse((RoomShowRoomUuidResponse) object);
            }

            @Override
            public void onStart() {
            }

            public void onCacheResponse(RoomShowRoomUuidResponse response) {

            }

            public void onResponse(RoomShowRoomUuidResponse response) {
                Contact serverContact = response.getContact();

                // The room name and intro are compared in a null-aware way. If either one differs,
                // the local contact takes the server values, the title is updated and the server's
                // contact is saved. Example: a local name of null against a server name "Class A"
                // counts as a change, while null on both sides does not.
                if ((contact.getRoomName() == null && serverContact.getRoomName() != null)
                        || (contact.getRoomName() != null && serverContact.getRoomName() == null)
                        || (contact.getRoomName() != null && serverContact.getRoomName() != null
                        && !contact.getRoomName().equals(serverContact.getRoomName()))
                        || (contact.getIntro() == null && serverContact.getIntro() != null)
                        || (contact.getIntro() != null && serverContact.getIntro() == null)
                        || (contact.getIntro() != null && serverContact.getIntro() != null
                        && !contact.getIntro().equals(serverContact.getIntro()))) {

                    contact.setRoomName(serverContact.getRoomName());
                    contact.setIntro(serverContact.getIntro());

                    titleView.setText(contact.getRoomName());

                    ContactDao.saveContact(serverContact);
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a CustomError with a parsed error body is inspected. For error code 10035,
                // the badge is updated with -1, a null new-message broadcast is sent, a toast
                // shows the group-not-found string and the screen closes. Other errors are
                // ignored.
                if (volleyError instanceof CustomError) {
                    CustomError customError = (CustomError) volleyError;
                    if (customError.getResponse() != null) {
                        if (customError.getResponse().getError() != null) {
                            if (customError.getResponse().getError().getErrorCode() == 10035) {
                                NormalUtil.updateWechatBadge(-1);
                                NormalUtil.broadcastNewMessage((ChatMessage) null);

                                Toast.makeText(MyApplication.getInstance(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    }
                }
            }
        });
        apiChatRequest.setShouldCache(false);
        // The request tag is built from the contact's intro text.
        VolleyUtil.addRequest(apiChatRequest, "GET_USER_INFO_" + contact.getIntro());
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(ChatConnectionEvent event) {
        LogUtil.error(TAG, "ChatConnectionEvent: " + event.getConnectionState());

        // Events that arrive while the activity is finishing are dropped; otherwise the banner is
        // refreshed from the event's state.
        if (isFinishing()) {
            return;
        }

        updateConnectionStatus(event.getConnectionState(), serverErrorView);
    }

    private void updateConnectionStatus(int status, TextView view) {
        // Picks the banner text. Without a network, it shows a network-unavailable message with an
        // error icon. When the chat SDK reports both connected and logged in, the banner is
        // hidden. Otherwise, any state other than 0, 4 or 5 shows a failed-to-connect message with
        // the icon, and those three states show a plain connecting message.
        if (!CommonUtils.isNetworkAvailable(MyApplication.getInstance())) {
            view.setText("当前网络不可用，请检查您的网络设置");
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
            view.setVisibility(View.VISIBLE);
        } else if (EMChatManager.getInstance().isConnected() && EMChat.getInstance().isLoggedIn()) {
            view.setVisibility(View.GONE);
        } else {
            if (status != 0 && status != 5 && status != 4) {
                view.setText("连接聊天服务器失败");
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setText("连接中");
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
