/*
 * Shows one class-circle post (a Footprint) in full and lets the user read it, open its pictures
 * and comment on it. The post arrives either as a serialized extra, which is drawn at once and
 * then refreshed from the server, or as a link that must be resolved by a request before anything
 * is drawn. Every render goes through showFootprint, which rebuilds the text, picture grid, album
 * line, praise names and comment list from the shared footprint field. Sending or deleting a
 * comment updates that field locally and re-renders it, and pressing back returns the updated
 * footprint as the activity result.
 */
package net.pellato.android.duxue.module.home.circle;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TextUtil;
import com.orhanobut.logger.Logger;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import com.renvenia.util.TimeUtil;
import net.pellato.android.duxue.common.util.TextViewParser;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.OpenBrowserSpan;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.Footprint.Comment;
import net.pellato.android.duxue.entity.bean.Footprint.Praise;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.ApiCommentsFootprintAddRequest;
import net.pellato.android.duxue.entity.request.ApiCommentsFootprintDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiFootprintRequest;
import net.pellato.android.duxue.entity.request.ShowFootprintByLinkRequest;
import net.pellato.android.duxue.entity.response.ApiAlbumsClassResponse;
import net.pellato.android.duxue.entity.response.ApiFootprintResponse;
import net.pellato.android.duxue.entity.response.CommentsCreateFootprintCommentResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;
import net.pellato.android.duxue.module.home.classalbum.ClassAlbumManageActivity;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

/**
 * Implements the emoji fragment's click and backspace callbacks, so emoji picked in the panel go
 * straight into the comment box.
 */
public class ClassCircleDetailActivity extends BaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener
{
    /**
     * Besides naming log output, this is passed as the tag of every Volley request this screen
     * adds.
     */
    private static final String TAG = ClassCircleDetailActivity.class.getSimpleName();

