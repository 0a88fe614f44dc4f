/*
 * Binds a group chat's message list to recycled rows and draws each message as a text, voice,
 * image or log bubble, placed left or right by sender. getView picks the avatar, the delivery
 * status and the content for each message type. It also wires the row's touch handlers: opening an
 * image gallery or a member detail screen, inserting an @mention into the shared input field, or
 * showing a copy/delete popup. A voice tap goes through toggleVoiceAnimation and then playAudio.
 * These share one MediaPlayer with playingUri, playingPath, playingView and voiceAnimation, so at
 * most one clip plays and animates at a time. The host activity's sensor callback updates
 * audioMode and restarts a playing clip on the matching audio stream.
 */
package net.pellato.android.duxue.module.chat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TextUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import com.renvenia.util.TimeUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.widget.OpenBrowserSpan;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.module.chat.GroupChatActivity;
import net.pellato.android.duxue.module.chat.entity.ChatListItem;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

/**
 * 聊天界面消息适配器
 */
public class GroupChatListAdapter extends BaseAdapter {
    /**
     * Log tag for the playback and avatar lookup messages below.
     */
    private static final String TAG = GroupChatListAdapter.class.getSimpleName();
    /**
     * 数据
     */
    private List<ChatListItem> items;
    /**
     * 上下文
     */
    private Context context;
    /**
     * 屏幕缩放密度
     */
    private float scale;

    /**
     * Contact of the open group chat; its room uuid filters the image gallery query. The avatar
     * lookup in getView declares its own local of the same name, which shadows this field there.
     */
    private Contact chatContact;
    /**
     * 条目长按弹出窗口
     */
    private PopupWindow popupWindow;
    private EditText inputField;
    /**
     * Single player shared by all voice rows. It is replaced by a new instance on every playback
     * start or stream switch and released on completion or error.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Uri of the clip now playing, or null when none; the sensor callback only restarts playback
     * while it is set.
     */
    Uri playingUri = null;
    /**
     * Last audio mode reported by the activity's sensor listener. AudioManager.MODE_IN_CALL routes
     * playback to the voice-call stream and any other value to the music stream. It starts at 0,
     * which is AudioManager.MODE_NORMAL.
     */
    private int audioMode = 0;

    /**
     * 重新发送消息监听器
     */
    private OnResendViewClickListener resendListener;
    /**
     * 播放语音动画
     */
    private AnimationDrawable voiceAnimation = null;
    /**
     * Voice row container whose animation was last started; its plain tag holds the
     * ContainerProperty that stopVoiceAnimation reads back.
     */
    private View playingView = null;
    /**
     * String passed to the last playAudio call that started successfully; a later call with the
     * same string stops playback instead of restarting it.
     */
    private String playingPath;

