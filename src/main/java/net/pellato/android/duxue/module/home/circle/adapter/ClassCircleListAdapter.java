/*
 * Adapter that turns a list of footprint posts into class-circle list rows for a ListView. getView
 * reuses recycled row views through a ViewHolder and fills each one in this order: author avatar
 * and name, text with links and a six-line collapse, a one-picture view or a nine-slot picture
 * grid, time, delete and more buttons, an album-upload line, then praises and comments. Because
 * row views are recycled, every branch resets the visibility and listeners it touches. Delete,
 * menu, comment-body, see-more and album-title clicks go to the OnViewsClickListener set with
 * setOnViewsClickListener; avatar, name and picture clicks start activities directly.
 */
package net.pellato.android.duxue.module.home.circle.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TextUtil;
import com.orhanobut.logger.Logger;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import com.renvenia.util.TimeUtil;
import net.pellato.android.duxue.common.util.TextViewParser;
import net.pellato.android.duxue.common.widget.OpenBrowserSpan;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.response.ApiAlbumsClassResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

/**
 * 记录列表Adapter
 */
public class ClassCircleListAdapter extends BaseAdapter {
    /**
     * Log tag passed to LogUtil.error when a comment body is clicked.
     */
    private static final String TAG = ClassCircleListAdapter.class.getSimpleName();
    /**
     * Columns in the picture grid; getView divides the picture count by it to get the rows used,
     * e.g. 7 pictures give ceil(7 / 3.0) = 3 rows.
     */
    private static final int COLUMN_COUNT = 3;

    /**
     * Used to inflate rows, read resources, build dialogs and start activities, so it must be able
     * to start activities.
     */
    private Context context;
    /**
     * Held by reference and read on every getCount and getView call, so changes to this list show
     * on the next redraw.
     */
    private List<Footprint> footprints;
    /**
     * Read once at construction; the delete button is shown only for footprints whose author id
     * equals this value.
     */
    private int currentUserId;
    /**
     * May be null; every callback site checks it before calling, so clicks do nothing until a
     * listener is set.
     */
    private OnViewsClickListener listener;

    private boolean compact = false;

    /**
     * Takes the list without copying it and captures the current user id from Common.
     */
    public ClassCircleListAdapter(Context context, List<Footprint> footprints) {
        this.context = context;
        this.footprints = footprints;
        this.currentUserId = Common.getInstance().getCurrentUserId();
    }

    public ClassCircleListAdapter(Context context, List<Footprint> footprints, boolean compact) {
        this.context = context;
        this.footprints = footprints;
        this.currentUserId = Common.getInstance().getCurrentUserId();
        this.compact = compact;
    }

    /**
     * Replaces any earlier listener; already bound rows call it through the field, so they see the
     * new one.
     */
    public void setOnViewsClickListener(OnViewsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return footprints.size();
    }

    /**
     * Plain positional lookup; an index outside 0..getCount()-1 makes the list throw.
     */
    public Footprint getFootprint(int index) {
        return footprints.get(index);
    }