    private static final int gridColumns  = 3;
    private boolean          fromCollection; // 是否为从收藏页面访问
    /**
     * The post on screen. It is replaced whenever a load response carries one, edited in place
     * when comments are added or removed, and handed back as the result in onBackPressed.
     */
    private Footprint        footprint;
    private View             contentScrollView;
    private ImageView        avatarImage;
    private TextView         nameText;
    private EmojiconTextView contentText;
    private TextView         fullTextText;
    private LinearLayout     onePicLayout;
    private TableLayout      multiPicsTable;
    private ImageView        onePicImage;
    private ImageView        multiPicImage0, multiPicImage1, multiPicImage2, multiPicImage3, multiPicImage4,
            multiPicImage5, multiPicImage6, multiPicImage7, multiPicImage8;
    private TextView         dateTimeText;
    private TextView         deleteText;
    private ImageView        moreImage;
    private View             seeMoreLayout;
    private TextView         seeMoreText;
    private LinearLayout     praiseAndCommentLayout;
    private LinearLayout     praiseLayout;
    private TextView         praiseText;
    private LinearLayout     commentLayout;
    private TextView         albumText;
    private LinearLayout     sendCommentLayout;
    private ImageView        commentFaceImage;
    private EditText         commentEdit;
    private TextView         commentSendText;
    private View             faceInputView;
    /**
     * The comment being answered, or null for a new top-level comment. replyToComment sets it and
     * resetCommentInput clears it.
     */
    private Footprint.Comment replyTarget;                

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_circle_detail);

        Intent intent = getIntent();
        // This must be read before initViews, because initViews hides the praise, comment and
        // input sections when the screen is opened from the collection page.
        fromCollection = intent.getBooleanExtra("is_from_collection", false);
        // With a serialized post, the stored copy is drawn right away so the screen is never
        // blank. loadFootprint then fetches it again by id and redraws when the fresh data
        // arrives.
        if (intent.hasExtra("footprint") && intent.getSerializableExtra("footprint") != null)
        {
            footprint = (Footprint) intent.getSerializableExtra("footprint");
            initViews();
            showFootprint();

            loadFootprint();
        }
        else if (intent.hasExtra("url") && !TextUtils.isEmpty(intent.getStringExtra("url")))
        {
            // On the link path the views are wired but nothing is drawn until the request returns,
            // because the content scroll view is made visible only in showFootprint.
            initViews();

            loadFootprintByLink(intent.getStringExtra("url"));
        }
        else
        {
            // If neither a post nor a non-empty link was passed, there is nothing to show, so the
            // user gets a toast and the screen closes.
            showToastResource(R.string.get_parameter_fail);
            finish();
        }
    }

    /**
     * Binds every view field and wires the comment input. It must run before any showFootprint
     * call, because that method writes to these fields without null checks. The delete and more
     * controls are always hidden here, and collection mode also hides the praise, comment and send
     * sections.
     */
    private void initViews()
    {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideSoftInput();
                finish();
            }
        });

        contentScrollView = findViewById(R.id.sv_content);
        avatarImage = (ImageView) findViewById(R.id.sniv_avatar);
        nameText = (TextView) findViewById(R.id.tv_name);
        contentText = (EmojiconTextView) findViewById(R.id.etv_content);
        fullTextText = (TextView) findViewById(R.id.tv_full_text);
        onePicLayout = (LinearLayout) findViewById(R.id.ll_one_pic);
        multiPicsTable = (TableLayout) findViewById(R.id.tl_multi_pics);
        onePicImage = (ImageView) findViewById(R.id.iv_one_pic);
        multiPicImage0 = (ImageView) findViewById(R.id.iv_multi_pics_0);
        multiPicImage1 = (ImageView) findViewById(R.id.iv_multi_pics_1);
        multiPicImage2 = (ImageView) findViewById(R.id.iv_multi_pics_2);
        multiPicImage3 = (ImageView) findViewById(R.id.iv_multi_pics_3);
        multiPicImage4 = (ImageView) findViewById(R.id.iv_multi_pics_4);
        multiPicImage5 = (ImageView) findViewById(R.id.iv_multi_pics_5);
        multiPicImage6 = (ImageView) findViewById(R.id.iv_multi_pics_6);
        multiPicImage7 = (ImageView) findViewById(R.id.iv_multi_pics_7);
        multiPicImage8 = (ImageView) findViewById(R.id.iv_multi_pics_8);
        dateTimeText = (TextView) findViewById(R.id.tv_date_time);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        deleteText.setVisibility(View.GONE);
        moreImage = (ImageView) findViewById(R.id.iv_more);
        moreImage.setVisibility(View.GONE);
        seeMoreLayout = findViewById(R.id.fl_see_more);
        seeMoreText = (TextView) findViewById(R.id.tv_see_more);
        praiseAndCommentLayout = (LinearLayout) findViewById(R.id.ll_praise_and_comment);
        sendCommentLayout = (LinearLayout) findViewById(R.id.ll_send_comment);
        if (fromCollection)
        {
            praiseAndCommentLayout.setVisibility(View.GONE);
            sendCommentLayout.setVisibility(View.GONE);
        }
        praiseLayout = (LinearLayout) findViewById(R.id.ll_praise);
        praiseText = (TextView) findViewById(R.id.tv_praise);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        albumText = (TextView) findViewById(R.id.tv_album);
        commentFaceImage = (ImageView) findViewById(R.id.iv_comment_face);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        commentSendText = (TextView) findViewById(R.id.tv_comment_send);
        faceInputView = findViewById(R.id.ll_face_input);
        // Puts the emoji grid into its container once at setup. The panel holding it stays toggled
        // by the face button.
        showEmojiconFragment(false);
        // Touching the text box closes the emoji panel, brings up the keyboard and restores the
        // face icon. Returning false lets the EditText still handle the touch itself for focus and
        // cursor placement.
        commentEdit.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        faceInputView.setVisibility(View.GONE);
                        ViewUtils.showKeyboard(commentEdit);
                        commentFaceImage.setImageResource(ThemeUtils.resolveThemeAttribute(ClassCircleDetailActivity.this,
                                R.attr.chatFaceIcon).resourceId);
                        return false;
                    }
                });

        commentSendText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Blank or whitespace-only input is ignored. Only the trimmed text is sent.
                if (commentEdit.getText().toString().trim().length() > 0)
                {
                    sendComment(commentEdit.getText().toString().trim());
                }
            }
        });
        commentFaceImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Toggles between keyboard and emoji panel. From keyboard mode it hides
                        // the keyboard, shows the panel and switches the icon to a keyboard icon.
                        // A second tap reverses all three.
                        if (faceInputView.getVisibility() == View.GONE)
                        {
                            ViewUtils.hideKeyboard(commentEdit);
                            // The panel is posted 100 ms after the keyboard hide instead of shown
                            // in the same step, so the keyboard has begun closing before the panel
                            // takes its place.
                            commentEdit.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    faceInputView.setVisibility(View.VISIBLE);
                                }
                            }, 100);
                            commentFaceImage.setImageResource(ThemeUtils.resolveThemeAttribute(ClassCircleDetailActivity.this,
                                    R.attr.chatKeyboardIcon).resourceId);
                        }
                        else
                        {
                            faceInputView.setVisibility(View.GONE);
                            ViewUtils.showKeyboard(commentEdit);
                            commentFaceImage.setImageResource(ThemeUtils.resolveThemeAttribute(ClassCircleDetailActivity.this,
                                    R.attr.chatFaceIcon).resourceId);
                        }
                    }
                });
        
    }

    /**
     * 加载班级动态详情
     */
    private void loadFootprint()
    {
        // Fetches the post again by the current footprint's id, so footprint must already be set.
        // Live and cached responses both go through onCacheResponse. A null response or a response
        // without a post leaves the current display untouched.
        VolleyUtil.addRequest(new ApiFootprintRequest(footprint.getId(), new ResponseAdapter<ApiFootprintResponse>()
        {
            @Override
            public void onResponse(ApiFootprintResponse response)
            {
                onCacheResponse(response);
            }

            @Override
            public void onCacheResponse(ApiFootprintResponse response)
            {
                if (response != null && response.getFootprints() != null)
                {
                    footprint = response.getFootprints();
                    showFootprint();
                }
            }

        }), TAG);
    }

    /**
     * 根据连接加载班级动态详情
     */
    private void loadFootprintByLink(String url)
    {
        // Resolves a shared link into a post, with the same handling as loadFootprint. Until a
        // valid response arrives, footprint stays unset and nothing is drawn.
        VolleyUtil.addRequest(new ShowFootprintByLinkRequest(url, new ResponseAdapter<ApiFootprintResponse>()
        {
            @Override
            public void onResponse(ApiFootprintResponse response)
            {
                onCacheResponse(response);
            }

            @Override
            public void onCacheResponse(ApiFootprintResponse response)
            {
                if (response != null && response.getFootprints() != null)
                {
                    footprint = response.getFootprints();
                    showFootprint();
                }
            }

        }), TAG);
    }

    /**
     * 显示班级动态
     */
    private void showFootprint()
    {
        // Redraws everything from footprint. It runs again after each load, send and delete, so
        // each section sets its own visibility, text and listeners instead of relying on what the
        // previous render left.
        contentScrollView.setVisibility(View.VISIBLE);
        // dateline is in seconds. The long literal 1000l makes the multiplication long arithmetic,
        // so for example 1,700,000,000 s becomes 1,700,000,000,000 ms without overflowing int.
        Date date = new Date(footprint.getDateline() * 1000l);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (footprint.getUser() != null)
        {
            UsersShowResponse user = footprint.getUser();
            ImageUtil.loadImage(ClassCircleDetailActivity.this, avatarImage, user.getAvatar()
                    .getSmall(), R.drawable.df_avatar, true);
            avatarImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Opens the profile only for someone other than the current user. When a
                    // current user exists and both uuids are non-empty, the uuids are compared.
                    // Otherwise the numeric author id is compared with the current user id.
                    if (Common.getInstance().getCurrentUser() != null
                            && (footprint.getUser() != null && !TextUtils.isEmpty(footprint.getUser().getUuid()) && !TextUtils.isEmpty(Common
                                    .getInstance().getCurrentUser().getUuid()))
                                    ? !footprint.getUser().getUuid().equals(Common.getInstance().getCurrentUser().getUuid())
                                    : footprint.getUser().getId() != Common.getInstance().getCurrentUserId())
                    {
                        // Builds a Contact from the author's id, uuid, name and small avatar, plus
                        // the post's class id, and passes it to the profile screen as the
                        // "contact" extra. The praise and comment name links below build the same
                        // Contact.
                        Intent intent = new Intent(ClassCircleDetailActivity.this, ChatPersonDetailInfoActivity.class);
                        Contact contact = new Contact();
                        contact.setId(footprint.getUser().getId());
                        contact.setUuid(footprint.getUser().getUuid());
                        contact.setScreenName(footprint.getUser().getScreenName());
                        Contact.Avatar myCreateAvatar = new Contact().new Avatar();
                        myCreateAvatar.setSmall(footprint.getUser().getAvatar().getSmall());
                        contact.setAvatar(myCreateAvatar);
                        contact.setClassId(footprint.getClassId());
                        intent.putExtra("contact", contact);
                        startActivity(intent);
                    }
                }
            });
            nameText.setText(user.getScreenName());
            Logger.d("mFootprint.isUnfinished(): " + footprint.isUnfinished());
        }
        else
        {
            avatarImage.setImageResource(R.drawable.df_avatar);
        }

        // The expand link starts hidden. It is shown again below only when the post is already
        // expanded or its text runs past six lines.
        fullTextText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(footprint.getDetail()))
        {
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(footprint.getDetail());
            contentText.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // 标记长按状态
                    v.setTag(-123456, true);

                    AlertDialog.Builder builder = new AlertDialog.Builder(ClassCircleDetailActivity.this);
                    builder.setTitle(R.string.hint);
                    builder.setItems(new String[]
                    {
                            ClassCircleDetailActivity.this.getString(R.string.copy),
                            ClassCircleDetailActivity.this.getString(R.string.cancel)
                    }, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                case 0:
                                    TextUtil.copy(footprint.getDetail(), ClassCircleDetailActivity.this);
                                    Toast.makeText(MyApplication.getInstance(), R.string.copy_done, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                    builder.create().show();

                    return true;
                }
            });
            // Linkify marks web URLs and phone numbers with URLSpans. The block below swaps those
            // spans for OpenBrowserSpan.
            Linkify.addLinks(contentText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            // 修改url样式
            CharSequence text = contentText.getText();
            if (text instanceof Spannable)
            {
                int end = text.length();
                Spannable sp = (Spannable) text;
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // The copy has every span cleared. Each original URL range, read from sp rather
                // than the cleared copy, then gets an OpenBrowserSpan in link blue, so the text
                // set back carries only these replacement link spans.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan urlSpan : urls)
                {
                    OpenBrowserSpan myURLSpan = new OpenBrowserSpan(this, urlSpan.getURL(),
                            getResources().getColor(R.color.link_blue), true);
                    style.setSpan(myURLSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                contentText.setText(style);
            }

            // The observer obtained here is used only to add the listener. Inside the callback,
            // removal asks the view for its observer again, because a previously fetched
            // ViewTreeObserver can stop being alive.
            ViewTreeObserver observer = contentText.getViewTreeObserver();
            // isFullText is stored on the footprint, so an expanded post stays expanded when
            // showFootprint reruns after a comment. In that case it opens unlimited, with a
            // collapse link.
            if (footprint.isFullText())
            {
                contentText.setMaxLines(Integer.MAX_VALUE);
                fullTextText.setVisibility(View.VISIBLE);
                fullTextText.setText(R.string.pack_up);
                fullTextText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The link's current text is the toggle state. Showing full_text means
                        // collapsed, so a tap expands to unlimited lines. Showing pack_up means
                        // expanded, so a tap collapses to 6 lines. The flag on the footprint is
                        // kept in step either way.
                        boolean isFullTextTextPackUp = fullTextText.getText().toString()
                                .equals(getResources().getString(R.string.pack_up));
                        boolean isFullTextTextFull = fullTextText.getText().toString()
                                .equals(getResources().getString(R.string.full_text));
                        if (isFullTextTextFull)
                        {
                            contentText.setMaxLines(Integer.MAX_VALUE);
                            fullTextText.setText(getResources().getString(R.string.pack_up));
                            footprint.setIsFullText(true);
                        }
                        else if (isFullTextTextPackUp)
                        {
                            contentText.setMaxLines(6);
                            fullTextText.setText(getResources().getString(R.string.full_text));
                            footprint.setIsFullText(false);
                        }
                    }
                });
            }
            else
            {
                // The line count is known only after layout, so it is checked just before drawing,
                // and the listener removes itself so it runs once per render. Text over six lines,
                // for example nine, is clamped to 6 with an expand link; otherwise the link stays
                // hidden. Returning false cancels this draw pass so the next frame uses the new
                // limit.
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
                {
                    @Override
                    public boolean onPreDraw()
                    {
                        contentText.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (contentText.getLineCount() > 6)
                        {
                            contentText.setMaxLines(6);
                            fullTextText.setVisibility(View.VISIBLE);
                            fullTextText.setText(getResources().getString(R.string.full_text));
                            fullTextText.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    boolean isFullTextTextPackUp = fullTextText.getText().toString()
                                            .equals(getResources().getString(R.string.pack_up));
                                    boolean isFullTextTextFull = fullTextText.getText().toString()
                                            .equals(getResources().getString(R.string.full_text));
                                    if (isFullTextTextFull)
                                    {
                                        contentText.setMaxLines(Integer.MAX_VALUE);
                                        fullTextText.setText(getResources().getString(R.string.pack_up));
                                        footprint.setIsFullText(true);
                                    }
                                    else if (isFullTextTextPackUp)
                                    {
                                        contentText.setMaxLines(6);
                                        fullTextText.setText(getResources().getString(R.string.full_text));
                                        footprint.setIsFullText(false);
                                    }
                                }
                            });
                        }
                        else
                        {
                            fullTextText.setVisibility(View.GONE);
                        }
                        return false;
                    }
                });
            }
        }
        else
        {
            contentText.setVisibility(View.GONE);
            fullTextText.setVisibility(View.GONE);
        }

        // Local attachments set the picture count when present, and remote ones are counted only
        // when there are no local ones. For example, 3 local and 5 remote give size 3.
        ArrayList<ImageAttachment> localAttachments = null;
        ArrayList<ImageAttachment> attachments = null;
        int size = 0;
        if (footprint.getLocalAttachments() != null && !footprint.getLocalAttachments().isEmpty())
        {
            localAttachments = footprint.getLocalAttachments();
            size = localAttachments.size();
        }
        if (footprint.getAttachments() != null && !footprint.getAttachments().isEmpty())
        {
            attachments = footprint.getAttachments();
            size = size == 0 ? attachments.size() : size;
        }

        // No pictures hides both image areas, one picture uses the single large image, and two or
        // more use the three-column table of nine cells.
        if (size == 0)
        {
            onePicImage.setVisibility(View.GONE);
            multiPicsTable.setVisibility(View.GONE);
        }
        else if (size == 1)
        {
            onePicImage.setVisibility(View.VISIBLE);
            multiPicsTable.setVisibility(View.GONE);
            String imgUrl;
            // The remote photo, resolved through StringUtils.getImageUrl, takes priority. A local
            // path is used only when its file, taken from the parsed Uri's path, exists on disk.
            // With neither, an empty URL is passed and no tap listener is set here.
            if (attachments != null && attachments.size() >= 1 && !TextUtils.isEmpty(attachments.get(0).getPhoto()))
            {
                imgUrl = StringUtils.getImageUrl(attachments.get(0).getPhoto());
                onePicImage.setOnClickListener(new OnPicClickListener(attachments, 0));
            }
            else if (localAttachments != null && localAttachments.size() >= 1
                    && !TextUtils.isEmpty(localAttachments.get(0).getLocalPath())
                    && new File(Uri.parse(localAttachments.get(0).getLocalPath()).getPath()).exists())
            {
                imgUrl = localAttachments.get(0).getLocalPath();
                onePicImage.setOnClickListener(new OnPicClickListener(localAttachments, 0));
            }
            else
            {
                imgUrl = "";
            }
            Logger.d("imgUrl: " + imgUrl);
            ImageUtil.loadImage(ClassCircleDetailActivity.this, onePicImage, imgUrl,
                    R.color.light_light_gray, true);
        }
        else
        {
            onePicImage.setVisibility(View.GONE);
            multiPicsTable.setVisibility(View.VISIBLE);
            // The nine cells in row-major order, three per row, so cell i sits in row i / 3 and
            // column i % 3.
            ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
            imageViews.add(multiPicImage0);
            imageViews.add(multiPicImage1);
            imageViews.add(multiPicImage2);
            imageViews.add(multiPicImage3);
            imageViews.add(multiPicImage4);
            imageViews.add(multiPicImage5);
            imageViews.add(multiPicImage6);
            imageViews.add(multiPicImage7);
            imageViews.add(multiPicImage8);
            // Four pictures are laid out 2x2. The third column of rows one and two becomes an
            // invisible placeholder, and gap shifts later cells back by one. Trace: cells 0 and 1
            // show pictures 0 and 1, cell 2 is blank, cells 3 and 4 show pictures 2 and 3, cell 5
            // is blank, and cells 6 to 8 stay gone since 6 - 1 = 5 is not below 4.
            if (size == 4)
            {
                seeMoreLayout.setVisibility(View.GONE);
                int gap = 0;
                for (int i = 0; i < imageViews.size(); i++)
                {
                    // Each cell first goes GONE, so cells left visible by an earlier render with
                    // more pictures disappear.
                    imageViews.get(i).setVisibility(View.GONE);
                    if (i == 2 || i == 5)
                    { // 第三列置为空白占位
                        gap = -1;
                        imageViews.get(i).setVisibility(View.INVISIBLE);
                        continue;
                    }
                    if (i + gap < size)
                    {
                        imageViews.get(i).setVisibility(View.VISIBLE);
                        String imgUrl = "";
                        // The cell shows the remote photo, but when a local path exists at the
                        // same index, a tap opens the local list instead. Without a remote photo,
                        // the local file is used only if it exists on disk.
                        if (attachments != null && attachments.size() >= i + gap + 1
                                && !TextUtils.isEmpty(attachments.get(i + gap).getPhoto()))
                        {
                            imgUrl = StringUtils.getImageUrl(attachments.get(i + gap).getPhoto());
                            if (localAttachments != null && localAttachments.size() >= i + gap + 1
                                    && !TextUtils.isEmpty(localAttachments.get(i + gap).getLocalPath()))
                            {
                                imageViews.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i + gap));
                            }
                            else
                            {
                                imageViews.get(i).setOnClickListener(new OnPicClickListener(attachments, i + gap));
                            }
                        }
                        else if (localAttachments != null && localAttachments.size() >= i + gap + 1
                                && !TextUtils.isEmpty(localAttachments.get(i + gap).getLocalPath())
                                && new File(Uri.parse(localAttachments.get(i + gap).getLocalPath()).getPath()).exists())
                        {
                            imgUrl = localAttachments.get(i + gap).getLocalPath();
                            imageViews.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i + gap));
                        }
                        Logger.d("imgUrl: " + imgUrl);
                        ImageUtil.loadImage(ClassCircleDetailActivity.this, imageViews.get(i),
                                imgUrl, R.color.light_light_gray, true);
                    }
                }
            }
            else
            {
                // The number of grid rows the pictures fill. For example, 5 pictures give ceil(5 /
                // 3.0) = 2 rows.
                int rowLimit = (int) Math.ceil(size / 3.0);
                // The see-more strip depends on the count. Up to 6 it is gone, 7 or 8 keep it
                // invisible but holding space, exactly 9 shows it without text, and more than 9
                // shows tappable text that opens the album. Only nine cells exist, so past nine
                // just the first nine pictures appear.
                if (size <= 6)
                {
                    seeMoreLayout.setVisibility(View.GONE);
                    seeMoreText.setVisibility(View.GONE);
                    seeMoreText.setOnClickListener(null);
                }
                else if (size <= 8)
                {
                    seeMoreLayout.setVisibility(View.INVISIBLE);
                    seeMoreText.setVisibility(View.GONE);
                    seeMoreText.setOnClickListener(null);
                }
                else if (size == 9)
                {
                    seeMoreLayout.setVisibility(View.VISIBLE);
                    seeMoreText.setVisibility(View.GONE);
                    seeMoreText.setOnClickListener(null);
                }
                else
                {
                    seeMoreLayout.setVisibility(View.VISIBLE);
                    seeMoreText.setVisibility(View.VISIBLE);
                    seeMoreText.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            openClassAlbum(footprint);
                        }
                    });
                }
                for (int i = 0; i < imageViews.size(); i++)
                {
                    if (i < size)
                    {
                        imageViews.get(i).setVisibility(View.VISIBLE);
                        String imgUrl = "";
                        if (attachments != null && attachments.size() >= i + 1
                                && !TextUtils.isEmpty(attachments.get(i).getPhoto()))
                        {
                            imgUrl = StringUtils.getImageUrl(attachments.get(i).getPhoto());
                            if (localAttachments != null && localAttachments.size() >= i + 1
                                    && !TextUtils.isEmpty(localAttachments.get(i).getLocalPath()))
                            {
                                imageViews.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i));
                            }
                            else if (size <= 9)
                            {
                                imageViews.get(i).setOnClickListener(new OnPicClickListener(attachments, i));
                            }
                            else
                            {
                                imageViews.get(i).setOnClickListener(null);
                            }
                        }
                        else if (localAttachments != null && localAttachments.size() >= i + 1
                                && !TextUtils.isEmpty(localAttachments.get(i).getLocalPath())
                                && new File(Uri.parse(localAttachments.get(i).getLocalPath()).getPath()).exists())
                        {
                            imgUrl = localAttachments.get(i).getLocalPath();
                            imageViews.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i));
                        }
                        ImageUtil.loadImage(ClassCircleDetailActivity.this, imageViews.get(i),
                                imgUrl, R.color.light_light_gray, true);
                    }
                    else
                    {
                        // Rows are numbered from 1. An empty cell in a row that still holds
                        // pictures stays INVISIBLE to keep the column widths, while rows past
                        // rowLimit collapse. For example, with 5 pictures cell 5 (row 2) is
                        // invisible and cells 6 to 8 (row 3) are gone.
                        int row = (int) Math.ceil((i + 1) / 3.0);
                        if (row <= rowLimit)
                        {
                            imageViews.get(i).setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            imageViews.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // The timestamp shown comes from the same seconds-to-millisecond Date built at the top.
        dateTimeText.setText(TimeUtil.formatLocalizedDateTime(date));

        // 在相册行下显示相册名称
        if (footprint.getType() == 2 && footprint.getAlbum() != null)
        {
            ApiAlbumsClassResponse.Album album = footprint.getAlbum();
            TextViewParser parser = new TextViewParser();
            parser.appendText("上传" + size + "张照片到", BaseInfoUtil.dipToPx(16.0F), getResources().getColor(R.color.light_gray));
            parser.appendClickableText("《" + album.getTitle() + "》", BaseInfoUtil.dipToPx(16.0F), getResources()
                    .getColor(R.color.light_blue_1), new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openClassAlbum(footprint);
                }
            });
            parser.parse(albumText);
            albumText.setVisibility(View.VISIBLE);
        }
        else
        {
            albumText.setVisibility(View.GONE);
        }

        // 评论和点赞
        if (fromCollection
                || ((footprint.getPraises() == null || footprint.getPraises().size() <= 0) && (footprint.getComments() == null || footprint
                        .getComments().size() <= 0)))
        {
            praiseAndCommentLayout.setVisibility(View.GONE);
        }
        else
        {
            praiseAndCommentLayout.setVisibility(View.VISIBLE);
            if (footprint.getPraises() != null && footprint.getPraises().size() > 0)
            {
                // Joins praiser names with ", " and trims the last separator, so "A, B, " becomes
                // "A, B". Whenever praises exist, the block below overwrites praiseText with a
                // clickable version, so this plain string does not stay on screen.
                StringBuilder praiseNameBuilder = new StringBuilder();
                for (Praise praise : footprint.getPraises())
                {
                    if (praise.getUser() != null && !TextUtils.isEmpty(praise.getUser().getScreenName()))
                    {
                        praiseNameBuilder.append(praise.getUser().getScreenName() + ", ");
                    }
                }
                if (praiseNameBuilder.length() > 2)
                {
                    praiseNameBuilder.delete(praiseNameBuilder.length() - 2, praiseNameBuilder.length());
                }
                if (praiseNameBuilder.length() > 0)
                {
                    praiseLayout.setVisibility(View.VISIBLE);
                    praiseText.setText(praiseNameBuilder.toString());
                }
                else
                {
                    praiseLayout.setVisibility(View.GONE);
                    praiseText.setText("");
                }
            }
            else
            {
                praiseLayout.setVisibility(View.GONE);
                praiseText.setText("");
            }
            if (footprint.getPraises() != null && footprint.getPraises().size() > 0)
            {
                TextViewParser parser = new TextViewParser();
                // Each named praiser becomes a blue link to their profile. ", " is appended after
                // every position except the last one.
                for (int i = 0; i < footprint.getPraises().size(); i++)
                {
                    final Praise praise = footprint.getPraises().get(i);
                    if (praise.getUser() != null && !TextUtils.isEmpty(praise.getUser().getScreenName()))
                    {
                        parser.appendClickableText(praise.getUser().getScreenName(), BaseInfoUtil.dipToPx(16.0F), getResources()
                                .getColor(R.color.light_blue_1), new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(ClassCircleDetailActivity.this, ChatPersonDetailInfoActivity.class);
                                Contact contact = new Contact();
                                contact.setId(praise.getUser().getId());
                                contact.setUuid(praise.getUser().getUuid());
                                contact.setScreenName(praise.getUser().getScreenName());
                                Contact.Avatar myCreateAvatar = new Contact().new Avatar();
                                myCreateAvatar.setSmall(praise.getUser().getAvatar().getSmall());
                                contact.setAvatar(myCreateAvatar);
                                contact.setClassId(footprint.getClassId());
                                intent.putExtra("contact", contact);
                                startActivity(intent);
                            }
                        });
                    }
                    if (i < footprint.getPraises().size() - 1)
                    {
                        parser.appendText(", ", BaseInfoUtil.dipToPx(16.0F), getResources().getColor(R.color.dark_gray_text));
                    }
                }
                parser.parse(praiseText);
                praiseLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                praiseLayout.setVisibility(View.GONE);
                praiseText.setText("");
            }
            if (footprint.getComments() != null && footprint.getComments().size() > 0)
            {
                // The comment list is emptied and rebuilt on every render, one EmojiconTextView
                // per comment. Comments without a user or screen name are skipped.
                commentLayout.setVisibility(View.VISIBLE);
                commentLayout.removeAllViews();
                for (final Comment comment : footprint.getComments())
                {
                    if (comment.getUser() != null && !TextUtils.isEmpty(comment.getUser().getScreenName()))
                    {
                        TextViewParser parser = new TextViewParser();
                        EmojiconTextView commentItem = new EmojiconTextView(ClassCircleDetailActivity.this);
                        RelativeLayout.LayoutParams commentLp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        commentItem.setLayoutParams(commentLp);
                        parser.appendClickableText(comment.getUser().getScreenName(), BaseInfoUtil.dipToPx(16.0F), getResources()
                                .getColor(R.color.light_blue_1), new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(ClassCircleDetailActivity.this, ChatPersonDetailInfoActivity.class);
                                Contact contact = new Contact();
                                contact.setId(comment.getUser().getId());
                                contact.setUuid(comment.getUser().getUuid());
                                contact.setScreenName(comment.getUser().getScreenName());
                                Contact.Avatar myCreateAvatar = new Contact().new Avatar();
                                myCreateAvatar.setSmall(comment.getUser().getAvatar().getSmall());
                                contact.setAvatar(myCreateAvatar);
                                contact.setClassId(footprint.getClassId());
                                intent.putExtra("contact", contact);
                                startActivity(intent);
                            }
                        });
                        // When the comment answers someone, the "reply" word and the answered
                        // user's clickable name are placed between the author and the text.
                        if (comment.getReplyUser() != null && !TextUtils.isEmpty(comment.getReplyUser().getScreenName()))
                        {
                            parser.appendText(getResources().getString(R.string.reply), BaseInfoUtil.dipToPx(16.0F), getResources()
                                    .getColor(R.color.dark_gray_text));
                            parser.appendClickableText(comment.getReplyUser().getScreenName(), BaseInfoUtil.dipToPx(16.0F), getResources().getColor(
                                    R.color.light_blue_1), new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(ClassCircleDetailActivity.this, ChatPersonDetailInfoActivity.class);
                                    Contact contact = new Contact();
                                    contact.setId(comment.getReplyUser().getId());
                                    contact.setUuid(comment.getReplyUser().getUuid());
                                    contact.setScreenName(comment.getReplyUser().getScreenName());
                                    Contact.Avatar myCreateAvatar = new Contact().new Avatar();
                                    myCreateAvatar.setSmall(comment.getReplyUser().getAvatar().getSmall());
                                    contact.setAvatar(myCreateAvatar);
                                    contact.setClassId(footprint.getClassId());
                                    intent.putExtra("contact", contact);
                                    startActivity(intent);
                                }
                            });
                        }
                        // The comment body is clickable as a whole. Tapping it goes to
                        // onCommentClicked, which shows either the delete menu or the reply input.
                        parser.appendClickableText(": " + comment.getDetail(), BaseInfoUtil.dipToPx(16.0F), getResources().getColor(
                                R.color.dark_gray_text), new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                LogUtil.error(TAG, "onClick: " + "ScreenName: " + comment.getUser().getScreenName());
                                onCommentClicked(comment);
                            }
                        });
                        parser.parse(commentItem);
                        commentLayout.addView(commentItem);
                    }
                }
            }
            else
            {
                commentLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the picture pager with the whole list it was built with and the tapped index, passed
     * as the attachments and current_index extras.
     */
    private class OnPicClickListener implements View.OnClickListener
    {
        ArrayList<ImageAttachment> attachments;
        int                        position;

        public OnPicClickListener(ArrayList<ImageAttachment> attachments, int position)
        {
            this.attachments = attachments;
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(ClassCircleDetailActivity.this, ShowImagesPagerActivity.class);
            intent.putExtra("attachments", attachments);
            intent.putExtra("current_index", position);
            startActivity(intent);
        }

    }

    /**
     * Opens the album manager with the post's album. It does nothing when the post or its album is
     * null.
     */
    public void openClassAlbum(Footprint footprint)
    {
        if (footprint != null && footprint.getAlbum() != null)
        {
            Intent intent = new Intent(ClassCircleDetailActivity.this, ClassAlbumManageActivity.class);
            intent.putExtra("album", footprint.getAlbum());
            startActivity(intent);
        }
    }

    /**
     * Ownership is checked by numeric user id. For your own comment, any pending reply is dropped
     * first, then a menu offers copy, delete and cancel; index 2 (cancel) matches no case and just
     * closes. Someone else's comment starts a reply instead.
     */
    public void onCommentClicked(final Comment comment)
    {
        if (comment.getUser().getId() == Common.getInstance().getCurrentUserId())
        {
            resetCommentInput();

            final AlertDialog.Builder builder = new AlertDialog.Builder(ClassCircleDetailActivity.this);
            builder.setTitle(R.string.hint);

            builder.setItems(new String[]
            {
                    getString(R.string.copy), getString(R.string.delete_collection), getString(R.string.cancel)
            }, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int index)
                {
                    switch (index)
                    {
                        case 0:
                            TextUtil.copy(comment.getDetail(), ClassCircleDetailActivity.this);
                            Toast.makeText(MyApplication.getInstance(), R.string.copy_done, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            deleteComment(comment);
                            break;
                    }
                }
            });
            builder.create().show();

        }
        else
        {
            replyToComment(comment);
        }
    }

    /**
     * 回复评论时打开键盘
     */
    private void replyToComment(Comment comment)
    {
        replyTarget = comment;
        faceInputView.setVisibility(View.GONE);
        commentFaceImage.setImageResource(ThemeUtils.resolveThemeAttribute(ClassCircleDetailActivity.this, R.attr.chatFaceIcon).resourceId);
        if (comment != null)
        {
            commentEdit.setHint(getResources().getString(R.string.reply) + comment.getUser().getScreenName() + ": ");
        }
        else
        {
            commentEdit.setHint("");
        }
        commentEdit.requestFocus();
        toggleSoftInput();
    }

    /**
     * 重置评论输入框
     */
    private void resetCommentInput()
    {
        // Clears the reply target together with the text and hint, so the next send becomes a
        // top-level comment. It also hides both the keyboard and the emoji panel.
        replyTarget = null;
        commentEdit.setText("");
        commentEdit.setHint("");
        hideSoftInput();
        faceInputView.setVisibility(View.GONE);
    }

    /**
     * 删除评论
     */
    private void deleteComment(final Comment comment)
    {
        // Caching is off so the delete always reaches the server. On a response, the comment with
        // the matching id is removed from the local list and the post is redrawn. The break right
        // after remove ends the for-each before its iterator advances again, which would otherwise
        // throw ConcurrentModificationException.
        ApiCommentsFootprintDeleteRequest request = new ApiCommentsFootprintDeleteRequest(comment.getId(),
                new ResponseAdapter<ResultResponse>()
                {
                    @Override
                    public void onResponse(ResultResponse response)
                    {
                        if (footprint.getComments() != null && !footprint.getComments().isEmpty())
                        {
                            for (Comment toDeleteComment : footprint.getComments())
                            {
                                if (toDeleteComment.getId() == comment.getId())
                                {
                                    footprint.getComments().remove(toDeleteComment);
                                    showFootprint();
                                    break;
                                }
                            }
                        }
                    }
                });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * 发送评论
     */
    private void sendComment(String detail)
    {
        // A reply sends the target comment's id, and a top-level comment sends 0. replyTarget is
        // set in replyToComment and cleared in resetCommentInput along with the hint.
        ApiCommentsFootprintAddRequest request = new ApiCommentsFootprintAddRequest(footprint.getId(), replyTarget != null
                ? replyTarget.getId() : 0, detail, new ResponseAdapter<CommentsCreateFootprintCommentResponse>()
        {

            @Override
            public void onResponse(CommentsCreateFootprintCommentResponse response)
            {
                // The result is dropped if the screen is already closing. Otherwise the new
                // comment is appended locally, creating the list if it was null, and the input is
                // reset before redrawing, with no refetch of the post.
                if (!isFinishing())
                {
                    if (response.getComment() != null)
                    {
                        if (footprint.getComments() == null)
                        {
                            footprint.setComments(new ArrayList<Comment>());
                        }
                        footprint.getComments().add(response.getComment());
                        resetCommentInput();
                        showFootprint();
                    }
                }
            }
        });
        // Caching is off so this request always reaches the server and a sent comment is never
        // answered from cache.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    private void showEmojiconFragment(boolean useSystemDefault)
    {
        // Uses replace rather than add, so the emoji container holds a single EmojiconsFragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicon,
                        EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    @Override
    public void onEmojiconBackspaceClicked(View v)
    {
        // Emoji-panel backspace deletes from the comment box only.
        EmojiconsFragment.backspace(commentEdit);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon)
    {
        // Picked emoji are inserted into the comment box only.
        EmojiconsFragment.input(commentEdit, emojicon);
    }
    
    @Override
    public void onBackPressed()
    {
        // The first back press only closes an open emoji panel. A later one returns the current
        // footprint, with local comment changes, as a RESULT_OK result before closing.
        if (faceInputView.getVisibility() == View.VISIBLE)
        {
            faceInputView.setVisibility(View.GONE);
            commentFaceImage.setImageResource(ThemeUtils.resolveThemeAttribute(ClassCircleDetailActivity.this, R.attr.chatFaceIcon).resourceId);
        }
        else
        {
            Intent intent = new Intent();
            intent.putExtra("footprint", footprint);
            setResult(RESULT_OK, intent);
            super.onBackPressed();
        }
    }

}