    /**
     * Keeps the caller's list and input field by reference, so items removed by the popup menu
     * also disappear from the caller's list. The context must be a GroupChatActivity, because it
     * is cast to register the sensor listener.
     */
    public GroupChatListAdapter(Context context, List<ChatListItem> items, Contact contact, EditText inputField) {
        super();
        this.context = context;
        this.items = items;
        this.chatContact = contact;
        // Density factor that turns dp into pixels for the name margin and the 120dp image box.
        scale = Common.getInstance().getScreenDensity();
        this.inputField = inputField;
        ((GroupChatActivity)context).setSensorChangedListener(new GroupChatActivity.OnSensorChangedListener() {
			
			@Override
			public void onSensorModeChanged(int mode) {
				// The mode is recorded even when nothing plays, so the next playAudio call picks
				// its stream from it.
				audioMode = mode;
				if (mediaPlayer != null && playingUri != null) {
					boolean isPlay;
					try {
						// isPlaying throws IllegalStateException on a released player, as after
						// completion, so that case counts as not playing and nothing is restarted.
						isPlay = mediaPlayer.isPlaying();
					} catch (IllegalStateException e) {
						isPlay = false;
					}
					if (isPlay) {
		                try {
		                    // The stream type must be set before prepare, so switching streams
		                    // needs a fresh player. The clip therefore restarts from its beginning
		                    // on the new stream.
		                    mediaPlayer.stop();
		                    mediaPlayer.release();
		                    mediaPlayer = new MediaPlayer();
		                    if (audioMode == AudioManager.MODE_IN_CALL) {
		                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		                    } else {
		                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		                    }
		                    mediaPlayer.reset();
		                    mediaPlayer.setDataSource(GroupChatListAdapter.this.context, playingUri);
		                    mediaPlayer.prepare();
		                    LogUtil.error(TAG, "mMediaPlayer prepare ");
		                    mediaPlayer.start();
		                    LogUtil.error(TAG, "mMediaPlayer start ");
		                    // On completion playingUri is cleared, so later mode changes do
		                    // nothing; the player is released and the row animation reset.
		                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		                        @Override
		                        public void onCompletion(MediaPlayer mediaPlayer) {
		                            playingUri = null;
		                            mediaPlayer.release();
		                            stopVoiceAnimation();
		                            LogUtil.error(TAG, "mMediaPlayer onCompletion ");
		                        }
		                    });
		                } catch (IllegalStateException e) {
		                    // A failure drops the clip: playingUri is cleared so the sensor
		                    // callback stops acting, and the new player is released.
		                    playingUri = null;
		                    mediaPlayer.release();
		                    LogUtil.error(TAG, "playMusic: " + e);
		                } catch (IOException e) {
		                    playingUri = null;
		                    mediaPlayer.release();
		                }
		            }
				}
			}
		});
    }

    @Override
    public int getCount() {
        // One row per ChatListItem, log entries included.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when a message is deleted from the
        // list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatListItem item = items.get(position);
        final ChatMessage entity = item.getChatMessage();
        ViewHolder viewHolder = null;
        // Child views are inflated and looked up only for a fresh row. Recycled rows reuse the
        // holder kept in the tag, so each branch below must reset any visibility or listener that
        // an earlier message changed.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // 获得视图
            convertView = LayoutInflater.from(context).inflate(R.layout.group_chatting_item_msg_text, null);
            viewHolder.messageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chat_message);
            viewHolder.logText = (TextView) convertView.findViewById(R.id.tv_chat_log);
            viewHolder.leftAvatar = (CircleImageView) convertView.findViewById(R.id.iv_userheadLeft);
            viewHolder.rightAvatar = (CircleImageView) convertView.findViewById(R.id.iv_userheadRight);
            viewHolder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_username);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.iv_chatcontent);
            viewHolder.fileThumbnail = (ImageView) convertView.findViewById(R.id.iv_file_thumbnail);
            viewHolder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
            viewHolder.contentContainer = (LinearLayout) convertView.findViewById(R.id.container_chatcontent);
            viewHolder.totalContainer = (RelativeLayout) convertView.findViewById(R.id.total_container_chatcontent);
            viewHolder.thumbnailContainer = (RelativeLayout) convertView.findViewById(R.id.file_thumbnail_container);
            viewHolder.sendStatus = convertView.findViewById(R.id.ll_send_status);
            viewHolder.sendProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
            viewHolder.resendButton = (ImageView) convertView.findViewById(R.id.iv_resend);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A new ContainerProperty for each binding makes a recycled row start as not playing. It
        // is stored under the R.id.position key, which is the key toggleVoiceAnimation reads.
        ContainerProperty containerProperty = new ContainerProperty();
        containerProperty.fromMe = entity.isFromMe();
        containerProperty.playing = false;
        viewHolder.contentContainer.setTag(R.id.position, containerProperty);

        // New params are built each time, so LEFT_OF and RIGHT_OF rules from a recycled row's
        // previous binding don't combine.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams modifyNameParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams avaterParams;
        // Own messages use the right avatar and a right-facing bubble with no name. Others use the
        // left avatar and show the sender's nickname above the bubble.
        if (entity.isFromMe()) {
            /*
             * 本人消息
             */
            viewHolder.avatar = viewHolder.rightAvatar;
            viewHolder.rightAvatar.setVisibility(View.VISIBLE);
            viewHolder.leftAvatar.setVisibility(View.INVISIBLE);
            avaterParams = (RelativeLayout.LayoutParams) viewHolder.rightAvatar.getLayoutParams();
            avaterParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            viewHolder.contentContainer.setBackgroundResource(R.drawable.chatto_bg_normal);
            layoutParams.addRule(RelativeLayout.LEFT_OF, viewHolder.rightAvatar.getId());
            viewHolder.userName.setVisibility(View.GONE);
        } else {
            /*
             * 对方发来消息
             */
            viewHolder.avatar = viewHolder.leftAvatar;
            viewHolder.rightAvatar.setVisibility(View.INVISIBLE);
            viewHolder.leftAvatar.setVisibility(View.VISIBLE);
            avaterParams = (RelativeLayout.LayoutParams) viewHolder.leftAvatar.getLayoutParams();
            avaterParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            viewHolder.contentContainer.setBackgroundResource(R.drawable.chatfrom_bg_normal);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, viewHolder.leftAvatar.getId());
            modifyNameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // 5dp in pixels; for example, density 2.0 gives a 10 px left margin.
            modifyNameParams.leftMargin = (int) (5 * scale);
            viewHolder.userName.setLayoutParams(modifyNameParams);
            viewHolder.userName.setText(entity.getBodyNickName());
            viewHolder.userName.setVisibility(View.VISIBLE);
        }
        viewHolder.avatar.setLayoutParams(avaterParams);
        viewHolder.totalContainer.setLayoutParams(layoutParams);
        // Only items flagged to show time get the timestamp header. Others hide it, so a recycled
        // row doesn't keep an old time.
        if (item.isShowTime()) {
            bindSendTime(item.getChatMessage(), viewHolder);
        } else {
            viewHolder.sendTime.setVisibility(View.GONE);
        }
        // 头像
        String imgUrl = "";
        // imgUrl stays empty unless a small avatar is found, and the empty value selects this
        // default image further down.
        int dfImg = R.drawable.df_avatar;
        int textColor = 0;
        if (entity.isFromMe()) {
            Contact currentUser = Common.getInstance().getCurrentUser();
            if (currentUser != null && currentUser.getAvatar() != null
                    && !TextUtils.isEmpty(currentUser.getAvatar().getSmall())) {
                imgUrl = currentUser.getAvatar().getSmall();
            }
        } else {
            Dao<Contact, Integer> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
            // 当前用户不是本人，要获取用户信息
            String formId = "";
            // The sender id comes from the message's contact id when it is positive, otherwise
            // from the second slash-separated segment of from; for example, "room/42" gives "42".
            // With neither, no lookup runs and the default avatar is shown.
            if(entity.getContactId()>0){
            	formId = String.valueOf(entity.getContactId());
            }else if(entity.getFrom().split("/").length>1){
            	formId = entity.getFrom().split("/")[1];
            }
            if(!TextUtils.isEmpty(formId)){
	            try {
	                // Looks up the contact stored for the current user with that id. A query error
	                // is swallowed and leaves imgUrl empty, so the default avatar is used.
	                Contact chatContact = contactDao.queryBuilder().where()
	                        .eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("contact_id", formId)
	                        .queryForFirst();
	                if (chatContact != null && chatContact.getAvatar() != null
	                        && !TextUtils.isEmpty(chatContact.getAvatar().getSmall())) {
	                    imgUrl = chatContact.getAvatar().getSmall();
	                }
	            } catch (SQLException e) {
	            }
            }
            LogUtil.error(TAG, "customerUrl: " + imgUrl);
        }

        if (entity.isFromMe()) {
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageUtil.loadImage(context, viewHolder.avatar, imgUrl, R.color.white);
            } else {
                viewHolder.avatar.setImageResource(dfImg);
            }
            // The colour is kept in textColor because the link spans below reuse it: white on own
            // bubbles, dark gray on others.
            textColor = context.getResources().getColor(R.color.white);
            viewHolder.contentText.setTextColor(textColor);
            // Delivery status 0 shows the spinner and status 3 the resend icon; any other status
            // hides the whole status area.
            if (entity.getDeliveryStatus() == 0
                    || entity.getDeliveryStatus() == 3) {
                // 显示发信状态
                viewHolder.sendStatus.setVisibility(View.VISIBLE);
                // 显示转轮还是失败叹号
                if (entity.getDeliveryStatus() == 0) {
                    // 隐藏叹号、显示转轮
                    viewHolder.resendButton.setVisibility(View.GONE);
                    viewHolder.sendProgress.setVisibility(View.VISIBLE);
                } else if (entity.getDeliveryStatus() == 3) {
                    // 隐藏转轮、显示叹号
                    viewHolder.sendProgress.setVisibility(View.GONE);
                    viewHolder.resendButton.setVisibility(View.VISIBLE);
                    // 点击重发
                    viewHolder.resendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (resendListener != null) {
                                resendListener.onResendClick(position, item);
                            }
                        }
                    });
                }
            } else {
                viewHolder.sendStatus.setVisibility(View.GONE);
            }
        } else {
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageUtil.loadImage(context, viewHolder.avatar, imgUrl, R.color.white);
            } else {
                viewHolder.avatar.setImageResource(dfImg);
            }
            // 点击人名头像，显示信息
            viewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
                    intent.putExtra("contact", toContact(entity));
                    context.startActivity(intent);
                }
            });
            viewHolder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Long press inserts "@<screen name> " at the cursor as an AtContactSpan
					// carrying the member id. Returning true consumes the press, so the click
					// listener does not also open the detail screen.
					Contact mentionedContact = toContact(entity);
					String name = "@" + mentionedContact.getScreenName() + " ";
					SpannableString atContactSpan = new SpannableString(name);
					atContactSpan.setSpan(new GroupChatActivity.AtContactSpan(context.getResources().getColor(R.color.dark_gray_text), mentionedContact.getId(), name),
							0,
							atContactSpan.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// getSelectionEnd gives -1 when the field has no selection, so a negative
					// value is clamped to the start of the text.
					int start = inputField.getSelectionEnd();
					inputField.getText().insert(start>0?start:0, atContactSpan);
					return true;
				}
			});
            textColor = context.getResources().getColor(R.color.dark_gray_text);
            viewHolder.contentText.setTextColor(textColor);
        }
        // Body type 0 is text, 1 image, 2 voice and 4 a log line; any other type changes no
        // content views here.
        switch (entity.getBodyType()) {

        case 0:
            viewHolder.messageLayout.setVisibility(View.VISIBLE);
            viewHolder.logText.setVisibility(View.GONE);
            /*
             * 文字消息
             */
            viewHolder.contentText.setText(entity.getBodyContent());
            viewHolder.contentText.setVisibility(View.VISIBLE);
            viewHolder.contentImage.setVisibility(View.GONE);
            viewHolder.thumbnailContainer.setVisibility(View.GONE);
            viewHolder.contentText.setTag(R.id.view_holder, item);
            // Clearing the container's click listener stops a recycled voice or image row from
            // playing audio or opening the gallery. The null holder tag makes any leftover
            // container long-click handler skip the popup.
            viewHolder.contentContainer.setOnClickListener(null);
            viewHolder.contentContainer.setTag(R.id.view_holder, null);

            // Long-press on the text opens the copy/delete popup for the item stored under
            // R.id.view_holder.
            viewHolder.contentText.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (context != null) {
                        if (v.getTag(R.id.view_holder) != null) {
                            v.setTag(-123456, true);
                            showPopupMenu(v, (ChatListItem) v.getTag(R.id.view_holder));
                        }
                    }
                    return true;
                }
            });
            // URL链接和电话号码
            Linkify.addLinks(viewHolder.contentText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            CharSequence text = viewHolder.contentText.getText();
            if (text instanceof Spannable) {
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, text.length(), URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans empties the copy, so Linkify's URLSpans and any other spans are
                // dropped. Only the rebuilt OpenBrowserSpans remain on the text that is shown.
                style.clearSpans();// should clear old spans
                for (URLSpan url : urls) {
                    String uri = url.getURL();
                    // Each span gets the URL and the bubble's text colour chosen above.
                    OpenBrowserSpan myURLSpan = new OpenBrowserSpan(context, uri, textColor, true);
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                viewHolder.contentText.setText(style);
            }

            break;
        case 2:
            /*
             * 语音
             */
            viewHolder.messageLayout.setVisibility(View.VISIBLE);
            viewHolder.logText.setVisibility(View.GONE);
            // The still frame ending in 3 marks a voice row as idle. toggleVoiceAnimation swaps it
            // for frame 1 and the animated background.
            if (entity.isFromMe()) {
                viewHolder.contentImage.setImageResource(R.drawable.voice_play_anim_right3);
            } else {
                viewHolder.contentImage.setImageResource(R.drawable.voice_play_anim_left3);
            }
            viewHolder.contentImage.setVisibility(View.VISIBLE);
            viewHolder.contentText.setVisibility(View.VISIBLE);
            viewHolder.thumbnailContainer.setVisibility(View.GONE);
            // Duration is shown with a trailing double quote; for example, a length of 5 shows as
            // 5".
            viewHolder.contentText.setText(String.valueOf(entity.getBodyVoiceLength()) + "\"");
            viewHolder.contentText.setTag(R.id.view_holder, item);
            viewHolder.contentContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The animation is toggled before playback starts. A second tap on the same
                    // row stops the animation here, and playAudio stops the clip because the path
                    // equals playingPath.
                    toggleVoiceAnimation(v);
                    if (!TextUtils.isEmpty(entity.getLocalPath())) {
                        File f = new File(Uri.parse(entity.getLocalPath()).getPath());
                        if (f.exists() && !f.isDirectory()) {
                            playAudio(entity.getLocalPath());
                        } else {
                            playAudio(entity.getBodyContent());
                        }
                    } else {
                        playAudio(entity.getBodyContent());
                    }
                }
            });
            viewHolder.contentContainer.setTag(R.id.view_holder, item);
            viewHolder.contentContainer.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (context != null) {
                        if (v.getTag(R.id.view_holder) != null) {
                            showPopupMenu(v, (ChatListItem) v.getTag(R.id.view_holder));
                        }
                    }
                    return true;
                }
            });
            break;
        case 1:
            viewHolder.messageLayout.setVisibility(View.VISIBLE);
            viewHolder.logText.setVisibility(View.GONE);
            /*
             * 图片
             */
            viewHolder.contentImage.setVisibility(View.GONE);
            viewHolder.contentText.setVisibility(View.GONE);
            viewHolder.fileThumbnail.setVisibility(View.VISIBLE);
            viewHolder.thumbnailContainer.setVisibility(View.VISIBLE);
            /*
             * 判断图片大小，使布局能正常显示
             */
            int fitWidth = (int) (120 * scale);
            int fitHeight = (int) (120 * scale);
            if (entity.getBodyImageWidth() != 0 && entity.getBodyImageHeight() != 0) {
                fitWidth = entity.getBodyImageWidth();
                fitHeight = entity.getBodyImageHeight();
                if (fitWidth > 120 * scale || fitHeight > 120 * scale) {
                    if (fitWidth > fitHeight) {
                        fitWidth = (int) (120 * scale);
                        // The short side is scaled by its ratio to the original long side. The
                        // float division keeps that ratio from truncating to 0; for example,
                        // 400/800 gives 0.5 rather than 0.
                        fitHeight = (int) ((fitHeight / (float) entity.getBodyImageWidth()) * fitWidth);
                    } else {
                        fitHeight = (int) (120 * scale);
                        fitWidth = (int) ((fitWidth / (float) entity.getBodyImageHeight()) * fitHeight);
                    }
                }
            }
            LinearLayout.LayoutParams thumbnailParams = (LinearLayout.LayoutParams) viewHolder.thumbnailContainer.getLayoutParams();
            // A container without params gets new ones; in both cases width and height are
            // overwritten with the fitted size.
            if (thumbnailParams == null) {
                thumbnailParams = new LinearLayout.LayoutParams(fitWidth, fitHeight);
            }
            thumbnailParams.width = fitWidth;
            thumbnailParams.height = fitHeight;
            viewHolder.thumbnailContainer.setLayoutParams(thumbnailParams);
            // The local file is shown when it exists; otherwise the image url derived from the
            // body content is used, with df_img as the placeholder.
            if(!TextUtils.isEmpty(entity.getLocalPath())){
            	File f = new File(Uri.parse(entity.getLocalPath()).getPath());
            	if(f.exists() && !f.isDirectory()){
            		LogUtil.error(TAG, "getLocalPath: " + entity.getLocalPath());
            		ImageUtil.loadImage(context, viewHolder.fileThumbnail, entity.getLocalPath(), R.drawable.df_img);
            	}else{
            		ImageUtil.loadImage(context, viewHolder.fileThumbnail, StringUtils.getImageUrl(entity.getBodyContent()), R.drawable.df_img);
            	}
            }else{
            	ImageUtil.loadImage(context, viewHolder.fileThumbnail, StringUtils.getImageUrl(entity.getBodyContent()), R.drawable.df_img);
            }
            
            viewHolder.contentContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The gallery holds up to 1000 image messages of this room for the current
                    // user, oldest first by real_time. The tapped image is selected by matching
                    // id.
                    ArrayList<ImageAttachment> attachments = new ArrayList<ImageAttachment>();
                    int currentIndex = -1;
                    Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                    QueryBuilder<ChatMessage, Integer> queryBuilder = dao.queryBuilder();
                    queryBuilder.orderBy("real_time", true);
                    queryBuilder.limit((long) 1000);
                    List<ChatMessage> messages = null;
                    try {
                        messages = queryBuilder.where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                                .eq("unique_id", chatContact.getRoomUuid()).and()
                                .eq("body_type", 1).query();
                    } catch (SQLException e) {
                    }
                    // An empty result shows only the tapped image at index 0.
                    if (messages.size() > 0) {
                        for (int i = 0; i < messages.size(); i++) {
                            ImageAttachment attachment = new ImageAttachment();
                            attachment.setPhoto(messages.get(i).getBodyContent());
                            attachments.add(attachment);
                            // Ids are compared only when both are non-empty, so blank ids never
                            // select an entry.
                            if (!TextUtils.isEmpty(entity.getId()) && !TextUtils.isEmpty(messages.get(i).getId()) && entity.getId().equals(messages.get(i).getId())) {
                                currentIndex = i;
                            }
                        }
                        // When the tapped message is not among the fetched rows, the newest
                        // fetched image is selected instead.
                        if (currentIndex < 0) {
                            currentIndex = messages.size() - 1;
                        }
                    } else {
                        ImageAttachment attachment = new ImageAttachment();
                        attachment.setPhoto(entity.getBodyContent());
                        attachments.add(attachment);
                        currentIndex = 0;
                    }
                    Intent intent = new Intent(context, ShowImagesPagerActivity.class);
                    intent.putExtra("attachments", attachments);
                    intent.putExtra("current_index", currentIndex);
                    context.startActivity(intent);
                }
            });
            viewHolder.contentContainer.setTag(R.id.view_holder, item);
            viewHolder.contentContainer.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    if (context != null) {
                        if (v.getTag(R.id.view_holder) != null) {
                            showPopupMenu(v, (ChatListItem) v.getTag(R.id.view_holder));
                        }
                    }
                    return true;
                }
            });
            break;
        case 4:
            // A log entry hides the whole bubble layout and shows only the log text.
            viewHolder.messageLayout.setVisibility(View.GONE);
            viewHolder.logText.setVisibility(View.VISIBLE);
            viewHolder.logText.setText(entity.getBodyContent());
            break;
        default:
            break;
        }
        return convertView;
    }
    
    /**
     * Builds a Contact from the message fields. The id comes from the second slash-separated
     * segment of from when it has a slash, else from the whole from; for example, "room/42" gives
     * 42. Integer.valueOf throws NumberFormatException when that text is not a number. Type, name,
     * class id and uuid come from the body fields, and the avatar's small image from the body
     * profile.
     */
    private Contact toContact(ChatMessage entity){
    	Contact contact = new Contact();
    	if(entity.getFrom().contains("/")){
    		contact.setId(Integer.valueOf(entity.getFrom().split("/")[1]));
    	}else{
    		contact.setId(Integer.valueOf(entity.getFrom()));
    		contact.setUuid(entity.getBodyUuid());
    	}
    	contact.setType(entity.getBodyType());
    	contact.setScreenName(entity.getBodyNickName());
    	// Avatar is an inner class, so it needs an enclosing Contact instance; a throwaway one
    	// serves here.
    	Contact.Avatar avatar = new Contact().new Avatar();
    	avatar.setSmall(entity.getBodyProfile());
    	contact.setClassId(entity.getBodyClassId());
    	contact.setAvatar(avatar);
    	contact.setUuid(entity.getBodyUuid());
    	return contact;
    }

    /**
     * Per-row voice state: fromMe picks the right- or left-facing frames, and playing tells
     * toggleVoiceAnimation whether a tap starts or stops the animation.
     */
    class ContainerProperty {
        boolean fromMe;
        boolean playing;
    }

    /**
     * 绑定发送时间
     */
    public void bindSendTime(ChatMessage entity, ViewHolder viewHolder) {
        // getView calls this only for items flagged to show time; it formats the message's real
        // time with TimeUtil and makes the header visible.
        viewHolder.sendTime.setText(TimeUtil.formatLocalizedDateTime(entity.getRealTime()));
        viewHolder.sendTime.setVisibility(View.VISIBLE);
    }

    /**
     * 显示popupMenu
     */
    private void showPopupMenu(View parent, final ChatListItem item) {
        // Text messages get Copy then Delete, and all other types get only Delete. A click's
        // position therefore maps to a different action depending on body type.
        final ChatMessage message = item.getChatMessage();
        final View view = View.inflate(context, R.layout.wechat_popuwindow, null);
        // Runs an entry animation on the menu content as the popup opens.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));

        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        if (message.getBodyType() == 0) {
            Map<String, String> copyItem = new HashMap<String, String>();
            copyItem.put("id", "0");
            copyItem.put("class_name", context.getResources().getString(R.string.copy));
            data.add(copyItem);
        }
        Map<String, String> deleteItem = new HashMap<String, String>();
        deleteItem.put("id", "1");
        deleteItem.put("class_name", context.getResources().getString(R.string.delete_collection));
        data.add(deleteItem);

        String[] from = { "class_name" };
        int[] to = { R.id.class_name };
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(new SimpleAdapter(context, data, R.layout.item_lv_view_chat_delete, from, to));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is Copy for text messages. For other types the only entry, Delete,
                // sits at position 0, so this branch deletes.
                if (position == 0) {
                    if (message.getBodyType() == 0) {
                        TextUtil.copy(message.getBodyContent(), context);
                        Toast.makeText(context, R.string.copy_done, Toast.LENGTH_LONG).show();
                    } else {
                        Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                        try {
                            // The database row is deleted first. The list item is removed only
                            // when at least one row was deleted; otherwise a failure toast shows.
                            // An SQL error is swallowed with no toast.
                            int result = dao.delete(message);
                            if (result > 0) {
                                // The loop breaks at the first match, because removing from a list
                                // inside a for-each and then continuing would throw
                                // ConcurrentModificationException.
                                for (ChatListItem chatListItem : items) {
                                    if (chatListItem.getChatMessage().getId() == message.getId()) {
                                        items.remove(chatListItem);
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            } else {
                                NormalUtil.showToast(context, context.getResources().getString(R.string.copy_fail), 2);
                            }
                        } catch (SQLException e) {
                        }
                    }
                } else if (position == 1) {
                    Dao<ChatMessage, Integer> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                    try {
                        int result = dao.delete(message);
                        if (result > 0) {
                            for (ChatListItem chatListItem : items) {
                                if (chatListItem.getChatMessage().getId() == message.getId()) {
                                    items.remove(chatListItem);
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            NormalUtil.showToast(context, context.getResources().getString(R.string.copy_fail), 2);
                        }
                    } catch (SQLException e) {
                    }
                }
                // Any choice dismisses the window and clears the field, so the next long press
                // starts from a new window.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        // The window is built only when none is held. Focus, outside touch and a background
        // drawable let a tap outside the menu close it.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(BaseInfoUtil.dipToPx(100));
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        // Clearing the field on dismiss makes the next long press build a new window.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow != null) {
                    popupWindow = null;
                }
            }
        });
        // Height is 33dp per entry: 66dp for Copy plus Delete, 33dp for Delete alone. The width is
        // fixed at 100dp.
        popupWindow.setHeight(BaseInfoUtil.dipToPx(33) * data.size());
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(parent, 0, 0);
        popupWindow.update();
    }

    /**
     * Starts the tapped voice row's frame animation, first resetting the previously animated row,
     * or stops it when the row's property says it is already playing. The property is read from
     * the tapped view's R.id.position tag and written back to its plain tag. playingView remembers
     * the row so that stopVoiceAnimation and the next tap can find it.
     */
    private void toggleVoiceAnimation(View view) {
        /*
         * 判断当前播放的状态
         */
        ImageView voiceImageView = (ImageView) view.findViewById(R.id.iv_chatcontent);
        ContainerProperty voiceProperty = (ContainerProperty) view.getTag(R.id.position);
        ContainerProperty prevProperty = null;
        if (voiceProperty == null || !voiceProperty.playing) {
            /*
             * 如果当前没有Animation播放
             */
            // 1、判断上一个Animation
            if (playingView != null) {
                // The previous row's image goes back to its idle frame, chosen from the property
                // kept in that row's plain tag.
                prevProperty = (ContainerProperty) playingView.getTag();
                ImageView prevImageView = (ImageView) playingView.findViewById(R.id.iv_chatcontent);
                prevImageView.setImageResource(prevProperty.fromMe ? R.drawable.voice_play_anim_right3
                        : R.drawable.voice_play_anim_left3);
            }
            // 1.1、判断上一个动画
            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                // A still-running animation belongs to the previous row, so it is stopped and that
                // row is marked not playing.
                voiceAnimation.stop();
                voiceAnimation = null;
                prevProperty.playing = false;
                playingView.setTag(prevProperty);
                voiceImageView.setImageResource(prevProperty.fromMe ? R.drawable.voice_play_anim_right3
                        : R.drawable.voice_play_anim_left3);
            }
            // 2、开始动画
            if (voiceProperty != null) {
                // The idle image is replaced by frame 1 and the animated background is set, which
                // getBackground then returns as an AnimationDrawable.
                voiceImageView.setImageResource(voiceProperty.fromMe ? R.drawable.voice_play_anim_right1
                        : R.drawable.voice_play_anim_left1);
                voiceImageView.setBackgroundResource(voiceProperty.fromMe ? R.drawable.voice_play_anim_right
                        : R.drawable.voice_play_anim_left);
            }
            voiceAnimation = (AnimationDrawable) voiceImageView.getBackground();
            // Calling stop before start makes the animation restart from its first frame if it was
            // already running.
            voiceAnimation.stop();
            voiceAnimation.start();
            voiceProperty.playing = true;
            // 3、当前改为播放状态
            view.setTag(voiceProperty);
            playingView = view;
        } else {
            /*
             * 与上面相反
             */
            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                // A second tap on the playing row restores its idle frame, stops the animation and
                // marks the row not playing.
                voiceImageView.setImageResource(voiceProperty.fromMe ? R.drawable.voice_play_anim_right3
                        : R.drawable.voice_play_anim_left3);
                voiceAnimation.stop();
                voiceAnimation = null;
                voiceProperty.playing = false;
                view.setTag(voiceProperty);
            }
        }
    }

    private void stopVoiceAnimation() {
        /*
         * 判断当前播放的状态
         */
        View view = playingView;
        // Resets the row in playingView to its idle frame and marks it not playing. It acts only
        // when the property in that row's plain tag says playing and the animation is still
        // running. It is called on playback completion and when playAudio stops the same clip.
        ImageView voiceImageView = (ImageView) view.findViewById(R.id.iv_chatcontent);
        ContainerProperty voiceProperty = (ContainerProperty) view.getTag();
        if (voiceProperty != null && voiceProperty.playing) {
            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                voiceImageView.setImageResource(voiceProperty.fromMe ? R.drawable.voice_play_anim_right3
                        : R.drawable.voice_play_anim_left3);
                voiceAnimation.stop();
                voiceAnimation = null;
                voiceProperty.playing = false;
                view.setTag(voiceProperty);
            }
        }

    }

    private void playAudio(String uri) {
        boolean isPlay;
        try {
            // A null player counts as not playing. A released one throws IllegalStateException,
            // which is also treated as not playing.
            isPlay = mediaPlayer != null ? mediaPlayer.isPlaying() : false;
        } catch (IllegalStateException e) {
            isPlay = false;
        }

        // 停当前播放
        if (isPlay) {
            try {
                // A playing clip is always stopped first. The same clip tapped again ends here
                // with playback off and the animation reset. A different clip falls through and
                // starts below.
                mediaPlayer.stop();
                mediaPlayer.release();
                if (uri != null && playingPath != null && uri.equals(playingPath)) {
                    playingUri = null;
                    playingPath = null;
                    stopVoiceAnimation();
                    return;
                }
            } catch (IllegalStateException e) {
                // If stopping fails, nothing new starts and playingUri is cleared.
                playingUri = null;
                LogUtil.error(TAG, "playMusic: ", e);
                return;
            }
        }
        // 开始播放
        try {
            // A fresh player is made each time, because the old one may be released and the stream
            // type must be set before prepare.
            mediaPlayer = new MediaPlayer();
            if (audioMode == AudioManager.MODE_IN_CALL) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(uri));
            // playingUri is set before prepare, so the sensor callback can restart this clip once
            // it plays; the catch blocks below clear it again on failure.
            playingUri = Uri.parse(uri);
            // prepare is synchronous, so the clip is loaded on the calling thread before start.
            mediaPlayer.prepare();
            LogUtil.error(TAG, "mMediaPlayer prepare ");
            mediaPlayer.start();
            LogUtil.error(TAG, "mMediaPlayer start ");
            // On completion the uri is cleared, the player released and the row animation returned
            // to idle; playingPath keeps its value.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    playingUri = null;
                    mediaPlayer.release();
                    stopVoiceAnimation();
                    LogUtil.error(TAG, "mMediaPlayer onCompletion ");
                }
            });
            // playingPath is set only after a successful start, so a failed start is not treated
            // as the playing clip on the next tap.
            playingPath = uri;
        } catch (IllegalStateException e) {
            playingUri = null;
            mediaPlayer.release();
            LogUtil.error(TAG, "playMusic: ", e);
        } catch (IOException e) {
            playingUri = null;
            mediaPlayer.release();
            LogUtil.error(TAG, "playMusic: ", e);
        }
    }

    /**
     * 停止播放
     */
    public void stopPlaying() {
        // Stops and releases the shared player only when it is playing; a released player throws
        // IllegalStateException, which is ignored. playingUri, playingPath and the row animation
        // keep their values.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {

        }
    }

    /**
     * 设置重新发送按钮监听器
     * 
     * @param listener
     */
    public void setResendListener(OnResendViewClickListener listener) {
        // Holds a single callback for resend taps; a later call replaces it, and null makes resend
        // taps do nothing.
        this.resendListener = listener;
    }

    /**
     * 更新 Message
     * 
     * @param message
     */
    private void updateMessage(ChatMessage message) {
        // Writes the message's current fields back through the ChatMessage DAO; an SQL error is
        // printed and swallowed.
        Dao<ChatMessage, Integer> chatDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
        try {
            chatDao.update(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback fired by the resend icon on own messages with delivery status 3, given the row
     * position and its item.
     */
    public interface OnResendViewClickListener {
        void onResendClick(int position, ChatListItem item);
    }

    /**
     * Cached child views of one row, kept in the row's tag. For the current binding, avatar points
     * at leftAvatar or rightAvatar depending on the sender.
     */
    class ViewHolder {
        RelativeLayout messageLayout;
        TextView logText;
        public CircleImageView leftAvatar;
        View sendStatus;
        ProgressBar sendProgress;
        ImageView resendButton;
        public CircleImageView rightAvatar;
        ImageView avatar;
        TextView sendTime;
        TextView userName;
        TextView contentText;
        ImageView contentImage;
        ImageView fileThumbnail;
        TextView locationText;
        LinearLayout contentContainer;
        public RelativeLayout totalContainer;
        RelativeLayout thumbnailContainer;
        boolean selected;
    }
}
