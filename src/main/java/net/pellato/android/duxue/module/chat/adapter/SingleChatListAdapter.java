/*
 * Binds a list of ChatListItem objects to the rows of a one-to-one chat, one recycled row layout
 * per message. Each bind puts the avatar and bubble on the right or left depending on who sent the
 * message, shows the send time and delivery or read state, then fills the text, article card,
 * image thumbnail, voice or log view according to the body type. Voice playback is shared across
 * rows through one MediaPlayer, the playing URI and the animated view. The constructor registers
 * with ChatActivity so that a change in audio mode restarts any current playback on the matching
 * stream. Long-press menus copy or delete messages, and resend taps are passed to a listener set
 * with setOnResendViewClickListener.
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
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import net.pellato.android.duxue.common.util.JsonUtil;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TextUtil;
import com.j256.ormlite.dao.Dao;
import com.orhanobut.logger.Logger;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import com.renvenia.util.TimeUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.widget.AutoAdjustHeightImageView;
import net.pellato.android.duxue.common.widget.OpenBrowserSpan;
import net.pellato.android.duxue.entity.bean.Assistant;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.module.chat.ChatActivity;
import net.pellato.android.duxue.module.chat.entity.ChatListItem;
import net.pellato.android.duxue.module.common.BrowserActivity;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单聊模式下的聊天列表adapter
 */
public class SingleChatListAdapter extends BaseAdapter {

    private static final String logTag = SingleChatListAdapter.class.getSimpleName();

    /**
     * The caller's Context, which the constructor casts to ChatActivity; it is also used to
     * inflate views, load images and start activities.
     */
    private Context context;
    /**
     * This is the same list object the caller passed in, not a copy. Deleting from the popup menu
     * removes entries from it, so the caller's list shrinks too.
     */
    private List<ChatListItem> items;

    /**
     * The URL that playMusic last started successfully. A second tap whose URL equals it stops
     * playback instead of restarting it. Completion does not clear it.
     */
    private String currentMusicUrl;
    /**
     * The single player shared by every voice row. It is null until the first play, and it is
     * replaced by a new instance on each playMusic call and on each audio mode change while audio
     * is playing.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * The source currently loaded into mediaPlayer. The audio mode listener restarts this URI.
     * Completion or any playback failure sets it back to null so that nothing is restarted later.
     */
    Uri playingUri = null;
    /**
     * The last mode reported by ChatActivity, starting at 0. Only AudioManager.MODE_IN_CALL
     * selects the voice-call stream; every other value selects the music stream.
     */
    private int audioMode = 0;

    /**
     * The other party in the chat. Its small avatar is preferred for incoming messages, and its id
     * limits the image gallery query to this conversation.
     */
    private Contact contact;

    /**
     * The screen density, used to turn the 120-unit image bound into pixels. For example, a
     * density of 2 gives 240 px.
     */
    private float scale;


    /**
     * The adapter does not resend messages itself. A tap on the resend icon passes the row
     * position and item to this callback.
     */
    public interface OnResendViewClickListener {
        void onResendClick(int position, ChatListItem item);
    }

    private OnResendViewClickListener resendClickListener;