    @Override
    public Object getItem(int position) {
        return getFootprint(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the footprint's own id, so a row's id does not depend on its position in the list.
        return footprints.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row view is inflated only when there is nothing to recycle; its child views are looked
        // up once and cached in a ViewHolder stored as the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_class_circle, parent, false);
            holder = new ViewHolder();
            holder.avatar = (ImageView)convertView.findViewById(R.id.sniv_avatar);
            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
            holder.content = (EmojiconTextView)convertView.findViewById(R.id.etv_content);
            holder.fullTextButton = (TextView) convertView.findViewById(R.id.tv_full_text);
            holder.onePicContainer = (LinearLayout)convertView.findViewById(R.id.ll_one_pic);
            holder.multiPicsTable = (TableLayout)convertView.findViewById(R.id.tl_multi_pics);
            holder.onePicImage = (ImageView) convertView.findViewById(R.id.iv_one_pic);
            holder.multiPic0 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_0);
            holder.multiPic1 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_1);
            holder.multiPic2 = (ImageView)convertView.findViewById(R.id.iv_multi_pics_2);
            holder.multiPic3 = (ImageView)convertView.findViewById(R.id.iv_multi_pics_3);
            holder.multiPic4 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_4);
            holder.multiPic5 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_5);
            holder.multiPic6 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_6);
            holder.multiPic7 = (ImageView)convertView.findViewById(R.id.iv_multi_pics_7);
            holder.multiPic8 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_8);
            holder.dateTime = (TextView)convertView.findViewById(R.id.tv_date_time);
            holder.deleteButton = (TextView)convertView.findViewById(R.id.tv_delete);

            holder.moreButton = (ImageView)convertView.findViewById(R.id.iv_more);

            holder.praiseAndCommentLayout = (LinearLayout)convertView.findViewById(R.id.ll_praise_and_comment);
            holder.praiseLayout = (LinearLayout)convertView.findViewById(R.id.ll_praise);
            holder.praiseText = (TextView)convertView.findViewById(R.id.tv_praise);
            holder.commentLayout = (LinearLayout)convertView.findViewById(R.id.ll_comment);

            holder.albumText = (TextView)convertView.findViewById(R.id.tv_album);

            holder.seeMoreContainer = (View)convertView.findViewById(R.id.fl_see_more);
            holder.seeMoreText = (TextView) convertView.findViewById(R.id.tv_see_more);

            convertView.setTag(holder);
        } else {
            // Recycled view: the cached holder still shows the previous footprint, so every part
            // below must be overwritten or hidden.
            holder = (ViewHolder)convertView.getTag();
        }

        final Footprint footprint = footprints.get(position);
        // The dateline is in seconds; multiplying by 1000L does the math in long milliseconds,
        // e.g. 90 becomes 90000.
        Date dateTime = new Date(footprint.getDateline() * 1000L);
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateTime);

        // With no author, the else branch resets avatar, listener and name so data from a recycled
        // row does not remain.
        if (footprint.getUser() != null) {
            UsersShowResponse user = footprint.getUser();
            //加载头像
            ImageUtil.loadImage(context, holder.avatar, user.getAvatar().getSmall(), R.drawable.df_avatar, true);
            // The click opens the author's detail page, but only when the author is not the
            // current user.
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because && binds tighter than ?:, the whole && chain picks the test: when a
                    // current user exists and both uuids are non-empty, the uuids are compared;
                    // otherwise the numeric ids are compared.
                    if (Common.getInstance().getCurrentUser() != null &&
                            footprint.getUser() != null &&
                            !TextUtils.isEmpty(footprint.getUser().getUuid()) &&
                            !TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid()) ?
                            !footprint.getUser().getUuid().equals(Common.getInstance().getCurrentUser().getUuid()) :
                            footprint.getUser().getId() != Common.getInstance().getCurrentUserId()) {
                        Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
                        // Copies id, uuid, screen name, small avatar and the footprint's class id
                        // into a Contact, which goes to the detail page as the "contact" extra.
                        Contact contact = new Contact();
                        contact.setId(footprint.getUser().getId());
                        contact.setUuid(footprint.getUser().getUuid());
                        contact.setScreenName(footprint.getUser().getScreenName());
                        // Avatar is an inner class and needs an enclosing Contact instance to be
                        // created; the new avatar is then set on the contact built above.
                        Contact.Avatar avatar = new Contact().new Avatar();
                        avatar.setSmall(footprint.getUser().getAvatar().getSmall());
                        contact.setAvatar(avatar);
                        contact.setClassId(footprint.getClassId());
                        intent.putExtra("contact", contact);
                        context.startActivity(intent);
                    }
                }
            });
            //加载姓名
            holder.name.setText(user.getScreenName());
            Logger.d("item.isUnfinished(): " + footprint.isUnfinished(), new Object[0]);
        } else {
            // Back to the default avatar with no click, matching an author-less footprint.
            holder.avatar.setImageResource(R.drawable.df_avatar);
            holder.avatar.setOnClickListener(null);
            holder.name.setText("");
        }

        //加载文字内容
        holder.fullTextButton.setVisibility(View.GONE);
        // The full-text button was hidden just before this; it comes back only for an expanded
        // footprint or a text that runs over six lines.
        if (!TextUtils.isEmpty(footprint.getDetail())) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(footprint.getDetail());
            // A long press offers to copy the raw detail text, not the link-decorated text shown.
            holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.setTag(-123456, true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.hint);
                    // Items are matched by index in the switch: 0 copies and 1 (cancel) does
                    // nothing but close the dialog.
                    builder.setItems(new String[]{context.getString(R.string.copy),
                                    context.getString(R.string.cancel)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialogInterface, int i) {
                                    switch (i) {
                                        case 0:
                                            TextUtil.copy(footprint.getDetail(), context);
                                            // The toast uses the application instance rather than
                                            // the row's context.
                                            Toast.makeText(MyApplication.getInstance(), R.string.copy_done, Toast.LENGTH_SHORT).show();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                    builder.create().show();
                    // Returning true consumes the long press so no regular click follows it.
                    return true;
                }
            });

            // Adds URLSpans for web addresses and phone numbers found in the text now on the view.
            Linkify.addLinks(holder.content, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            CharSequence text = holder.content.getText();
            // Linkify leaves Spannable text when it finds links; otherwise there are no spans to
            // convert and the text stays as set.
            if (text instanceof Spannable) {
                Spannable spannable = (Spannable) text;
                URLSpan[] urlSpans = spannable.getSpans(0, text.length(), URLSpan.class);
                // The text is copied and all its spans cleared, so only the OpenBrowserSpans set
                // in the loop remain on it.
                SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                ssb.clearSpans();
                for (URLSpan span : urlSpans) {
                    // Each link span is replaced over the same range by an OpenBrowserSpan in
                    // link_blue, taking start and end from the original spannable, since the copy
                    // has no spans left.
                    OpenBrowserSpan openBrowserSpan = new OpenBrowserSpan(context, span.getURL(),
                            context.getResources().getColor(R.color.link_blue), true);
                    ssb.setSpan(openBrowserSpan,
                            spannable.getSpanStart(span), spannable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.content.setText(ssb);
            }

            // Only the collapse branch uses this observer; the expanded branch knows its state
            // without measuring.
            ViewTreeObserver vto = holder.content.getViewTreeObserver();
            // The expanded flag lives on the footprint, so a row that was expanded opens expanded
            // again after scrolling, with the button showing the pack-up label.
            if (footprint.isFullText()) {
                holder.content.setMaxLines(Integer.MAX_VALUE);
                holder.fullTextButton.setVisibility(View.VISIBLE);
                holder.fullTextButton.setText(R.string.pack_up);
                final ViewHolder finalHolder3 = holder;
                holder.fullTextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle reads its state from the button label: the full-text label
                        // expands to unlimited lines, the pack-up label collapses to six, and the
                        // flag on the footprint is updated either way.
                        if (finalHolder3.fullTextButton.getText().toString().equals(context.getResources().getString(R.string.full_text))) {
                            finalHolder3.content.setMaxLines(Integer.MAX_VALUE);
                            finalHolder3.fullTextButton.setText(context.getResources().getString(R.string.pack_up));
                            footprint.setIsFullText(true);
                        } else if (finalHolder3.fullTextButton.getText().toString().equals(context.getResources().getString(R.string.pack_up))) {
                            finalHolder3.content.setMaxLines(6);
                            finalHolder3.fullTextButton.setText(context.getResources().getString(R.string.full_text));
                            footprint.setIsFullText(false);
                        }

                    }
                });
            } else {
                final ViewHolder finalHolder1 = holder;
                // The line count is known only after layout, so the check runs in the next
                // pre-draw pass.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {

                        // Remove after the first run so it doesn't fire forever

                        finalHolder1.content.getViewTreeObserver().removeOnPreDrawListener(this);
                        // The row collapses only past six lines: with 8 lines the view is cut to 6
                        // and the button shows the full-text label; with 4 lines the button stays
                        // hidden.
                        if (finalHolder1.content.getLineCount() > 6) {
                            finalHolder1.content.setMaxLines(6);
                            finalHolder1.fullTextButton.setVisibility(View.VISIBLE);
                            finalHolder1.fullTextButton.setText(context.getResources().getString(R.string.full_text));
                            final ViewHolder finalHolder2 = finalHolder1;
                            finalHolder1.fullTextButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (finalHolder2.fullTextButton.getText().toString().equals(context.getResources().getString(R.string.full_text))) {
                                        finalHolder2.content.setMaxLines(Integer.MAX_VALUE);
                                        finalHolder2.fullTextButton.setText(context.getResources().getString(R.string.pack_up));
                                        footprint.setIsFullText(true);
                                    } else if (finalHolder2.fullTextButton.getText().toString().equals(context.getResources().getString(R.string.pack_up))) {
                                        finalHolder2.content.setMaxLines(6);
                                        finalHolder2.fullTextButton.setText(context.getResources().getString(R.string.full_text));
                                        footprint.setIsFullText(false);
                                    }

                                }
                            });
                        } else {
                            finalHolder1.fullTextButton.setVisibility(View.GONE);
                        }

                        // Returning false cancels this drawing pass, so the row is drawn again
                        // with the new line limit instead of showing the full text for one frame.
                        return false;
                    }
                });
            }

        } else {
            // No text: both the text view and the button are hidden.
            holder.content.setVisibility(View.GONE);
            holder.fullTextButton.setVisibility(View.GONE);
        }

        //加载图片
        ArrayList<ImageAttachment> attachments = null;
        ArrayList<ImageAttachment> localAttachments = null;

        // Local attachments win for the count: with 3 local and 5 remote, picCount is 3; the
        // remote count is used only when there are no local ones.
        int picCount = 0;
        if (footprint.getLocalAttachments() != null && !footprint.getLocalAttachments().isEmpty()) {
            localAttachments = footprint.getLocalAttachments();
            picCount = localAttachments.size();
        }
        if (footprint.getAttachments() != null && !footprint.getAttachments().isEmpty()) {
            attachments = footprint.getAttachments();
            if (picCount == 0) {
                picCount = attachments.size();
            }
        }

        // The picture count picks the layout: none hides both views, one uses the single large
        // image, and two or more use the nine-slot grid.
        if (picCount == 0) {
            holder.onePicImage.setVisibility(View.GONE);
            holder.multiPicsTable.setVisibility(View.GONE);
        } else if (picCount == 1) {
            holder.onePicImage.setVisibility(View.VISIBLE);
            holder.multiPicsTable.setVisibility(View.GONE);

            String imgUrl;
            // One picture: the remote photo is preferred. The local path is used only if that file
            // exists on disk. If neither is usable, imgUrl stays empty and the click listener is
            // cleared.
            if (attachments != null && attachments.size() >= 1 && !TextUtils.isEmpty(attachments.get(0).getPhoto())) {
                // The remote photo name is turned into a full URL by StringUtils.getImageUrl, and
                // a tap opens the viewer at index 0 of the remote list.
                imgUrl = StringUtils.getImageUrl(attachments.get(0).getPhoto());
                holder.onePicImage.setOnClickListener(new OnPicClickListener(attachments, 0));
            } else {
                if (localAttachments != null && localAttachments.size() >= 1 && !TextUtils.isEmpty(localAttachments.get(0).getLocalPath())
                        && new File(Uri.parse(localAttachments.get(0).getLocalPath()).getPath()).exists()) {
                    imgUrl = localAttachments.get(0).getLocalPath();
                    holder.onePicImage.setOnClickListener(new OnPicClickListener(localAttachments, 0));
                } else {
                    imgUrl = "";
                    holder.onePicImage.setOnClickListener(null);
                }
            }

            Logger.d("imgUrl: " + imgUrl, new Object[0]);

            // An empty imgUrl still goes to the loader, which leaves the light gray placeholder as
            // the image.
            ImageUtil.loadImage(context, holder.onePicImage, imgUrl, R.color.light_light_gray, true);
        } else {
            holder.onePicImage.setVisibility(View.GONE);
            holder.multiPicsTable.setVisibility(View.VISIBLE);

            // The nine grid cells in row order: slots 0 to 2 are the first row, 3 to 5 the second
            // and 6 to 8 the third.
            final ArrayList<ImageView> picsList = new ArrayList<>();
            picsList.add(holder.multiPic0);
            picsList.add(holder.multiPic1);
            picsList.add(holder.multiPic2);
            picsList.add(holder.multiPic3);
            picsList.add(holder.multiPic4);
            picsList.add(holder.multiPic5);
            picsList.add(holder.multiPic6);
            picsList.add(holder.multiPic7);
            picsList.add(holder.multiPic8);

            // Four pictures use a 2x2 layout: the third-column cells 2 and 5 are kept as invisible
            // spacers and the see-more area is hidden.
            if (picCount == 4) {
                holder.seeMoreContainer.setVisibility(View.GONE);

                // four pictures are laid out 2x2: the third column stays empty
                int extra = 0;
                // Each slot starts GONE. extra becomes -1 after slot 2, so slots 0,1,3,4 map to
                // pictures 0,1,2,3; slot 5 is a spacer, and slots 6 to 8 map to indexes 5 to 7,
                // which are not below 4, so they stay GONE.
                for (int i = 0; i < picsList.size(); i++) {
                    picsList.get(i).setVisibility(View.GONE);
                    if (i == 2 || i == 5) {
                        picsList.get(i).setVisibility(View.INVISIBLE);
                        extra = -1;
                    } else {
                        if (i + extra < picCount) {
                            picsList.get(i).setVisibility(View.VISIBLE);
                            String imgUrl = "";
                            // The remote photo is displayed when present, but a tap opens the
                            // local list when a matching local path exists; the file is not
                            // checked on disk in that case.
                            if (attachments != null && attachments.size() >= i + extra + 1 && !TextUtils.isEmpty(attachments.get(i + extra).getPhoto())) {
                                imgUrl = StringUtils.getImageUrl(attachments.get(i + extra).getPhoto());
                                if (localAttachments != null && localAttachments.size() >= i + extra + 1 && !TextUtils.isEmpty(localAttachments.get(i + extra).getLocalPath())) {
                                    picsList.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i + extra));
                                } else {
                                    picsList.get(i).setOnClickListener(new OnPicClickListener(attachments, i + extra));
                                }
                            } else if (localAttachments != null && localAttachments.size() >= i + extra + 1 && !TextUtils.isEmpty(localAttachments.get(i + extra).getLocalPath())
                                    && new File(Uri.parse(localAttachments.get(i + extra).getLocalPath()).getPath()).exists()) {
                                // Without a remote photo, the local file is used only if it
                                // exists; otherwise the cell keeps the placeholder and has no
                                // click.
                                imgUrl = localAttachments.get(i + extra).getLocalPath();
                                picsList.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i + extra));
                            } else {
                                picsList.get(i).setOnClickListener(null);
                            }
                            Logger.d("imgUrl: " + imgUrl, new Object[0]);
                            ImageUtil.loadImage(context, picsList.get(i), imgUrl, R.color.light_light_gray, true);
                        }
                    }
                }
            } else {
                // Rows in use, e.g. 5 pictures give ceil(5 / 3.0) = 2 and 7 give 3.
                int row = (int) Math.ceil(picCount / (double) COLUMN_COUNT);
                // The see-more area follows the count: up to 6 it is GONE, 7 or 8 INVISIBLE (space
                // kept), 9 VISIBLE with no label, and over 9 VISIBLE with a label that calls
                // onPicsExpand.
                if (picCount <= 6) {
                    holder.seeMoreContainer.setVisibility(View.GONE);
                    holder.seeMoreText.setVisibility(View.GONE);
                    holder.seeMoreText.setOnClickListener(null);

                } else {
                    if (picCount <= 8) {
                        holder.seeMoreContainer.setVisibility(View.INVISIBLE);
                        holder.seeMoreText.setVisibility(View.GONE);
                        holder.seeMoreText.setOnClickListener(null);

                    } else if (picCount == 9) {
                        holder.seeMoreContainer.setVisibility(View.VISIBLE);
                        holder.seeMoreText.setVisibility(View.GONE);
                        holder.seeMoreText.setOnClickListener(null);

                    } else {
                        holder.seeMoreContainer.setVisibility(View.VISIBLE);
                        holder.seeMoreText.setVisibility(View.VISIBLE);
                        holder.seeMoreText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onPicsExpand(position, footprint);
                                }
                            }
                        });
                    }
                }

                // Only the first nine pictures can be shown, since there are nine cells; with 12
                // pictures, cells 0 to 8 show pictures 0 to 8.
                for (int i = 0; i < picsList.size(); i++) {
                    if (i < picCount) {
                        picsList.get(i).setVisibility(View.VISIBLE);
                        String imgUrl = "";
                        if (attachments != null && attachments.size() >= i + 1 && !TextUtils.isEmpty(attachments.get(i).getPhoto())) {
                            imgUrl = StringUtils.getImageUrl(attachments.get(i).getPhoto());
                            if (localAttachments != null && localAttachments.size() >= i + 1 && !TextUtils.isEmpty(localAttachments.get(i).getLocalPath())) {
                                picsList.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i));
                            } else {
                                // Above nine pictures, a remote-only cell gets no click, so the
                                // full set is reached through the see-more label.
                                if (picCount <= 9) {
                                    picsList.get(i).setOnClickListener(new OnPicClickListener(attachments, i));
                                } else {
                                    picsList.get(i).setOnClickListener(null);
                                }
                            }
                        } else if (localAttachments != null && localAttachments.size() >= i + 1 && !TextUtils.isEmpty(localAttachments.get(i).getLocalPath())
                                && new File(Uri.parse(localAttachments.get(i).getLocalPath()).getPath()).exists()) {
                            imgUrl = localAttachments.get(i).getLocalPath();
                            picsList.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i));
                        } else {
                            picsList.get(i).setOnClickListener(null);
                        }
                        ImageUtil.loadImage(context, picsList.get(i), imgUrl, R.color.light_light_gray, true);
                    } else {
                        // Empty cells in a used row become INVISIBLE to keep the grid aligned, and
                        // cells in unused rows become GONE: with 5 pictures cell 5 is in row
                        // ceil(6/3) = 2 and stays INVISIBLE, while cell 6 is in row 3 and is GONE.
                        if ((int) Math.ceil((i + 1) / (double) COLUMN_COUNT) <= row) {
                            picsList.get(i).setVisibility(View.INVISIBLE);
                        } else {
                            picsList.get(i).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        //加载时间
        holder.dateTime.setText(TimeUtil.formatLocalizedDateTime(dateTime));

        //加载删除按钮
        if (footprint.getUser() != null && footprint.getUser().getId() == currentUserId && !footprint.isUnfinished()) {
            // Shown only on the current user's own finished footprints; the tap goes to
            // onFootprintClick.
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFootprintClick(position, footprint);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE, so the row's layout keeps the same spacing whether or
            // not the button is shown.
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }

        //加载更多按钮
        final ViewHolder moreHolder = holder;
        // The more button passes itself along, so the listener can anchor a menu to it.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFootprintMenuClick(position, footprint, moreHolder.moreButton);
                }
            }
        });

        //加载新建相册记录

        if (footprint.getType() == 2 && footprint.getAlbum() != null) {
            // For type 2 footprints with an album, a line reads "uploaded N photos to 《title》",
            // using the picCount worked out above; tapping the title calls onPicsExpand like the
            // see-more label.
            ApiAlbumsClassResponse.Album album = footprint.getAlbum();
            TextViewParser parser = new TextViewParser();
            parser.appendText("上传" + picCount + "张照片到", BaseInfoUtil.dipToPx(16.0F), context.getResources().getColor(R.color.light_gray));
            parser.appendClickableText("《" + album.getTitle() + "》", BaseInfoUtil.dipToPx(16.0F), context.getResources().getColor(R.color.light_blue_1), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPicsExpand(position, footprint);
                    }
                }
            });
            parser.parse(holder.albumText);
            holder.albumText.setVisibility(View.VISIBLE);
        } else {
            holder.albumText.setVisibility(View.GONE);
        }
        //加载评论 赞
        if ((footprint.getPraises() != null && footprint.getPraises().size() > 0) || (footprint.getComments() != null && footprint.getComments().size() > 0)) {
            // The container shows if there is at least one praise or one comment; each part below
            // then hides itself when it has nothing to show.
            holder.praiseAndCommentLayout.setVisibility(View.VISIBLE);
            if (footprint.getPraises() != null && footprint.getPraises().size() > 0) {
                // Joins the named praisers with ", " and removes the trailing two characters, e.g.
                // "A, B, " becomes "A, B"; with no names the praise part is hidden.
                StringBuilder pb = new StringBuilder();
                for (Footprint.Praise praise : footprint.getPraises()) {
                    if (praise.getUser() != null && !TextUtils.isEmpty(praise.getUser().getScreenName())) {
                        pb.append(praise.getUser().getScreenName()).append(", ");
                    }
                }
                if (pb.length() > 2) {
                    pb.delete(pb.length() - 2, pb.length());
                }
                if (pb.length() > 0) {
                    holder.praiseLayout.setVisibility(View.VISIBLE);
                    holder.praiseText.setText(pb.toString());
                } else {
                    holder.praiseLayout.setVisibility(View.GONE);
                    holder.praiseText.setText("");
                }
            } else {
                holder.praiseLayout.setVisibility(View.GONE);
                holder.praiseText.setText("");
            }

            //点赞
            if (footprint.getPraises() != null && footprint.getPraises().size() > 0) {
                // The plain text set above is replaced here by a version where each name opens
                // that user's detail page.
                TextViewParser praiseParser = new TextViewParser();
                for (int i = 0; i < footprint.getPraises().size(); i++) {
                    final Footprint.Praise praise = footprint.getPraises().get(i);

                    if (praise.getUser() != null && !TextUtils.isEmpty(praise.getUser().getScreenName())) {
                        praiseParser.appendClickableText(praise.getUser().getScreenName(), BaseInfoUtil.dipToPx(16.0F), context.getResources().getColor(R.color.light_blue_1), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
                                Contact contact = new Contact();
                                contact.setId(praise.getUser().getId());
                                contact.setUuid(praise.getUser().getUuid());
                                contact.setScreenName(praise.getUser().getScreenName());
                                Contact.Avatar avatar = new Contact().new Avatar();
                                avatar.setSmall(praise.getUser().getAvatar().getSmall());
                                contact.setAvatar(avatar);
                                contact.setClassId(footprint.getClassId());
                                intent.putExtra("contact", contact);
                                context.startActivity(intent);
                            }
                        });
                    }
                    // A separator follows every praise but the last, counted by index whether or
                    // not that praise's name was added.
                    if (i < footprint.getPraises().size() - 1) {
                        praiseParser.appendText(", ", BaseInfoUtil.dipToPx(16.0F), context.getResources().getColor(R.color.dark_gray_text));
                    }
                }
                praiseParser.parse(holder.praiseText);
                holder.praiseLayout.setVisibility(View.VISIBLE);
            } else {
                holder.praiseLayout.setVisibility(View.GONE);
                holder.praiseText.setText("");
            }

            //评论
            if (footprint.getComments() != null && footprint.getComments().size() > 0) {
                holder.commentLayout.setVisibility(View.VISIBLE);
                // Comment views are created anew on each bind, so the old ones from a recycled row
                // are removed first.
                holder.commentLayout.removeAllViews();

                for (final Footprint.Comment comment : footprint.getComments()) {
                    // Comments whose author has no screen name get no view at all.
                    if (comment.getUser() != null && !TextUtils.isEmpty(comment.getUser().getScreenName())) {
                        TextViewParser commentParser = new TextViewParser();
                        EmojiconTextView commentTV = new EmojiconTextView(context);
                        commentTV.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                        // Each line is built in order: clickable author name, then an optional
                        // reply label and reply target, then ": " and the body.
                        commentParser.appendClickableText(comment.getUser().getScreenName(), BaseInfoUtil.dipToPx(16.0F), context.getResources().getColor(R.color.light_blue_1), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
                                Contact contact = new Contact();
                                contact.setId(comment.getUser().getId());
                                contact.setUuid(comment.getUser().getUuid());
                                contact.setScreenName(comment.getUser().getScreenName());
                                Contact.Avatar avatar = new Contact().new Avatar();
                                avatar.setSmall(comment.getUser().getAvatar().getSmall());
                                contact.setAvatar(avatar);
                                contact.setClassId(footprint.getClassId());
                                intent.putExtra("contact", contact);
                                context.startActivity(intent);
                            }
                        });
                        // The reply part is added only when the comment has a reply user with a
                        // non-empty screen name.
                        if (comment.getReplyUser() != null && !TextUtils.isEmpty(comment.getReplyUser().getScreenName())) {
                            commentParser.appendText(context.getResources().getString(R.string.reply), BaseInfoUtil.dipToPx(16.0F), context.getResources().getColor(R.color.dark_gray_text));
                            commentParser.appendClickableText(comment.getReplyUser().getScreenName(), BaseInfoUtil.dipToPx(16.0F), context.getResources().getColor(R.color.light_blue_1), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
                                    Contact contact = new Contact();
                                    contact.setId(comment.getReplyUser().getId());
                                    contact.setUuid(comment.getReplyUser().getUuid());
                                    contact.setScreenName(comment.getReplyUser().getScreenName());
                                    Contact.Avatar avatar = new Contact().new Avatar();
                                    avatar.setSmall(comment.getReplyUser().getAvatar().getSmall());
                                    contact.setAvatar(avatar);
                                    contact.setClassId(footprint.getClassId());
                                    intent.putExtra("contact", contact);
                                    context.startActivity(intent);
                                }
                            });
                        }
                        // Tapping the body reports the comment through onCommentClick, for example
                        // so the host can reply to it.
                        commentParser.appendClickableText(": " + comment.getDetail(), BaseInfoUtil.dipToPx(16.0F), context.getResources().getColor(R.color.dark_gray_text), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LogUtil.error(TAG, "onClick: " + "ScreenName: " + comment.getUser().getScreenName());
                                if (listener != null) {
                                    listener.onCommentClick(position, footprint, comment);
                                }
                            }
                        });

                        // The parser writes the built segments into the new text view, which is
                        // then added to the comment list.
                        commentParser.parse(commentTV);

                        holder.commentLayout.addView(commentTV);
                    }
                }

            } else {
                holder.commentLayout.setVisibility(View.GONE);
            }
        } else {
            holder.praiseAndCommentLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Callbacks the host uses for actions it handles itself; each gets the row position and
     * footprint captured when that row was bound.
     */
    public interface OnViewsClickListener {
        /**
         * Fired by the delete button, which shows only on the current user's finished footprints.
         */
        void onFootprintClick(int position, Footprint item);

        /**
         * Fired by the more button; view is that button, for anchoring a menu.
         */
        void onFootprintMenuClick(int position, Footprint item, View view);

        /**
         * Fired when a comment's body text is tapped.
         */
        void onCommentClick(int position, Footprint item, Footprint.Comment comment);

        /**
         * Fired by the see-more label (over nine pictures) and by the album title on album-upload
         * footprints.
         */
        void onPicsExpand(int position, Footprint item);
    }

    /**
     * Caches one row's child views so findViewById runs only when a row view is inflated.
     */
    static final class ViewHolder {
        ImageView avatar;
        TextView name;
        EmojiconTextView content;
        TextView fullTextButton;
        LinearLayout onePicContainer;
        TableLayout multiPicsTable;
        ImageView onePicImage;
        ImageView multiPic0;
        ImageView multiPic1;
        ImageView multiPic2;
        ImageView multiPic3;
        ImageView multiPic4;
        ImageView multiPic5;
        ImageView multiPic6;
        ImageView multiPic7;
        ImageView multiPic8;
        TextView dateTime;
        TextView deleteButton;
        ImageView moreButton;
        LinearLayout praiseAndCommentLayout;
        LinearLayout praiseLayout;
        TextView praiseText;
        LinearLayout commentLayout;
        TextView albumText;
        View seeMoreContainer;
        TextView seeMoreText;
    }

    /**
     * Opens the image pager on the attachment list a cell was bound from; the list and index must
     * come from the same list, local or remote.
     */
    private class OnPicClickListener implements View.OnClickListener {

        ArrayList<ImageAttachment> attachments;
        int index;

        public OnPicClickListener(ArrayList<ImageAttachment> attachments, int i) {
            this.attachments = attachments;
            index = i;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, ShowImagesPagerActivity.class);
            // The whole list goes as the "attachments" extra and the tapped position as
            // "current_index", so the pager can open on the tapped picture and page through the
            // rest.
            intent.putExtra("attachments", attachments);
            intent.putExtra("current_index", index);
            context.startActivity(intent);
        }
    }

}
