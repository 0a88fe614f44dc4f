/*
 * Binds a list of Footprint posts into list rows that show the author's avatar and name, the body
 * text, up to nine images, a time stamp, and delete and resend buttons. getView rebinds a new or
 * recycled row through ViewHolder, so most sections reset visibility and click handlers for the
 * case they do not show, because a recycled row still carries the previous footprint's state. Text
 * longer than six lines is collapsed by a pre-draw check, and the expanded or collapsed choice is
 * stored on the Footprint so it survives row reuse. The image count comes from the local
 * attachments when there are any, otherwise from the remote list; for each image a remote photo
 * URL is preferred and an existing local file is the fallback, and a click opens
 * ShowImagesPagerActivity through OnPicClickListener. Delete and resend clicks go to an
 * OnViewsClickListener that the host sets.
 */
package net.pellato.android.duxue.module.home.circle.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import net.pellato.android.duxue.common.util.StringUtils;
import com.renvenia.util.TimeUtil;
import net.pellato.android.duxue.common.widget.OpenBrowserSpan;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.response.UsersShowResponse;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class FailedCircleListAdapter extends BaseAdapter {
    private final static String TAG = FailedCircleListAdapter.class.getSimpleName();
    /**
     * Number of cells per grid row; the row math in getView divides by it, e.g. five images give
     * ceil(5 / 3.0) = 2 rows.
     */
    private static final int columnCount = 3;

    private Context context;
    /**
     * Held by reference, not copied, so getCount, getFootprint and getItemId read whatever the
     * owner has put in this list.
     */
    private List<Footprint> footprints;
    /**
     * Receives delete and resend clicks; it may stay null, and then those clicks do nothing.
     */
    private OnViewsClickListener  viewsClickListener;
    /**
     * Read once in the constructor; the delete button appears only for footprints whose user id
     * equals it, while the avatar click reads the current user again on every click.
     */
    private int currentUserId;

      /**
       * Same as getFootprint; a position outside the list throws, as List.get does.
       */
      public Object getItem(int position) {
          return getFootprint(position);
      }

    public FailedCircleListAdapter(Context context, List<Footprint> footprints) {
        this.context = context;
        this.footprints = footprints;
        currentUserId = Common.getInstance().getCurrentUserId();
    }

    /**
     * Can be set after rows are bound, because the row handlers read the field when clicked, not
     * when bound.
     */
    public void setOnViewsClickListener(OnViewsClickListener listener) {
        viewsClickListener = listener;
    }

    @Override
    public int getCount() {
        return footprints.size();
    }

    public Footprint getFootprint(int position) {
        return footprints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the footprint's own id rather than its position, so an id stays with its item if
        // the list is reordered.
        return footprints.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflate and look up views only for a fresh row; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_failed_circle, parent, false);

            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.sniv_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.content = (EmojiconTextView) convertView.findViewById(R.id.etv_content);
            holder.fullText = (TextView) convertView.findViewById(R.id.tv_full_text);
            holder.onePicLayout = (LinearLayout) convertView.findViewById(R.id.ll_one_pic);
            holder.multiPicsLayout = (TableLayout)convertView.findViewById(R.id.tl_multi_pics);
            holder.onePic = (ImageView) convertView.findViewById(R.id.iv_one_pic);

            holder.multiPic0 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_0);
            holder.multiPic1 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_1);
            holder.multiPic2 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_2);
            holder.multiPic3 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_3);
            holder.multiPic4 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_4);
            holder.multiPic5 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_5);
            holder.multiPic6 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_6);
            holder.multiPic7 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_7);
            holder.multiPic8 = (ImageView) convertView.findViewById(R.id.iv_multi_pics_8);
            holder.dateTime = (TextView) convertView.findViewById(R.id.tv_date_time);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete);
            holder.resendButton = (TextView) convertView.findViewById(R.id.tv_resend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Footprint footprint = footprints.get(position);
        // Dateline is in seconds; multiplying by the long literal 1000L makes the product a long,
        // so it cannot overflow int, e.g. 1500000000 becomes 1500000000000 ms.
        Date date = new Date(footprint.getDateline() * 1000L);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        //头像
        if (footprint.getUser() != null) {
            UsersShowResponse user = footprint.getUser();
            // Falls back to a plain gray color when the user has no avatar or its small URL is
            // empty.
            if(user.getAvatar() != null && !TextUtils.isEmpty(user.getAvatar().getSmall())) {
                ImageUtil.loadImage(context, holder.avatar, user.getAvatar().getSmall(), R.color.light_light_gray, true);
            } else {
                holder.avatar.setImageResource(R.color.light_light_gray);
            }
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click on the viewer's own avatar does nothing: if both uuids are non-empty
                    // they decide identity, otherwise the numeric ids are compared; the whole &&
                    // chain is the condition of the ?: operator.
                    if (Common.getInstance().getCurrentUser() != null && footprint.getUser() != null
                            && !TextUtils.isEmpty(footprint.getUser().getUuid())
                            && !TextUtils.isEmpty(Common.getInstance().getCurrentUser().getUuid())
                            ? footprint.getUser().getUuid().equals(Common.getInstance().getCurrentUser().getUuid())
                            : (footprint.getUser().getId() == Common.getInstance().getCurrentUserId())) {
                        return ;
                    }
                    // Builds a Contact from the post's author and class, so the detail screen gets
                    // id, name, small avatar, class id and uuid in one extra.
                    Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
                    Contact contact = new Contact();
                    contact.setId(footprint.getUser().getId());
                    contact.setScreenName(footprint.getUser().getScreenName());
                    Contact avatarOwner = new Contact();
                    // Avatar is an inner class, so it needs an enclosing Contact instance.
                    // avatarOwner serves only as that instance; the avatar is attached to contact.
                    Contact.Avatar avatarImg = avatarOwner.new Avatar();
                    if (footprint.getUser().getAvatar() != null) {
                        avatarImg.setSmall(footprint.getUser().getAvatar().getSmall());
                    }
                    contact.setAvatar(avatarImg);
                    contact.setClassId(footprint.getClassId());
                    contact.setUuid(footprint.getUser().getUuid());
                    intent.putExtra("contact", contact);
                    context.startActivity(intent);
                }
            });

            holder.name.setText(user.getScreenName());
            Logger.d("item.isUnfinished(): " + footprint.isUnfinished());

        } else {
            // No author: clear the avatar, name and click handler so a recycled row shows nothing
            // from its previous footprint.
            holder.avatar.setImageResource(R.color.light_light_gray);
            holder.avatar.setOnClickListener(null);
            holder.name.setText("");
        }


        // Hidden by default; only the collapse logic below shows the toggle again.
        holder.fullText.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(footprint.getDetail())) {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(footprint.getDetail());
            // Long-press opens a copy/cancel dialog; choice 0 copies the raw detail text, any
            // other choice just closes it, and returning true consumes the long click.
            holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    v.setTag(-123456, true);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.hint);
                    builder.setItems(new String[]{context.getString(R.string.copy), context.getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    TextUtil.copy(footprint.getDetail(), context);
                                    Toast.makeText(MyApplication.getInstance(), R.string.copy_done, Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    builder.create().show();
                    return true;
                }
            });

            //清理本身TextView中自带的autolink，
            Linkify.addLinks(holder.content, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
            CharSequence text = holder.content.getText();
            // Linkify leaves URLSpans on a Spannable when it found links; the copy below gets only
            // OpenBrowserSpans in link blue, over the same start and end ranges.
            if (text instanceof Spannable) {
                Spannable spannable = (Spannable) text;
                URLSpan[] urlSpans = spannable.getSpans(0, text.length(), URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans removes every span from the copy, not just links, so the loop must
                // restore each link range from the original spannable.
                style.clearSpans();
                for (final URLSpan urlSpan : urlSpans) {
                    //用自定义的autolink取代它
                    style.setSpan(new OpenBrowserSpan(context, urlSpan.getURL(), context.getResources().getColor(R.color.link_blue), true), spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                holder.content.setText(style);
            }


            // The observer is used only in the collapsed branch, where the line count must be
            // measured before drawing.
            ViewTreeObserver vto = holder.content.getViewTreeObserver();
            // Text the reader already expanded stays expanded on rebind, and the toggle offers to
            // collapse it.
            if (footprint.isFullText()) {
                holder.content.setMaxLines(Integer.MAX_VALUE);
                holder.fullText.setVisibility(View.VISIBLE);
                holder.fullText.setText(R.string.pack_up);
                final ViewHolder finalHolder1 = holder;
                holder.fullText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle's state is read back from its own label: the full-text label
                        // expands to unlimited lines, the pack-up label collapses to six, and each
                        // writes the state into the footprint for the next bind.
                        if (finalHolder1.fullText.getText().toString()
                                .equals(context.getResources()
                                        .getString(R.string.full_text))) { //点击“全文”
                            finalHolder1.content.setMaxLines(Integer.MAX_VALUE);
                            finalHolder1.fullText.setText(context.getResources().getString(R.string.pack_up));
                            footprint.setIsFullText(true);
                        } else if (finalHolder1.fullText.getText().toString()
                                .equals(context.getResources()
                                        .getString(R.string.pack_up))) {
                            finalHolder1.content.setMaxLines(6);//6行
                            finalHolder1.fullText.setText(context.getResources().getString(R.string.full_text));
                            footprint.setIsFullText(false);
                        }
                    }
                });
            } else {

                final ViewHolder finalHolder = holder;
                // The line count is known only after layout, so it is checked just before the next
                // draw.
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the check runs once for this bind and not on every
                        // frame.
                        finalHolder.content.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Seven or more lines collapse to six with a full-text toggle; six or
                        // fewer hide the toggle.
                        if (finalHolder.content.getLineCount() > 6) {
                            finalHolder.content.setMaxLines(6);//6行
                            finalHolder.fullText.setVisibility(View.VISIBLE);
                            finalHolder.fullText.setText(context.getResources().getString(R.string.full_text));
                            finalHolder.fullText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Same toggle as the expanded case, starting from the
                                    // collapsed state.
                                    if (finalHolder.fullText.getText().toString()
                                            .equals(context.getResources()
                                                    .getString(R.string.full_text))) { //点击“全文”
                                        finalHolder.content.setMaxLines(Integer.MAX_VALUE);
                                        finalHolder.fullText.setText(context.getResources()
                                                .getString(R.string.pack_up));
                                        footprint.setIsFullText(true);
                                    } else if (finalHolder.fullText.getText().toString()
                                            .equals(context.getResources()
                                                    .getString(R.string.pack_up))) {
                                        finalHolder.content.setMaxLines(6);//6行
                                        finalHolder.fullText.setText(context.getResources()
                                                .getString(R.string.full_text));
                                        footprint.setIsFullText(false);
                                    }
                                }
                            });
                        } else {
                            finalHolder.fullText.setVisibility(View.GONE);
                        }
                        // Returning false cancels this draw pass, so the row is drawn again with
                        // the new line limit.
                        return false;
                    }
                });
            }

        } else {
            // No detail text: both the body and its toggle are hidden.
            holder.content.setVisibility(View.GONE);
            holder.fullText.setVisibility(View.GONE);
        }
        //绘制多媒体文件
        //多媒体文件的个数
        ArrayList<ImageAttachment> localAttachments = null;
        ArrayList<ImageAttachment> attachments = null;
        // The image count comes from the local attachments when there are any; the remote list
        // sets it only when the local list is null or empty.
        int length = 0;
        if (footprint.getLocalAttachments() != null && !footprint.getLocalAttachments().isEmpty()) {
            Logger.d("item.getLocalAttachments().size(): " + footprint.getLocalAttachments().size());
            for (ImageAttachment ia : footprint.getLocalAttachments()) {
                Logger.d("ia.getLocalPath(): " + ia.getLocalPath());
            }
            localAttachments = footprint.getLocalAttachments();
            length = localAttachments.size();
        }
        if (footprint.getAttachments() != null && !footprint.getAttachments().isEmpty()) {
            Logger.d("item.getAttachments().size(): " + footprint.getAttachments().size());
            for (ImageAttachment ia : footprint.getAttachments()) {
                Logger.d("ia.getPhoto(): " + ia.getPhoto());
            }
            attachments = footprint.getAttachments();
            if (length == 0) {
                length = attachments.size();
            }
        }
        // Three layouts follow: one large picture, a two-by-two grid for exactly four images, and
        // a three-column grid for any other count.
        if (length == 0) {//多媒体文件为空
            holder.onePic.setVisibility(View.GONE);
            holder.multiPicsLayout.setVisibility(View.GONE);
        } else if (length == 1) {//多媒体文件为一张图片
            holder.onePic.setVisibility(View.VISIBLE);
            holder.multiPicsLayout.setVisibility(View.GONE);

            String imgUrl = "";
            // A remote photo wins; a local path is used only if the file at the path parsed from
            // its Uri exists, otherwise the URL stays empty and the click handler is cleared.
            if (attachments != null
                    && attachments.size() >= 1
                    && !TextUtils.isEmpty(attachments.get(0).getPhoto())){
                imgUrl = StringUtils.getImageUrl(attachments.get(0).getPhoto());
                holder.onePic.setOnClickListener(new OnPicClickListener(attachments, 0));
            } else if (localAttachments != null
                    && localAttachments.size() >= 1
                    && !TextUtils.isEmpty(localAttachments.get(0).getLocalPath())
                    && new File(Uri.parse(localAttachments.get(0).getLocalPath()).getPath()).exists()) {
                imgUrl = localAttachments.get(0).getLocalPath();
                holder.onePic.setOnClickListener(new OnPicClickListener(localAttachments, 0));
            } else {
                holder.onePic.setOnClickListener(null);
            }
            Logger.d("imgUrl: " + imgUrl);
            ImageUtil.loadImage(context, holder.onePic, imgUrl, R.color.light_light_gray, true);

            //多媒体文件不为空，且图片个数大于1
        } else if (length == 4) {
            holder.onePic.setVisibility(View.GONE);
            holder.multiPicsLayout.setVisibility(View.VISIBLE);
            ArrayList<ImageView> imageViews = new ArrayList<>();
            imageViews.add(holder.multiPic0);
            imageViews.add(holder.multiPic1);
            imageViews.add(holder.multiPic2);
            imageViews.add(holder.multiPic3);
            imageViews.add(holder.multiPic4);
            imageViews.add(holder.multiPic5);
            imageViews.add(holder.multiPic6);
            imageViews.add(holder.multiPic7);
            imageViews.add(holder.multiPic8);
            // Cells 2 and 5 are invisible spacers so four images form a 2×2 block, and from cell 2
            // on adjustIndex of -1 maps cell i to image i - 1. Trace: cells 0 and 1 show images 0
            // and 1, cells 3 and 4 show images 2 and 3, and cells 6 to 8 map to 5 to 7, which are
            // >= 4, so they stay GONE.
            int adjustIndex = 0;
            for (int i = 0; i < imageViews.size(); i++) {
                // Every cell starts GONE so a recycled row's cells stay hidden unless shown again
                // below.
                imageViews.get(i).setVisibility(View.GONE);
                if (i == 2 || i == 5) {
                    imageViews.get(i).setVisibility(View.INVISIBLE);
                    adjustIndex = -1;
                    continue;
                }
                if(i + adjustIndex >= length) {
                    continue;
                }
                imageViews.get(i).setVisibility(View.VISIBLE);

                String imgUrl = "";
                // A remote photo supplies the URL, but the click opens the local list when a local
                // path exists at the same index, otherwise the remote list.
                if (attachments != null
                        && attachments.size() >= i + adjustIndex + 1
                        && !TextUtils.isEmpty(attachments.get(i + adjustIndex).getPhoto())) {
                    imgUrl = StringUtils.getImageUrl(attachments.get(i + adjustIndex).getPhoto());
                    //如果图片发送失败
                    if (localAttachments != null
                            && localAttachments.size() >= i + adjustIndex + 1
                            && !TextUtils.isEmpty(localAttachments.get(i + adjustIndex).getLocalPath()) ) {
                        imageViews.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i + adjustIndex));
                    } else {
                        //如果成功
                        imageViews.get(i).setOnClickListener(new OnPicClickListener(attachments, i + adjustIndex));
                    }
                } else if(localAttachments != null
                        && localAttachments.size() >= i + adjustIndex + 1
                        && !TextUtils.isEmpty(localAttachments.get(i + adjustIndex).getLocalPath())
                        && new File(Uri.parse(localAttachments.get(i + adjustIndex).getLocalPath()).getPath()).exists()) {
                    imgUrl = localAttachments.get(i + adjustIndex).getLocalPath();
                    imageViews.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i + adjustIndex));
                } else {
                    imageViews.get(i).setOnClickListener(null);
                }
                Logger.d("imgUrl: " + imgUrl);
                ImageUtil.loadImage(context, imageViews.get(i), imgUrl, R.color.light_light_gray, true);
            }
        } else {
            holder.onePic.setVisibility(View.GONE);
            holder.multiPicsLayout.setVisibility(View.VISIBLE);
            ArrayList<ImageView> imageViews = new ArrayList<>();
            imageViews.add(holder.multiPic0);
            imageViews.add(holder.multiPic1);
            imageViews.add(holder.multiPic2);
            imageViews.add(holder.multiPic3);
            imageViews.add(holder.multiPic4);
            imageViews.add(holder.multiPic5);
            imageViews.add(holder.multiPic6);
            imageViews.add(holder.multiPic7);
            imageViews.add(holder.multiPic8);

            // For length 5, rowCount = ceil(5 / 3.0) = 2 and rowLength = 6 cells in the used rows.
            int rowCount = (int) Math.ceil(length / (columnCount * 1.0)); //行数
            int rowLength = rowCount * columnCount; //行数为rowCount时的元素个数
            // Only nine cells exist, so with more than nine attachments only the first nine are
            // shown.
            for (int i = 0; i < imageViews.size(); i++) {

                // Unused cells in the last used row become INVISIBLE so the images keep their
                // columns, and cells in rows below become GONE. (rowLength - length) / columnCount
                // is 0 under integer division, since the gap is 0 to 2, so the test is row <=
                // rowCount: for length 5, cell 5 (row 2) is INVISIBLE and cells 6 to 8 (row 3) are
                // GONE.
                if ( i >= length) {//当ImageView的position+1大于元素个数的时候
                    if ((int)Math.ceil((i + 1) / (columnCount * 1.0)) <= (rowLength - length)/ columnCount + rowCount) {
                        imageViews.get(i).setVisibility(View.INVISIBLE);
                    } else {
                        imageViews.get(i).setVisibility(View.GONE);
                    }
                    continue;
                }
                imageViews.get(i).setVisibility(View.VISIBLE);

                String imgUrl = "";
                // Same remote-first choice as the four-image grid, but indexed directly by cell
                // position.
                if (attachments != null
                        && attachments.size() >= i + 1
                        && !TextUtils.isEmpty(attachments.get(i).getPhoto())) {
                    imgUrl = StringUtils.getImageUrl(attachments.get(i).getPhoto());
                    //如果图片发送失败
                    if (localAttachments != null
                            && localAttachments.size() >= i + 1
                            && !TextUtils.isEmpty(localAttachments.get(i).getLocalPath()) ) {
                        imageViews.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i));
                    } else {
                        //如果成功
                        imageViews.get(i).setOnClickListener(new OnPicClickListener(attachments, i));
                    }
                } else if(localAttachments != null
                        && localAttachments.size() >= i + 1
                        && !TextUtils.isEmpty(localAttachments.get(i).getLocalPath())
                        && new File(Uri.parse(localAttachments.get(i).getLocalPath()).getPath()).exists()) {
                    imgUrl = localAttachments.get(i).getLocalPath();
                    imageViews.get(i).setOnClickListener(new OnPicClickListener(localAttachments, i));
                } else {
                    imageViews.get(i).setOnClickListener(null);
                }
                Logger.d("imgUrl: " + imgUrl);
                ImageUtil.loadImage(context, imageViews.get(i), imgUrl, R.color.light_light_gray, true);
            }
        }


        // Formats the date built from the dateline at the start of getView.
        holder.dateTime.setText(TimeUtil.formatLocalizedDateTime(date));

        // Only the author sees delete; INVISIBLE keeps the button's space so the row layout does
        // not shift.
        if (footprint.getUser() != null && footprint.getUser().getId() == currentUserId) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewsClickListener != null) {
                        // Passes the position and footprint captured when the row was bound.
                        viewsClickListener.onDeleteClick(position, footprint);
                    }
                }
            });
        } else {
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }

        // Resend is wired on every row, whoever the author is; its visibility is not changed here.
        holder.resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewsClickListener != null) {
                    viewsClickListener.onResendClick(position, footprint);
                }
            }
        });


        return convertView;
    }

    /**
     * Opens the image pager on one attachment list at a start index, both fixed when the row is
     * bound.
     */
    private class OnPicClickListener implements View.OnClickListener {

        ArrayList<ImageAttachment> attachments;
        int index;

        public OnPicClickListener(ArrayList<ImageAttachment> attachments, int index) {
            this.attachments = attachments;
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, ShowImagesPagerActivity.class);
            // An ArrayList resolves to the Serializable overload of putExtra.
            intent.putExtra("attachments", attachments);
            intent.putExtra("current_index", index);
            context.startActivity(intent);
        }
    }

    /**
     * Implemented by the host to act on a row's delete or resend button; both callbacks get the
     * bound position and footprint.
     */
    public interface OnViewsClickListener {
        void onDeleteClick(int position, Footprint footprint);
        void onResendClick(int position, Footprint footprint);
    }

    /**
     * Views of one row, kept in its tag; multiPic0 to multiPic8 are the grid cells in row-major
     * order, three per row, which the index math in getView relies on.
     */
    static final class ViewHolder {
        ImageView avatar;
        TextView name;
        EmojiconTextView content;
        TextView fullText;
        LinearLayout onePicLayout;
        TableLayout multiPicsLayout;
        ImageView onePic;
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
        TextView resendButton;
    }
}