    /**
     * Builds the adapter over the given list. The context must be a ChatActivity, because the cast
     * below throws ClassCastException for any other Context.
     */
    public SingleChatListAdapter(Context context, List<ChatListItem> items, Contact contact) {
        this.context = context;
        this.items = items;
        this.contact = contact;
        scale = Common.getInstance().getScreenDensity();

        ((ChatActivity) (SingleChatListAdapter.this.context)).setOnSensorChangedListener(new ChatActivity.OnSensorChangedListener() {
            @Override
            public void onModeChanged(int mode) {
                // Repeated reports of the same mode are ignored, so playback restarts only on a
                // real change.
                if (audioMode != mode) {
                    audioMode = mode;
                    boolean playing = false;
                    if (mediaPlayer != null && playingUri != null) {
                        // Calling isPlaying on a player that was released (for example by the
                        // completion listener) throws IllegalStateException. The empty catch
                        // leaves playing false, so a finished voice is not replayed.
                        try {
                            playing = mediaPlayer.isPlaying();
                        } catch (IllegalStateException e) {
                        }
                        if (playing) {
                            // 切换音频输出通道后重新播放
                            try {
                                // The old player is stopped and released and a fresh one is built.
                                // As a result the voice restarts from the beginning on the new
                                // stream rather than continuing from where it was.
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = new MediaPlayer();

                                // MODE_IN_CALL selects STREAM_VOICE_CALL; any other mode selects
                                // STREAM_MUSIC. playMusic uses the same rule.
                                if (audioMode == AudioManager.MODE_IN_CALL) {
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
                                } else {
                                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                }
                                mediaPlayer.reset();
                                // The source is the same playingUri that playMusic stored, so the
                                // same voice plays again.
                                mediaPlayer.setDataSource(SingleChatListAdapter.this.context, playingUri);

                                mediaPlayer.prepare();
                                LogUtil.error(logTag, "mMediaPlayer prepare ");
                                mediaPlayer.start();
                                LogUtil.error(logTag, "mMediaPlayer start ");
                                // The completion listener is attached again because the old
                                // player, along with its listener, has just been released.
                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        playingUri = null;
                                        mp.release();
                                        stopVoiceAnimation();
                                        LogUtil.error(logTag, "mMediaPlayer onCompletion ");
                                    }
                                });
                            } catch (IllegalStateException e) {
                                // On failure the URI is cleared, so a later mode change will not
                                // try this source again.
                                playingUri = null;
                                mediaPlayer.release();
                                LogUtil.error(logTag, "playMusic: " + e);
                            } catch (IOException e) {
                                playingUri = null;
                                mediaPlayer.release();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Returns the position itself as the id, so ids shift whenever items are removed from the
        // list.
        return i;
    }

    /**
     * The animation of the voice row currently animating, or null. At most one runs at a time,
     * because starting a new one stops the running one first.
     */
    private AnimationDrawable voiceAnimation = null;

    /**
     * The content container whose voice animation was started last. stopVoiceAnimation reads its
     * tag, and the field stays set after the animation stops.
     */
    private View playingView = null;

    /**
     * Binds one row. It resolves the ViewHolder, lays out the row for the sender's side, sets the
     * time and avatar, sets the status views for messages from me, and then fills the views for
     * the body type. Because rows are recycled, each branch must reset the visibility and
     * listeners of views that another type may have changed.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final ChatListItem item = items.get(position);
        final ChatMessage message = item.getChatMessage();
        final ViewHolder holder;
        // A new row is inflated and its views are looked up only once. The holder is kept in the
        // view tag so that recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

			/* get the ui components from the message item layer */
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.single_chatting_item_msg_text, null);

            holder.totalContainer = (RelativeLayout) convertView.findViewById(R.id.total_container_chatcontent);
            holder.messageLayout = (RelativeLayout) convertView.findViewById(R.id.rl_chat_message);
            holder.logText = (TextView) convertView.findViewById(R.id.tv_chat_log);
            holder.avatarLeft = (CircleImageView) convertView.findViewById(R.id.iv_userheadLeft);
            holder.avatarRight = (CircleImageView) convertView.findViewById(R.id.iv_userheadRight);
            holder.sendTimeText = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.iv_chatcontent);
            holder.thumbnailImage = (ImageView) convertView.findViewById(R.id.iv_file_thumbnail);
            holder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
            holder.contentContainer = (LinearLayout) convertView.findViewById(R.id.container_chatcontent);
            holder.thumbnailContainer = (RelativeLayout) convertView.findViewById(R.id.file_thumbnail_container);
            holder.sendStatusLayout = convertView.findViewById(R.id.ll_send_status);
            holder.sendingProgress = (ProgressBar) convertView.findViewById(R.id.pb_sending);
            holder.resendIcon = (ImageView) convertView.findViewById(R.id.iv_resend);
            holder.ackedStatusText = (TextView) convertView.findViewById(R.id.tv_acked_status);
            holder.articleLayout = (LinearLayout) convertView.findViewById(R.id.lin_article);
            holder.articleTitle = (TextView) convertView.findViewById(R.id.tv_article_title);
            holder.articleDate = (TextView) convertView.findViewById(R.id.tv_article_date);
            holder.articleImage = (AutoAdjustHeightImageView) convertView.findViewById(R.id.aahiv_article_img);
            holder.articleContent = (TextView) convertView.findViewById(R.id.tv_article_content);
            holder.readAllLayout = (RelativeLayout) convertView.findViewById(R.id.rl_read_all);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each bind creates a fresh play state with playing false and stores it under
        // R.id.position. A recycled container therefore never carries over the play flag of the
        // row it showed before. toggleVoiceAnimation reads this object when the bubble is tapped.
        ContainerProperty properties = new ContainerProperty();
        properties.fromMe = message.isFromMe();
        properties.playing = false;

        holder.contentContainer.setTag(R.id.position, properties);

        // New params are built on every bind, so the LEFT_OF or RIGHT_OF rule from an earlier bind
        // of the opposite side does not remain on the container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams lp;

        /** 如果是自己发的消息, 隐藏对方的头像  显示自己的头像*/
        if (message.isFromMe()) {
            // holder.avatar is pointed at whichever avatar is visible, so the avatar-loading and
            // click code below need not check the side again.
            holder.avatar = holder.avatarRight;
            holder.avatarRight.setVisibility(View.VISIBLE);
            holder.avatarLeft.setVisibility(View.GONE);
            lp = (RelativeLayout.LayoutParams) holder.avatarRight.getLayoutParams();
            // Each avatar only ever gets its own alignment rule, so adding it again on every bind
            // has no further effect.
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.contentContainer.setBackgroundResource(R.drawable.chatto_bg_normal);

            layoutParams.addRule(RelativeLayout.LEFT_OF, holder.avatarRight.getId());

        } else {


            holder.avatar = holder.avatarLeft;
            holder.avatarRight.setVisibility(View.GONE);
            holder.avatarLeft.setVisibility(View.VISIBLE);
            lp = (RelativeLayout.LayoutParams) holder.avatarLeft.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.contentContainer.setBackgroundResource(R.drawable.chatfrom_bg_normal);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, holder.avatarLeft.getId());

        }

        holder.avatar.setLayoutParams(lp);
        holder.totalContainer.setLayoutParams(layoutParams);


        /** 设置消息发送时间 */
        if (item.isShowTime()) {
            bindSendTime(message, holder);
        } else {
            holder.sendTimeText.setVisibility(View.GONE);
        }


        int defaultTextColor;
        if (message.isFromMe()) {
            /**  获取当前登录用户信息  头像路径*/
            Contact currentContact = Common.getInstance().getCurrentUser();
            // My avatar uses the current user's small avatar URL. A missing user, a missing avatar
            // or an empty URL all fall back to the default drawable.
            String url = "";
            if (currentContact != null && currentContact.getAvatar() != null) {
                /** 显示当前登录用户头像*/
                url = !TextUtils.isEmpty(currentContact.getAvatar().getSmall()) ? currentContact.getAvatar().getSmall() : "";
                if (TextUtils.isEmpty(url)) {
                    holder.avatar.setImageResource(R.drawable.df_avatar);
                } else {

                    ImageUtil.loadImage(context, holder.avatar,
                            url, R.color.white);
                }
            } else {
                holder.avatar.setImageResource(R.drawable.df_avatar);
            }

            // Text on my bubble is white. The same color is reused below as the color of link
            // spans in text messages.
            defaultTextColor = context.getResources().getColor(R.color.white);
            holder.contentText.setTextColor(defaultTextColor);

            /** 发送消息的状态   如果是提交数据到服务器之前状态  显示进度条*/
            holder.sendStatusLayout.setVisibility(View.VISIBLE);
            // Delivery status 0 shows the sending spinner and status 3 shows the resend icon. Any
            // other delivery status falls through to the read check: acked status 3 shows read in
            // gray, and anything else shows unread in blue. For example, delivery 1 with acked 2
            // shows unread.
            if (message.getDeliveryStatus() == 0 || message.getDeliveryStatus() == 3) {
                /** 正在发送*/
                if (message.getDeliveryStatus() == 0) {
                    holder.resendIcon.setVisibility(View.GONE);
                    holder.sendingProgress.setVisibility(View.VISIBLE);
                    holder.ackedStatusText.setVisibility(View.GONE);
                }
                /** 重新发送  如果发送失败  将重发按钮的 可见状态修改为 可见状态  点击重发按钮 重新将消息发送给服务器*/
                else if (message.getDeliveryStatus() == 3) {
                    holder.sendingProgress.setVisibility(View.GONE);
                    holder.resendIcon.setVisibility(View.VISIBLE);
                    holder.ackedStatusText.setVisibility(View.GONE);

                    // The listener captures this bind's position and item. A recycled row keeps
                    // it, but the icon is hidden unless the status is 3 again.
                    holder.resendIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (resendClickListener != null) {
                                resendClickListener.onResendClick(position, item);
                            }
                        }
                    });
                }

            }
            /** 发送消息 服务器已受到消息  显示消息状态 为 "未读"*/
            else if (message.getAckedStatus() != 3) {
                holder.sendingProgress.setVisibility(View.GONE);
                holder.resendIcon.setVisibility(View.GONE);
                holder.ackedStatusText.setVisibility(View.VISIBLE);
                holder.ackedStatusText.setText(R.string.unread);
                holder.ackedStatusText.setTextColor(context.getResources().getColor(R.color.light_blue));

            }
            /** 发送消息  状态为 "已读" 则显示 "已读"*/
            else if (message.getAckedStatus() == 3) {
                holder.sendingProgress.setVisibility(View.GONE);
                holder.resendIcon.setVisibility(View.GONE);
                holder.ackedStatusText.setVisibility(View.VISIBLE);
                holder.ackedStatusText.setText(R.string.been_read);
                holder.ackedStatusText.setTextColor(context.getResources().getColor(R.color.light_gray));
            }
            Logger.d("chatMessage.getAckedStatus(): " + message.getAckedStatus(), new Object[0]);
        } else {
            /** 如果是对方发的消息  需要获取 对方的头像路径  优先使用联系人的头像  其次使用消息中携带的头像*/
            String url = "";
            if (contact != null && contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall())) {
                url = contact.getAvatar().getSmall();
            } else if (!TextUtils.isEmpty(message.getBodyProfile())) {
                url = message.getBodyProfile();
            }

            /** 对 头像URL 进行校验  如果不合法  设置默认头像*/
            if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
                holder.avatar.setImageResource(R.drawable.df_avatar);
            } else {

                ImageUtil.loadImage(context, holder.avatar,
                        url, R.color.white);
            }

            defaultTextColor = context.getResources().getColor(R.color.dark_gray_text);
            holder.contentText.setTextColor(defaultTextColor);
            /** 点击头像  跳转到联系人 个人信息界面  填充 Contact 信息*/
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
                    Contact sender = new Contact();
                    if (message.getFrom().contains("@")) {
                        sender.setId(Integer.valueOf(message.getFrom().split("@")[0]));
                    } else {
                        sender.setId(Integer.valueOf(message.getFrom()));
                    }
                    sender.setType(Integer.valueOf(message.getBodyType()));

                    sender.setScreenName(message.getBodyNickName());

                    Contact.Avatar contactAvatar = new Contact().new Avatar();
                    contactAvatar.setSmall(message.getBodyProfile());
                    sender.setAvatar(contactAvatar);
                    sender.setClassId(message.getBodyClassId());
                    sender.setUuid(message.getBodyUuid());
                    intent.putExtra("contact", sender);
                    context.startActivity(intent);
                }
            });
            // Incoming messages never show send or read state.
            holder.sendStatusLayout.setVisibility(View.GONE);

        }
        /** 对消息类型进行分类*/
        switch (message.getBodyType()) {
            case 0:
            case 5:// 文本消息
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.logText.setVisibility(View.GONE);
                holder.articleLayout.setVisibility(View.GONE);

                holder.contentText.setText(message.getBodyContent());
                holder.contentText.setVisibility(View.VISIBLE);

                holder.contentImage.setVisibility(View.GONE);
                holder.thumbnailContainer.setVisibility(View.GONE);
                // Clears the click and long-press listeners that an image or voice bind may have
                // left on this recycled container.
                holder.contentContainer.setOnClickListener(null);
                holder.contentContainer.setOnLongClickListener(null);


                // The item travels in the view tag, so the long-press handler reads the item
                // currently bound to the view rather than one captured from an earlier bind.
                holder.contentText.setTag(R.id.view_holder, item);
                holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (context != null && v.getTag(R.id.view_holder) != null) {
                            v.setTag(-123456, true);
                            showPopupMenu(v, (ChatListItem) v.getTag(R.id.view_holder));
                        }
                        return true;
                    }
                });
                // Linkify adds a URLSpan for each web address and phone number it finds. The block
                // below copies the text, drops every span, and re-adds an OpenBrowserSpan in the
                // bubble's text color over each former URLSpan range.
                Linkify.addLinks(holder.contentText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                CharSequence text = holder.contentText.getText();
                if (text instanceof Spannable) {
                    int end = text.length();
                    Spannable sp = (Spannable) text;
                    URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
                    SpannableStringBuilder style = new SpannableStringBuilder(text);
                    // clearSpans removes the original URLSpans from the copy as well, so only the
                    // OpenBrowserSpans end up in the displayed text.
                    style.clearSpans();
                    for (URLSpan urlSpan : urlSpans) {


                        OpenBrowserSpan openBrowserSpan = new OpenBrowserSpan(context, urlSpan.getURL(), defaultTextColor, true);
                        style.setSpan(openBrowserSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    holder.contentText.setText(style);
                }
                break;

            // The body is JSON whose "datas" field holds a list of Assistant entries, and only the
            // first entry is shown. If parsing fails, or the list is null or empty, the article
            // card is hidden and the row shows nothing.
            case 100:
                holder.messageLayout.setVisibility(View.GONE);
                holder.logText.setVisibility(View.GONE);
                String jsonString = "";
                try {
                    JSONObject jsonObject = new JSONObject(message.getBody());
                    jsonString = jsonObject.get("datas").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JsonUtil<Assistant> jsonUtil = new JsonUtil<Assistant>();
                @SuppressWarnings("rawtypes")
                final List list = jsonUtil.parseList(jsonString, Assistant.class.getName());
                if (list != null && !list.isEmpty()) {
                    holder.articleLayout.setVisibility(View.VISIBLE);
                    holder.articleTitle.setText(((Assistant) list.get(0)).getTitle());
                    holder.articleDate.setText(((Assistant) list.get(0)).getDateline());
                    holder.articleLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The tap opens the embedded browser with sharing enabled, but only
                            // when the first entry has a non-empty URL.
                            if (!TextUtils.isEmpty(((Assistant) list.get(0)).getUrl())) {
                                Intent intent = new Intent(context, BrowserActivity.class);
                                intent.putExtra("is_share", true);
                                intent.putExtra("type", BrowserActivity.TYPE_EMBEDDED);
                                intent.putExtra("url", ((Assistant) list.get(0)).getUrl());
                                context.startActivity(intent);
                            }
                        }
                    });
                    ImageUtil.loadImage(context, holder.articleImage,
                            ((Assistant) list.get(0)).getArticleCover(), R.drawable.df_img);
                    holder.articleContent.setText(((Assistant) list.get(0)).getDescription());
                } else {
                    holder.articleLayout.setVisibility(View.GONE);
                }
                break;
            case 1:

                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.logText.setVisibility(View.GONE);
                holder.articleLayout.setVisibility(View.GONE);
                holder.contentImage.setVisibility(View.GONE);
                holder.contentText.setVisibility(View.GONE);

                holder.thumbnailImage.setVisibility(View.VISIBLE);
                holder.thumbnailContainer.setVisibility(View.VISIBLE);
                // The box defaults to 120 times the density on both sides and is used when either
                // stored dimension is 0. Larger images are fitted to that bound with their aspect
                // ratio kept. With a bound of 240, an 800x400 image becomes 240x120, a 300x600
                // image becomes 120x240, and a 100x200 image stays 100x200.
                int width = (int) (120 * scale);
                int height = (int) (120 * scale);
                final int maxConstant = (int) (120 * scale);
                if (message.getBodyImageWidth() != 0 && message.getBodyImageHeight() != 0) {
                    width = message.getBodyImageWidth();
                    height = message.getBodyImageHeight();

                    if (width <= maxConstant && height <= maxConstant) {
                        // 不超过最大尺寸时保持原尺寸
                    } else if (width > height) {
                        width = maxConstant;
                        height = (int) (((float) message.getBodyImageHeight() / (float) message.getBodyImageWidth()) * width);
                    } else {
                        height = maxConstant;
                        width = (int) (((float) message.getBodyImageWidth() / (float) message.getBodyImageHeight()) * height);
                    }
                }

                // The container's existing params are reused when present, which assumes its
                // parent is a LinearLayout. New params are built only if none are set.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.thumbnailContainer.getLayoutParams();
                if (params == null) {
                    params = new LinearLayout.LayoutParams(width, height);
                }
                params.width = width;
                params.height = height;
                holder.thumbnailContainer.setLayoutParams(params);

                Logger.d("chatMessage.getBodyContent(): " + message.getBodyContent(), new Object[0]);
                // The local copy is shown when its path resolves to an existing file that is not a
                // directory. Otherwise the thumbnail comes from the remote URL derived from the
                // body content.
                if (!TextUtils.isEmpty(message.getLocalPath())) {
                    File file = new File(Uri.parse(message.getLocalPath()).getPath());
                    if (file.exists() && !file.isDirectory()) {
                        LogUtil.error(logTag, "getLocalPath: " + message.getLocalPath());
                        ImageUtil.loadImage(context, holder.thumbnailImage,
                                message.getLocalPath(), R.drawable.df_img);
                    } else {

                        ImageUtil.loadImage(context, holder.thumbnailImage,
                                StringUtils.getImageUrl(message.getBodyContent()), R.drawable.df_img);
                    }
                } else {

                    ImageUtil.loadImage(context, holder.thumbnailImage,
                            StringUtils.getImageUrl(message.getBodyContent()), R.drawable.df_img);
                }
                // Opens the image pager over up to 1000 image messages of this conversation,
                // oldest first. The index is the position of the tapped message, or the last image
                // if it is not among those loaded. If the query fails or returns nothing, only the
                // tapped image is shown, at index 0. For example, with three images the second one
                // opens at index 1.
                holder.contentContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int currentIndex = -1;
                        // 浏览大图
                        List<ImageAttachment> listAttachments = new ArrayList<ImageAttachment>();
                        // 获取聊天记录里面所有的图片消息
                        List<?> listChatMessage = null;
                        try {
                            // The ascending order with a limit keeps the oldest 1000 images. A
                            // newer tapped image is therefore not found and falls back to the last
                            // index.
                            listChatMessage = DatabaseHelper.getInstance().getDao(ChatMessage.class).queryBuilder().orderBy("real_time", true).limit((long) 1000).where()
                                    .eq("current_user_id", Common.getInstance().getCurrentUserId())
                                    .and().eq("unique_id", contact.getId())
                                    .and().eq("body_type", 1).query();
                        } catch (SQLException e) {
                        }
                        if (listChatMessage != null && listChatMessage.size() > 0) {
                            for (int i = 0; i < listChatMessage.size(); i++) {
                                ImageAttachment attachment = new ImageAttachment();
                                attachment.setPhoto(((ChatMessage) listChatMessage.get(i)).getBodyContent());
                                listAttachments.add(attachment);
                                if (message.getId().equals(((ChatMessage) listChatMessage.get(i)).getId())) {
                                    currentIndex = i;
                                }
                            }
                            if (currentIndex < 0) {
                                currentIndex = listChatMessage.size() - 1;
                            }
                        } else {
                            ImageAttachment attachment = new ImageAttachment();
                            attachment.setPhoto(message.getBodyContent());
                            listAttachments.add(attachment);
                            currentIndex = 0;
                        }
                        Intent intent = new Intent(context, ShowImagesPagerActivity.class);
                        // The list built above is an ArrayList, which is Serializable, so the cast
                        // holds.
                        intent.putExtra("attachments", (Serializable) listAttachments);
                        intent.putExtra("current_index", currentIndex);
                        context.startActivity(intent);
                    }
                });

                holder.contentContainer.setTag(R.id.view_holder, item);
                holder.contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (context != null && v.getTag(R.id.view_holder) != null) {
                            showPopupMenu(v, (ChatListItem) v.getTag(R.id.view_holder));
                        }
                        return true;
                    }
                });

                break;

            // The voice bubble shows the idle frame for its side and the length followed by a
            // double-quote mark; for example, a length of 12 shows 12".
            case 2:// record audio
                holder.messageLayout.setVisibility(View.VISIBLE);
                holder.logText.setVisibility(View.GONE);
                holder.articleLayout.setVisibility(View.GONE);
                if (message.isFromMe()) {
                    holder.contentImage.setImageResource(R.drawable.voice_play_anim_right3);
                } else {
                    holder.contentImage.setImageResource(R.drawable.voice_play_anim_left3);
                }
                holder.contentImage.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.thumbnailContainer.setVisibility(View.GONE);
                holder.contentText.setText(String.valueOf(message.getBodyVoiceLength() + "\""));
                holder.contentText.setTag(R.id.view_holder, item);
                // The tap toggles the animation first, so a second tap on the same playing bubble
                // stops both the animation and the sound. Like thumbnails, playback prefers an
                // existing local file and falls back to the body content URL.
                holder.contentContainer.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {
                        toggleVoiceAnimation(v);
                        if (!TextUtils.isEmpty(message.getLocalPath())) {
                            File file = new File(Uri.parse(message.getLocalPath()).getPath());
                            if (file.exists() && !file.isDirectory()) {
                                playMusic(message.getLocalPath());
                            } else {
                                playMusic(message.getBodyContent());
                            }
                        } else {
                            playMusic(message.getBodyContent());
                        }
                    }
                });
                holder.contentContainer.setTag(R.id.view_holder, item);
                holder.contentContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (context != null && v.getTag(R.id.view_holder) != null) {
                            showPopupMenu(v, (ChatListItem) v.getTag(R.id.view_holder));
                        }
                        return true;
                    }
                });
                break;

            // Log lines hide the bubble and the article card and show only the centered log text.
            case 4:// log info
                holder.messageLayout.setVisibility(View.GONE);
                holder.logText.setVisibility(View.VISIBLE);
                holder.articleLayout.setVisibility(View.GONE);
                holder.logText.setText(message.getBodyContent());
                break;

            default:
                break;
        }

        return convertView;

    }

    /**
     * Formats the message's real time and makes the time view visible. getView relies on it for
     * rows flagged to show the time.
     */
    public void bindSendTime(ChatMessage message, ViewHolder holder) {
        holder.sendTimeText.setText(TimeUtil.formatLocalizedDateTime(message.getRealTime()));
        holder.sendTimeText.setVisibility(View.VISIBLE);
    }

    /**
     * The popup currently showing, or null. It is nulled on dismiss and after any menu choice, so
     * each long-press builds a fresh window.
     */
    private PopupWindow popupWindow;

    /**
     * Builds a menu of copy and delete entries for the long-pressed message. Entries are matched
     * by list position, not by their "id" values. For body type 0, position 0 copies and position
     * 1 deletes. For every other type only one entry exists, and position 0 deletes. Type 5 text
     * therefore has no copy entry.
     */
    private void showPopupMenu(View view, ChatListItem item) {
        final ChatMessage chatMessage = item.getChatMessage();
        View contentView = View.inflate(context, R.layout.wechat_popuwindow, null);
        contentView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));

        List<HashMap<String, Object>> listStringMap = new ArrayList<HashMap<String, Object>>();
        if (chatMessage.getBodyType() == 0) {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("id", "0");
            hashMap.put("class_name", context.getResources().getString(R.string.copy));
            listStringMap.add(hashMap);
        }
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("id", "1");
        hashMap.put("class_name", context.getResources().getString(R.string.delete_collection));
        listStringMap.add(hashMap);

        String[] from = {"class_name"};
        int[] to = {R.id.class_name};
        ListView lv_popup = (ListView) contentView.findViewById(R.id.list);
        SimpleAdapter mAdapter = new SimpleAdapter(context, listStringMap, R.layout.item_lv_view_chat_delete, from, to);
        lv_popup.setAdapter(mAdapter);
        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                if (position == 0) {
                    if (chatMessage.getBodyType() == 0) {
                        TextUtil.copy(chatMessage.getBodyContent(), context);
                        Toast.makeText(context, R.string.copy_done, Toast.LENGTH_LONG).show();
                    } else {
                        Dao<ChatMessage, Integer> chatMessageDao = null;
                        chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                        try {
                            // The list entry is removed only after the database delete reports at
                            // least one row. Breaking right after remove stops the for-each loop
                            // before it advances, which would otherwise throw
                            // ConcurrentModificationException.
                            if (chatMessageDao.delete(chatMessage) > 0) {
                                for (ChatListItem chatListItem : items) {
                                    if (chatListItem.getChatMessage().getId() == chatMessage.getId()) {
                                        items.remove(chatListItem);
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            } else {
                                // When the delete affects no rows, a toast is shown. A
                                // SQLException is caught and shows nothing.
                                NormalUtil.showToast(context, context.getResources().getString(R.string.copy_fail), 2);
                            }
                        } catch (SQLException e) {
                        }
                    }
                } else if (position == 1) {
                    Dao<ChatMessage, Integer> chatMessageDao = null;
                    chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                    try {
                        if (chatMessageDao.delete(chatMessage) > 0) {
                            for (ChatListItem chatListItem : items) {
                                if (chatListItem.getChatMessage().getId() == chatMessage.getId()) {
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
                // Any choice closes the menu, and the field is cleared so the next long-press
                // creates a new window.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });
        // A new window is configured only when none exists. The background drawable is set
        // together with focus and outside touch so that taps outside the window or the back key
        // dismiss it.
        if (popupWindow == null) {

            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(BaseInfoUtil.dipToPx(100));
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }

        // Nulling the field on dismiss ensures a window closed by an outside tap is not reused.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (popupWindow != null) {
                    popupWindow = null;
                }
            }
        });

        // The height is 33 dp per entry. A type 0 message gets 66 dp for two entries, and every
        // other type gets 33 dp.
        popupWindow.setHeight(BaseInfoUtil.dipToPx(33) * listStringMap.size());
        popupWindow.setContentView(contentView);

        popupWindow.showAsDropDown(view, 0, 0);
        popupWindow.update();
    }

    /**
     * The play state of one voice bubble: which side it belongs to, for picking left or right
     * frames, and whether its animation is running.
     */
    class ContainerProperty {
        boolean fromMe;
        boolean playing;
    }

    /**
     * The view is the tapped content container. If its bubble is animating, the animation stops
     * and the idle frame returns. Otherwise, the previous bubble is reset to idle, any running
     * animation is stopped, and this bubble's animated background starts. The state is read from
     * the R.id.position tag and written to the plain tag. Both tags hold the same object, and the
     * plain tag is what stopVoiceAnimation reads.
     */
    private void toggleVoiceAnimation(View view) {
        ImageView voiceImage = (ImageView) view.findViewById(R.id.iv_chatcontent);
        ContainerProperty currentProperties = (ContainerProperty) view.getTag(R.id.position);

        Logger.d(currentProperties != null ? currentProperties.playing + "" : "false", new Object[0]);
        if (currentProperties != null && currentProperties.playing) {
            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                voiceImage.setImageResource(currentProperties.fromMe
                        ? R.drawable.voice_play_anim_right3 : R.drawable.voice_play_anim_left3);
                voiceAnimation.stop();
                voiceAnimation = null;
                currentProperties.playing = false;
                view.setTag(currentProperties);
            }
        } else {
            ContainerProperty playingProperties = null;
            if (playingView != null) {
                // The previous bubble's state comes from its plain tag, which the last start of
                // this method set.
                playingProperties = (ContainerProperty) playingView.getTag();
                ImageView playingVoiceImage = (ImageView) playingView.findViewById(R.id.iv_chatcontent);
                playingVoiceImage.setImageResource(playingProperties.fromMe
                        ? R.drawable.voice_play_anim_right3 : R.drawable.voice_play_anim_left3);
            }
            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                voiceAnimation.stop();
                voiceAnimation = null;
                playingProperties.playing = false;
                playingView.setTag(playingProperties);
                voiceImage.setImageResource(playingProperties.fromMe
                        ? R.drawable.voice_play_anim_right3 : R.drawable.voice_play_anim_left3);
            }
            if (currentProperties != null) {
                voiceImage.setImageResource(currentProperties.fromMe
                        ? R.drawable.voice_play_anim_right1 : R.drawable.voice_play_anim_left1);
                voiceImage.setBackgroundResource(currentProperties.fromMe
                        ? R.drawable.voice_play_anim_right : R.drawable.voice_play_anim_left);
            }
            // The background set just above is the animation drawable. Stopping it before start
            // makes the animation begin again from its first frame.
            voiceAnimation = (AnimationDrawable) voiceImage.getBackground();
            voiceAnimation.stop();
            voiceAnimation.start();
            currentProperties.playing = true;
            view.setTag(currentProperties);
            playingView = view;
        }
    }

    /**
     * Returns the last started bubble to its idle frame when its state says it is playing and the
     * animation is running. It reads playingView, which toggleVoiceAnimation sets; completion
     * listeners and a repeat tap in playMusic call it.
     */
    public void stopVoiceAnimation() {
        ContainerProperty currentProperties = (ContainerProperty) playingView.getTag();
        ImageView voiceImage = (ImageView) playingView.findViewById(R.id.iv_chatcontent);
        if (currentProperties != null && currentProperties.playing) {
            if (voiceAnimation != null && voiceAnimation.isRunning()) {
                voiceImage.setImageResource(currentProperties.fromMe
                        ? R.drawable.voice_play_anim_right3 : R.drawable.voice_play_anim_left3);
                voiceAnimation.stop();
                voiceAnimation = null;
                currentProperties.playing = false;
                playingView.setTag(currentProperties);
            }
        }
    }

    /**
     * If a voice is playing, it is stopped and released first. When the URL equals the one
     * playing, the method stops there, so a second tap silences it. Otherwise a new player is
     * built on the stream for the current audio mode, prepared synchronously and started. For
     * example, tapping B while A plays stops A and starts B. Tapping A after it has finished hits
     * the caught isPlaying exception and plays A again.
     */
    private void playMusic(String url) {
        boolean playing = false;
        if (mediaPlayer != null) {
            try {
                playing = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
            }
        }
        if (playing) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();

                // 再次点击正在播放的语音则停止播放
                if (url != null && currentMusicUrl != null && url.equals(currentMusicUrl)) {
                    playingUri = null;
                    currentMusicUrl = null;
                    stopVoiceAnimation();
                    return;
                }
            } catch (IllegalStateException e) {
                playingUri = null;
                LogUtil.error(logTag, "playMusic: " + e);
                return;
            }
        }
        try {
            mediaPlayer = new MediaPlayer();
            if (audioMode == AudioManager.MODE_IN_CALL) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            } else {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, Uri.parse(url));
            // playingUri is set before prepare so that a mode change during playback can restart
            // this source. Each failure path below clears it again.
            playingUri = Uri.parse(url);
            mediaPlayer.prepare();
            LogUtil.error(logTag, "mMediaPlayer prepare ");
            mediaPlayer.start();
            LogUtil.error(logTag, "mMediaPlayer start ");
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    playingUri = null;
                    mp.release();
                    stopVoiceAnimation();
                    LogUtil.error(logTag, "mMediaPlayer onCompletion ");
                }
            });
            // The URL is remembered only after start succeeds, so a failed source is never treated
            // as the one playing.
            currentMusicUrl = url;
        } catch (IllegalStateException e) {
            playingUri = null;
            mediaPlayer.release();
            LogUtil.error(logTag, "playMusic: " + e);
        } catch (IOException e) {
            playingUri = null;
            mediaPlayer.release();
            LogUtil.error(logTag, "playMusic: ", e);
        }
    }

    /**
     * Stops and releases the player only while it reports playing; a finished or never-started
     * player is left alone. An IllegalStateException from a player that was already released is
     * ignored, and the field itself is not cleared.
     */
    public void releasePlayer() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (IllegalStateException e) {

        }
    }

    /**
     * Views looked up once per inflated row. avatar is not looked up; every bind points it at
     * avatarLeft or avatarRight.
     */
    class ViewHolder {
        RelativeLayout messageLayout;
        TextView logText;
        ImageView avatar;
        CircleImageView avatarRight;
        CircleImageView avatarLeft;
        TextView sendTimeText;
        TextView contentText;
        ImageView contentImage;
        ImageView thumbnailImage;
        TextView locationText;
        LinearLayout contentContainer;
        RelativeLayout thumbnailContainer;
        RelativeLayout totalContainer;
        View sendStatusLayout;
        ProgressBar sendingProgress;
        ImageView resendIcon;
        TextView ackedStatusText;
        LinearLayout articleLayout;
        TextView articleTitle;
        TextView articleDate;
        AutoAdjustHeightImageView articleImage;
        TextView articleContent;
        RelativeLayout readAllLayout;
        boolean flag;
    }

    /**
     * Replaces the resend callback. Passing null makes resend taps do nothing.
     */
    public void setOnResendViewClickListener(OnResendViewClickListener resendClickListener) {
        this.resendClickListener = resendClickListener;
    }

    /**
     * Writes the message's current fields back to its database row. A SQLException is only
     * printed.
     */
    private void updateMessage(ChatMessage message) {
        Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
        try {
            chatMessageDao.update(message);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
