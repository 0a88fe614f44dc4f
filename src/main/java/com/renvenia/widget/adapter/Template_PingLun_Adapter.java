/*
 * Binds a list of footprints (posts) into the rows of a PingLunListActivity's list. Each row shows
 * the poster, text, time, a grid of up to nine images, praise avatars and a comment thread that is
 * fetched by page over Volley. The activity owns a shared comment input and send button; sending
 * posts to the footprint at listPosition, with replyId as the reply target. On success the new
 * comment goes to the head of that footprint's list and refreshList sets pendingCommentAdd; the
 * layout listener registered in getView then calls addCommentView to append the comment to the
 * on-screen row. The constructor's context must be a PingLunListActivity, since it is cast and its
 * contentListView and swipeRefreshLayout are used.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.ui.activity.PingLunListActivity;
import com.renvenia.util.ImageUtil;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import com.renvenia.util.TextUtil;
import com.renvenia.util.TimeUtil;
import com.orhanobut.logger.Logger;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.TextViewParser;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.ApiCommentsFootprintAddRequest;
import net.pellato.android.duxue.entity.request.ApiCommentsFootprintRequest;
import net.pellato.android.duxue.entity.response.CommentsCreateFootprintCommentResponse;
import net.pellato.android.duxue.entity.response.CommentsShowFootprintCommentsResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;
import net.pellato.android.duxue.module.home.circle.adapter.ClassCircleListAdapter;
import net.pellato.android.duxue.module.mine.album.AlbumListActivity;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class Template_PingLun_Adapter extends BaseAdapter {
	/**
	 * Keys for View.setTag(int, Object), so that one row view can carry both its ViewHolder and
	 * its adapter position under separate ids.
	 */
	private static final int positionKey = R.id.position;
	private static final int viewHolderKey = R.id.view_holder;
	int commentWidth;
	Context context;
	List<Footprint> footprints;
	LayoutInflater inflater;
    private PingLunListActivity activity;
    private ListView listView;
	protected int screenWidth;
    protected int screenHeight;
    private int highlightColor;
    /**
     * Set by refreshList after a successful post and cleared by globalLayoutListener, so the
     * posted comment is appended once, on the first layout pass after the post.
     */
    private boolean pendingCommentAdd = false;

	protected boolean loaded = false;
	/**
	 * Display density, used throughout to turn dp values into pixels; for example, 5 * density is
	 * 15px at density 3.
	 */
	private float density;
	/**
	 * When true, getView binds only the user, text, time and images, and skips the praise and
	 * comment requests.
	 */
	private boolean detailMode;
	private TextView sendButton;
	private EditText commentInput;
	private PopupWindow popupWindow;
	public LinearLayout commentLayout;
	public ViewHolder commentHolder;
	public View commentView;
	/**
	 * Comment id sent with the add request as the reply target. A comment tap sets it only when a
	 * viewsClickListener is registered, and resetCommentInput sets it back to 0.
	 */
	protected int replyId=0;
	/**
	 * Holds the comment returned by the last successful post. addCommentView renders it, and
	 * resetCommentInput then clears it.
	 */
	private Footprint.Comment replyComment;

	/**
	 * Page number for the next comment request. bindComments clears the stored comments when it is
	 * 1, and each response that carries a comment list advances it by one.
	 */
	public int commentPage = 1;
	/**
	 * Index into footprints that decides both which footprint a send posts to and which visible
	 * row getListChildView returns.
	 */
	protected int listPosition;
	protected LinearLayout faceInputLayout;
    private View pendingView;
	/**
	 * Receives taps on comment text. Without it, tapping a comment neither notifies anyone nor
	 * sets replyId.
	 */
	private ClassCircleListAdapter.OnViewsClickListener viewsClickListener;

    /**
     * Views looked up once per inflated row: a large first-row image, a small first row of three,
     * and second and third rows of three. fillImageViews decides which of these are in use.
     */
    public class ViewHolder {
		ImageView headImage;
		TextView titleText;
		TextView timeText;
		TextView contentText;
		LinearLayout zanContainer;
		LinearLayout plContainer;
		LinearLayout praiseImageLayout;
		public LinearLayout firstRow;
		public ImageView firstRowImage1;
		public ImageView firstRowImage2;
		public ImageView firstRowImage3;
		public ImageView secondRowImage1;
		public ImageView secondRowImage2;
		public ImageView secondRowImage3;
		public ImageView thirdRowImage1;
		public ImageView thirdRowImage2;
		public ImageView thirdRowImage3;
		public LinearLayout secondRow;
		public LinearLayout thirdRow;
		public TextView createAtText;
		public TextView deleteText;
		public LinearLayout firstRowSmall;
		public ImageView smallImage1;
		public ImageView smallImage2;
		public ImageView smallImage3;
	}

	/**
	 * Runs after every layout pass of the list but acts only while pendingCommentAdd is set. It
	 * clears the flag first so that later passes do nothing. It reads the input text before
	 * emptying the input.
	 */
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			if (pendingCommentAdd) {
				pendingCommentAdd = false;

				addCommentView(commentInput.getText().toString());
				commentInput.setText("");
			}
		}
	};

	/**
	 * Caches density, screen size and the theme highlight color. The cast to PingLunListActivity
	 * throws ClassCastException for any other context, and contentListView is read here, so the
	 * activity must have set it before the adapter is built.
	 */
	public Template_PingLun_Adapter(Context context,
			List<Footprint> footprints, int commentWidth, boolean detailMode) {
		this.commentWidth = commentWidth;
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		this.footprints = footprints;
        this.screenWidth = Common.getInstance().getScreenWidth();
        this.screenHeight = Common.getInstance().getScreenHeight();
        this.highlightColor = ThemeUtils.resolveThemeAttribute(context, R.attr.highlightedTextColor).data;
		inflater = LayoutInflater.from(context);
        activity = (PingLunListActivity)context;
        listView = activity.contentListView;
        this.detailMode = detailMode;
	}

	public int getCount() {
		return footprints.size();
	}

	public Object getItem(int position) {
		return footprints.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Footprint footprint = footprints.get(position);

		ViewHolder holder;
		// The keyed position tag is written only when a row is inflated here. addCommentView later
		// reads that tag to find the footprint behind an on-screen row.
		if (convertView == null || convertView.getTag() == null) {
			convertView = createItemView(convertView, null);
			holder = (ViewHolder) convertView.getTag(viewHolderKey);
			convertView.setTag(positionKey, position);
		} else {
			holder = (ViewHolder) convertView.getTag(viewHolderKey);
		}

		if (!"".equals(footprint.getDateline())) {
			// Appending three zeros as text turns a seconds value into milliseconds before
			// formatting; for example, "12" becomes "12000".
			holder.createAtText.setText(TimeUtil.formatDateFromMillis(footprint.getDateline()+"000"));
		}

		// The shared input and send button are looked up once from the activity. The send listener
		// posts to the footprint at listPosition.
		if (commentInput == null) {
            commentInput = (EditText)this.activity.findViewById(R.id.et_comment);
            commentInput.setFocusable(true);
            commentInput.requestFocus();
		}
		if (sendButton == null) {
            sendButton = (TextView)this.activity.findViewById(R.id.tv_comment_send);
			// The listener is built once, from the first footprint and row bound. Its onClick
			// sends to footprints.get(listPosition), so the target follows listPosition rather
			// than these arguments.
			sendButton.setOnClickListener(createSendListener(footprint,convertView));
		}

		// This runs on every getView, so any earlier registration is removed first. The
		// pendingCommentAdd flag makes only the first call after a post act.
		listView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
		listView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

		// avatar click opens the poster's album
		holder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("1");
				if (footprint.getUser() == null) {
					return;
				}
				// For the user's own post the album opens with no contact extra; for anyone else,
				// the poster is carried over as a Contact.
				Intent albumIntent= new Intent(context,AlbumListActivity.class);

				if (Common.getInstance().getCurrentUserId() == footprint.getUser().getId()) {
					// own album needs no contact
				} else {
					// convert the poster to a contact via JSON
					String userJson=new JsonUtil<>().toJson(footprint.getUser());
					// Serializing the user to JSON and parsing it back as a Contact copies each
					// field whose name the two types share.
					albumIntent.putExtra("contact",(Contact)new JsonUtil().parseObject(userJson, Contact.class.getName()));
				}

				context.startActivity(albumIntent);
				Logger.d("2");
			}
		});

		LinearLayout zancontainer = (LinearLayout) convertView.findViewById(R.id.totalpinglunLinearLayout);
		LinearLayout pllinearLayout = (LinearLayout) convertView.findViewById(R.id.totalpinglunLinearLayout2);

		// Only a TextView as the first child of the praise container is hidden; any other child is
		// left as it is.
		View commentView = zancontainer.getChildAt(0);
		if (commentView instanceof TextView) {
			commentView.setVisibility(View.GONE);
		}
		// Removes comment views left over from the row's previous binding before bindComments
		// refills it, which happens asynchronously.
		pllinearLayout.removeAllViews();


		bindUser(footprint, holder);
		if (!detailMode) {
			// Resetting to page 1 makes bindComments clear the footprint's stored comments and
			// request the first page again, so every binding of a row starts a new request.
			commentPage = 1;
			bindPraises(footprint, holder);
			bindComments(convertView, footprint, pllinearLayout, holder);
		}

		List<ImageAttachment> attachments;
		// A null attachment list is treated as empty, and fillImageViews then hides every image
		// row.
		if (footprint.getAttachments() == null) {
			attachments = new ArrayList<ImageAttachment>();
		} else {
			attachments = footprint.getAttachments();
		}
		// Space left for images: the screen width minus 75dp. At 1080px and density 3 this is 1080
		// - 225 = 855px.
		int width = (int) ((screenWidth-60*density-5*density - 10 * density));

		List<ImageView> imageViews = new ArrayList<ImageView>();
		// Fills imageViews in display order, so attachment i is shown in imageViews.get(i).
		fillImageViews(holder, attachments, imageViews);
		// hide every image view before showing the ones in use
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView imageView = imageViews.get(i);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setVisibility(View.GONE);
		}

		// Bounded by both lists. With more than nine attachments, the rows holding these views
		// stay gone, so nothing is shown.
		for (int i = 0; i < attachments.size() && i < imageViews.size(); i++) {
			ImageAttachment imageAttachment = attachments.get(i);
			ImageView imageView = imageViews.get(i);
			imageView.setVisibility(View.VISIBLE);


			LinearLayout.LayoutParams imageViewLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
			int imageWidth;
			// A single image takes two thirds of the width and any other image takes one third,
			// each less 3dp. With width 855 at density 3, this gives 570 - 9 = 561px or 285 - 9 =
			// 276px square.
			if (i == 0 && attachments.size() == 1) {
				imageWidth = (int) (width * 2 / 3.0f - 3 * density);
			} else {
				imageWidth = (int) (width * 1 / 3.0f - 3 * density);
			}
			imageViewLayoutParams.height = imageWidth;
			imageViewLayoutParams.width = imageWidth;
			imageView.setLayoutParams(imageViewLayoutParams);

			String imageUrl = (imageAttachment.getPhoto() !=null) ?  StringUtils.getImageUrl(imageAttachment.getPhoto()) : "";
			// Stores the image's index so that createImageClickListener can open the pager at the
			// tapped image.
			imageView.setTag(R.id.comment_image, i);
			imageView.setOnClickListener(createImageClickListener(footprint));
			ImageUtil.loadImage(context, imageView, imageUrl, 0);
		}

		convertView.setPadding(0, (int) (5 * density), 0,(int) (5 * density));

		return convertView;
	}

	/**
	 * Opens ShowImagesPagerActivity with all of the footprint's attachments. The start index is
	 * parsed from the tag that getView stored under R.id.comment_image on the tapped view.
	 */
	public View.OnClickListener createImageClickListener(final Footprint footprint) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowImagesPagerActivity.class);
				intent.putExtra("attachments", footprint.getAttachments());
				intent.putExtra("current_index", Integer.parseInt(v.getTag(R.id.comment_image).toString()));
				context.startActivity(intent);
			}
		};
	}


	/**
	 * Both arguments are replaced. A new row is inflated every time, and its holder is stored only
	 * under viewHolderKey.
	 */
	private View createItemView(View convertView, ViewHolder holder) {
		convertView = inflater.inflate(R.layout.item_channel_template_pinglun, null);

		holder = new ViewHolder();
		holder.headImage = (ImageView) convertView.findViewById(R.id.head);
		holder.titleText = (TextView) convertView.findViewById(R.id.title);
		holder.timeText = (TextView) convertView.findViewById(R.id.time);
		holder.contentText = (TextView) convertView.findViewById(R.id.content);
		holder.createAtText = (TextView) convertView.findViewById(R.id.createat);
		holder.deleteText = (TextView) convertView.findViewById(R.id.delete);
		holder.praiseImageLayout = (LinearLayout) convertView.findViewById(R.id.ll_praise_image);
		holder.zanContainer = (LinearLayout) convertView.findViewById(R.id.zancontainer);
		holder.plContainer = (LinearLayout) convertView.findViewById(R.id.plcontainer);

		holder.firstRow = (LinearLayout) convertView.findViewById(R.id.firstrow);
		// The large and small first rows reuse the ids image1 to image3, so each set is looked up
		// inside its own row rather than from the whole item.
		holder.firstRowImage1 = (ImageView) holder.firstRow.findViewById(R.id.image1);
		holder.firstRowImage2 = (ImageView) holder.firstRow.findViewById(R.id.image2);
		holder.firstRowImage3 = (ImageView) holder.firstRow.findViewById(R.id.image3);

		holder.firstRowSmall = (LinearLayout) convertView.findViewById(R.id.firstrowSmall);
		holder.smallImage1 = (ImageView) holder.firstRowSmall.findViewById(R.id.image1);
		holder.smallImage2 = (ImageView) holder.firstRowSmall.findViewById(R.id.image2);
		holder.smallImage3 = (ImageView) holder.firstRowSmall.findViewById(R.id.image3);

		holder.secondRow = (LinearLayout) convertView.findViewById(R.id.secondrow);
		holder.secondRowImage1 = (ImageView) holder.secondRow.findViewById(R.id.image4);
		holder.secondRowImage2 = (ImageView) holder.secondRow.findViewById(R.id.image5);
		holder.secondRowImage3 = (ImageView) holder.secondRow.findViewById(R.id.image6);
		holder.thirdRow = (LinearLayout) convertView.findViewById(R.id.thirdrow);
		holder.thirdRowImage1 = (ImageView) holder.thirdRow.findViewById(R.id.image7);
		holder.thirdRowImage2 = (ImageView) holder.thirdRow.findViewById(R.id.image8);
		holder.thirdRowImage3 = (ImageView) holder.thirdRow.findViewById(R.id.image9);


		convertView.setTag(viewHolderKey, holder);

		return convertView;
	}

	/**
	 * Shows rows by attachment count: 1 shows the large first row, 2 to 3 the small row, 4 to 6
	 * adds the second row, and 7 to 9 adds the third. A count of 0 or more than 9 hides all rows.
	 * For one image the list is firstRowImage1 followed by the six second- and third-row views;
	 * otherwise it is the three small views followed by those six. For example, with five
	 * attachments, indices 0 to 2 fall in the small row and 3 to 4 in the second row.
	 */
	public void fillImageViews(ViewHolder holder, List<ImageAttachment> attachments, List<ImageView> imageViews) {
		boolean singleImage = true;
		// a single image uses the large first row
		if (attachments.size() == 1) {
			singleImage = true;
			imageViews.add(holder.firstRowImage1);
			holder.firstRow.setVisibility(View.VISIBLE);
			holder.firstRowSmall.setVisibility(View.GONE);
			holder.secondRow.setVisibility(View.GONE);
			holder.thirdRow.setVisibility(View.GONE);
		} else if (attachments.size() > 1 && attachments.size() <= 3) {
			holder.firstRow.setVisibility(View.GONE);
			holder.firstRowSmall.setVisibility(View.VISIBLE);
			holder.secondRow.setVisibility(View.GONE);
			holder.thirdRow.setVisibility(View.GONE);
			singleImage = false;
		} else if (attachments.size() > 3 && attachments.size() <= 6) {
			holder.firstRow.setVisibility(View.GONE);
			holder.firstRowSmall.setVisibility(View.VISIBLE);
			holder.secondRow.setVisibility(View.VISIBLE);
			holder.thirdRow.setVisibility(View.GONE);
			singleImage = false;
		} else if (attachments.size() > 6 && attachments.size() <= 9) {
			holder.firstRow.setVisibility(View.GONE);
			holder.firstRowSmall.setVisibility(View.VISIBLE);
			holder.secondRow.setVisibility(View.VISIBLE);
			holder.thirdRow.setVisibility(View.VISIBLE);
			singleImage = false;
		} else {	// no images or more than nine
			holder.firstRow.setVisibility(View.GONE);
			holder.firstRowSmall.setVisibility(View.GONE);
			holder.secondRow.setVisibility(View.GONE);
			holder.thirdRow.setVisibility(View.GONE);
			singleImage = false;
		}
		if (!singleImage) {
			imageViews.add(holder.smallImage1);
			imageViews.add(holder.smallImage2);
			imageViews.add(holder.smallImage3);
		}
		// The second- and third-row views are always appended after whichever first-row views were
		// added.
		imageViews.add(holder.secondRowImage1);
		imageViews.add(holder.secondRowImage2);
		imageViews.add(holder.secondRowImage3);
		imageViews.add(holder.thirdRowImage1);
		imageViews.add(holder.thirdRowImage2);
		imageViews.add(holder.thirdRowImage3);
	}

	/**
	 * If there is no user or no small avatar, headUrl stays empty and R.drawable.df_avatar is
	 * passed as the placeholder. The title is blanked when the user is null.
	 */
	public void bindUser(Footprint footprint, ViewHolder holder) {
		String headUrl = "";
		if (footprint.getUser() != null) {
			if (footprint.getUser().getAvatar() != null && footprint.getUser().getAvatar().getSmall()!=null) {
				headUrl = footprint.getUser().getAvatar().getSmall();
			}
			holder.titleText.setText(footprint.getUser().getScreenName());
		} else {
			holder.titleText.setText("");
		}

		ImageUtil.loadImage(context, holder.headImage, headUrl, R.drawable.df_avatar);
		holder.contentText.setText(footprint.getDetail());

	}

	/**
	 * Lays praise avatars into horizontal rows inside praiseImageLayout, starting a new row every
	 * `columns` avatars. A null praise list hides zanContainer and adds nothing.
	 */
	public void bindPraises(final Footprint footprint, final ViewHolder holder) {
		List<Footprint.Praise> praises = footprint.getPraises();
		LinearLayout ll = null;

		if (praises == null) {
			praises = new ArrayList<Footprint.Praise>();
			holder.zanContainer.setVisibility(View.GONE);
		} else {
			holder.zanContainer.setVisibility(View.VISIBLE);
		}

		// Counts how many 35dp slots fit in 80% of the screen. At 1080px and density 3 this is 864
		// / 105, truncated to 8, so new rows start at avatars 0, 8, 16 and so on.
		int columns = (int) ((screenWidth*0.8) / (35 * density));
		for (int i = 0; i < praises.size(); i++) {
			if (i % columns == 0) {
				ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				holder.praiseImageLayout.addView(ll);
			}
			final Footprint.Praise praise = praises.get(i);
			ImageView iv = new ImageView(context);
			// Each avatar is 32 by 30dp with 5dp of left padding, which together with the 35dp
			// slot width sets the columns estimate.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (32 * density), (int) (30 * density));
			iv.setLayoutParams(layoutParams);
			iv.setPadding((int) (5 * density), 0, 0, 0);
			ImageUtil.loadImage(context, iv, praise.getUser().getAvatar().getSmall(), R.color.light_light_gray);

			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChatPersonDetailInfoActivity.class);
					UsersShowResponse user = praise.getUser();
					// Tapping one's own avatar does nothing. For other users, a Contact is built
					// field by field, taking its class id from the footprint, and
					// ChatPersonDetailInfoActivity is opened.
					if (user.getId() == Common.getInstance().getCurrentUserId()) {
						// tapping one's own avatar does nothing
					} else {
						Contact contact=new Contact();
						contact.setId(user.getId());
						contact.setScreenName(user.getScreenName());
						contact.setType(user.getType());
						Contact.Avatar ava=new Contact().new Avatar();
						ava.setSmall(user.getAvatar().getSmall());
						ava.setLarge(user.getAvatar().getLarge());
						contact.setAvatar(ava);
						contact.setBackground(user.getBackground());
						contact.setTelephone(user.getTelephone());
						contact.setLocationId(user.getLocationId());
						contact.setLocation(user.getLocation());
                        contact.setClassId(footprint.getClassId());
						contact.setBackground(user.getBackground());
						contact.setUuid(user.getUuid());
						intent.putExtra("contact", contact);
						context.startActivity(intent);
					}
				}
			});
			// ll is always assigned before use, because i = 0 satisfies 0 % columns == 0.
			ll.addView(iv);
		}
	}

	/**
	 * Records this row, its comment layout and its holder in the public comment fields, so they
	 * refer to the most recently bound row. It ensures the comment list is non-null and empty on
	 * page 1, then requests comments.
	 */
	public void bindComments(View convertView,Footprint footprint, LinearLayout pllinearLayout,ViewHolder holder) {
		commentView  = convertView;
		commentLayout = pllinearLayout;
		commentHolder = holder;
		if (footprint.getComments() == null) {
			footprint.setComments(new ArrayList<Footprint.Comment>());
		} else if (commentPage == 1) {
			footprint.getComments().clear();
		}
		loadComments(convertView,footprint, pllinearLayout, holder);
	}

	/**
	 * Requests page commentPage with ten comments per page, bypassing the cache. The activity's
	 * refresh indicator is shown from onStart to onFinish.
	 */
	private void loadComments(final View convertView,final Footprint footprint, final LinearLayout pllinearLayout,final ViewHolder holder) {
		ApiCommentsFootprintRequest request = new ApiCommentsFootprintRequest(footprint.getId() ,commentPage, 10,new ResponseListener() {
			@Override
			public void onStart() {
				activity.swipeRefreshLayout.setRefreshing(true);
			}

			public void ignoreResponse(CommentsShowFootprintCommentsResponse response) {

			}

			public void handleComments(CommentsShowFootprintCommentsResponse response) {
				if (response != null && response.getComments() != null) {
					// The page advances only when the response actually carries a list, so a
					// failed or empty response requests the same page again next time.
					commentPage ++;
						footprint.getComments().addAll(response.getComments());
				}
				if (footprint.getComments().size() == 0) {
					holder.plContainer.setVisibility(View.GONE);
				} else {
					holder.plContainer.setVisibility(View.VISIBLE);
				}

				if (footprint.getComments() != null && footprint.getComments().size() > 0) {
					// Rebuilds every comment view from the accumulated list, so earlier pages are
					// drawn again together with the new one.
					pllinearLayout.removeAllViews();
					for (int i = 0; i < footprint.getComments().size(); i++) {
						final Footprint.Comment comment = footprint.getComments().get(i);
						// Comments without a user or a screen name are skipped.
						if (comment.getUser() !=null && !TextUtils.isEmpty(comment.getUser().getScreenName())) {

							// Each comment becomes one EmojiconTextView made of clickable
							// segments: the author's name, then optionally a fixed literal and the
							// reply-to name, then ": " and the detail.
							TextViewParser parser = new TextViewParser();
							EmojiconTextView tv = new EmojiconTextView(context);
							tv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));

                            parser.appendClickableText(comment.getUser().getScreenName(),
                                    BaseInfoUtil.getTextSizePx((float) 16.0),
                                    ThemeUtils.resolveThemeAttribute(context, R.attr.highlightedTextColor).data,
                                    new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent intent = new Intent(context,ChatPersonDetailInfoActivity.class);
											Contact contact= new Contact();
											contact.setId(comment.getUser().getId());
											contact.setScreenName(comment.getUser().getScreenName());
											Contact.Avatar ava = new Contact().new Avatar();
											ava.setSmall(comment.getUser().getAvatar().getSmall());
											contact.setAvatar(ava);
                                            contact.setClassId(footprint.getClassId());
											contact.setUuid(comment.getUser().getUuid());

                                            LogUtil.error("classid", "" + contact.getClassId());

											intent.putExtra("contact", contact);

											context.startActivity(intent);
										}}
                            );
                            // The reply segments are added only when the reply user has a
                            // non-empty screen name.
                            if (comment.getReplyUser()!=null && !TextUtils.isEmpty(comment.getReplyUser().getScreenName())) {
								parser.appendText("\u56de\u590d",
										BaseInfoUtil.getTextSizePx((float) 16.0),
										context.getResources().getColor(R.color.dark_gray_text)
								);
								parser.appendClickableText(comment.getReplyUser().getScreenName(),
											BaseInfoUtil.getTextSizePx((float) 16.0),
											ThemeUtils.resolveThemeAttribute(context, R.attr.highlightedTextColor).data,
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(context,ChatPersonDetailInfoActivity.class);
													Contact contact= new Contact();
													contact.setId(comment.getReplyUser().getId());
													contact.setScreenName(comment.getReplyUser().getScreenName());
													Contact.Avatar ava = new Contact().new Avatar();
													ava.setSmall(comment.getReplyUser().getAvatar().getSmall());
													contact.setAvatar(ava);
                                                    contact.setClassId(footprint.getClassId());
													contact.setUuid(comment.getReplyUser().getUuid());

													intent.putExtra("contact", contact);

													context.startActivity(intent);
												}}
											);
							}
							// Copies the loop index into a final local so that the click listener
							// below can capture it.
							final int clickIndex = i;


								parser.appendClickableText(": "+comment.getDetail(),
										BaseInfoUtil.getTextSizePx((float) 16.0),
										context.getResources().getColor(R.color.dark_gray_text),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (viewsClickListener != null) {
													viewsClickListener.onCommentClick(clickIndex, footprint, comment);
													// replyId is set only after the listener has been
													// notified, so the next send replies to this
													// comment.
													replyId=comment.getId();
												}
											}
										}
								);



							parser.parse(tv);
							pllinearLayout.addView(tv);
						}
					}
				}
			}

			@Override
			public void onResponse(Object responseObject) {
				handleComments((CommentsShowFootprintCommentsResponse)responseObject);
			}

			@Override
			public void onErrorResponse(VolleyError error) {

			}

            @Override
            public void onCacheResponse(Object data) {
				// Cached data goes to ignoreResponse, which does nothing; caching is also switched
				// off for this request.
				ignoreResponse((CommentsShowFootprintCommentsResponse)data);
            }

			@Override
			public void onFinish() {
				activity.swipeRefreshLayout.setRefreshing(false);
			}
		});
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}

	/**
	 * Returns an empty span if the comment, its detail, its user or the user's name is null. For
	 * "Ann" with no reply user, the text is name, a one-character separator, then the detail, and
	 * the highlight covers 0 to 4, the name plus the separator.
	 */
	public Spanned buildCommentText(Footprint.Comment comment) {
		SpannableString spannableString;
		if (comment == null || comment.getDetail() == null
                || comment.getUser() == null || comment.getUser().getScreenName() == null) {
			spannableString = new SpannableString("");
            return spannableString;
        }

        if (comment.getReplyUser() == null || comment.getReplyUser().getScreenName() == null) {
            String screenName = comment.getUser().getScreenName();
            String textStr = screenName + "\uff1a" + comment.getDetail();
            spannableString = new SpannableString(textStr);
            spannableString.setSpan(new ForegroundColorSpan(highlightColor), 0, screenName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            String screenName = comment.getUser().getScreenName();
            // With a reply user the text is name, a two-character literal, reply name, separator,
            // detail. For "Ann", "Bo" and detail "hi", the length is 10, and the second span
            // covers 5 to 8, which is the reply name and the separator.
            String textStr = screenName + "\u56de\u590d" + comment.getReplyUser().getScreenName() + "\uff1a" + comment.getDetail();
            spannableString = new SpannableString(textStr);
            spannableString.setSpan(new ForegroundColorSpan(highlightColor), 0, screenName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(highlightColor), screenName.length()+2, textStr.length() - comment.getDetail().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
	}

	/**
	 * Wraps the name in an HTML font tag whose color comes from the usernamecolor string resource;
	 * the result is markup text, not a span.
	 */
	public String formatUserName(String screenName) {
		return "<font color=\"" + context.getResources().getString(R.string.usernamecolor) + "\">"
				+ screenName + "</font>";
	}

	/**
	 * Toggles the given layout between visible and invisible with fade animations. When showing
	 * it, the listener also hides the activity's ll_face_input, which is looked up on first use
	 * and then cached.
	 */
	public View.OnClickListener createFaceToggleListener(final LinearLayout layout) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layout.getVisibility() == View.VISIBLE) {
					layout.setVisibility(View.INVISIBLE);
					layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
				} else {
					layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
					layout.setVisibility(View.VISIBLE);
					if (faceInputLayout == null) {
						faceInputLayout = (LinearLayout)activity.findViewById(R.id.ll_face_input);
					}
					faceInputLayout.setVisibility(View.GONE);
				}
			}
		};
	}

	/**
	 * Looks up the on-screen row for listPosition; if that row is not visible, the method only
	 * resets the input. The text shown is built from replyComment rather than the commentStr
	 * argument.
	 */
	public void addCommentView(String commentStr) {
        final View listItem = getListChildView();
		if (listItem == null) {
			resetCommentInput();
			return;
		}

		LinearLayout pllinearLayout = (LinearLayout) listItem.findViewById(R.id.totalpinglunLinearLayout2);

		EmojiconTextView textView = new EmojiconTextView(context);
		textView.setTextSize(15);
		textView.setTextColor(textView.getResources().getColor(R.color.black));
		// replyComment is captured before resetCommentInput clears it further down.
		final Footprint.Comment comment = replyComment;
        textView.setText(buildCommentText(comment));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(Color.parseColor("#999999"));
                // Greys the tapped text and opens the menu for the footprint whose index is read
                // from the row's position tag.
                showCommentMenu(v, comment, listItem, footprints.get(Integer.parseInt(listItem.getTag(positionKey).toString())));
            }
        });

		pllinearLayout.addView(textView);
		pllinearLayout.requestLayout();
		pllinearLayout.invalidate();

		resetCommentInput();

		LinearLayout plcontainer = (LinearLayout) listItem.findViewById(R.id.plcontainer);
		plcontainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Converts an adapter position to a child index. With one header, first visible position 3 and
	 * listPosition 5, this gives child 1 + 2 = 3. ViewGroup.getChildAt returns null for an index
	 * outside the visible children.
	 */
	public View getListChildView() {
		final int firstVisiblePosition = listView.getFirstVisiblePosition();
		final int wantedChild = this.listView.getHeaderViewsCount() + (listPosition - firstVisiblePosition);
		return this.listView.getChildAt(wantedChild);
	}

	/**
	 * Requests a new layout and sets the flag, so the next global layout callback runs
	 * addCommentView.
	 */
	public void refreshList() {
		listView.requestLayout();
		listView.invalidate();
		pendingCommentAdd = true;
	}

	/**
	 * Requires getView to have run, because sendButton and commentInput are looked up there.
	 */
	public void resetCommentInput() {
		// clear the id of the comment being replied to
		replyId = 0;
		replyComment = null;
		sendButton.setEnabled(true);
		ViewUtils.hideKeyboard(commentInput);
	}

	/**
	 * Ignores empty input and sends the text to footprints.get(listPosition).
	 */
	public View.OnClickListener createSendListener(final Footprint footprint, final View convertView) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String commentStr = commentInput.getText().toString();

				if ("".equals(commentStr)) {
					return;
				}

				sendComment(footprints.get(listPosition), commentStr);
			}
		};
	}

	public void sendComment(Footprint footprint, String commentStr) {
		postComment(commentStr ,footprint);
	}


	/**
	 * Sends the footprint id, replyId and text. The send button is disabled from onStart until
	 * onFinish. Failures show a centered toast; success stores the comment and triggers
	 * refreshList.
	 */
	private void postComment(String commentStr, final Footprint footprint) {
		ApiCommentsFootprintAddRequest request = new ApiCommentsFootprintAddRequest(footprint.getId(), replyId ,commentStr, new ResponseListener(){
			@Override
			public void onStart() {
				sendButton.setEnabled(false);
			}

			public void ignoreResponse(CommentsCreateFootprintCommentResponse response) {

			}

			public void handleComment(CommentsCreateFootprintCommentResponse response) {
				if (response != null && response.getComment() != null) {
					if (footprint.getComments() == null) {
						footprint.setComments(new ArrayList<Footprint.Comment>());
					}
					// Inserting at index 0 puts the newest comment at the head of the footprint's
					// list.
					footprint.getComments().add(0, response.getComment());
					replyComment = response.getComment();
					commentInput.setHint("");
					refreshList();
				}
			}

			@Override
			public void onResponse(Object responseObject) {
				handleComment((CommentsCreateFootprintCommentResponse)responseObject);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				GravityToast.show(MyApplication.getInstance(), "\u53d1\u8868\u8bc4\u8bba\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5\u6216\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT, Gravity.CENTER);
			}

            @Override
            public void onCacheResponse(Object data) {
				ignoreResponse((CommentsCreateFootprintCommentResponse) data);
            }

			@Override
			public void onFinish() {
				sendButton.setEnabled(true);
			}
		});
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}

    /**
     * Builds a two-entry menu in a popup below the tapped view. Only the first entry has an
     * action: if v is a TextView, it copies the text and then dismisses the popup.
     */
    private void showCommentMenu(final View v, final Footprint.Comment comment, final View listItem, final Footprint footprint) {
		View view = View.inflate(context, R.layout.wechat_popuwindow, null);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));
		List<Map<String, String>> data = new ArrayList<Map<String,String>>();
		// Produces the two entries in order, with ids "0" and "1", each holding a fixed label
		// literal under class_name.
		for(int i=0;i<2;i++)
		{
			if(i==0)
			{
				Map<String, String> itemData = new HashMap<String, String>();
				itemData.put("id", ""+i);
				itemData.put("class_name","\u590d\u5236");
				data.add(itemData);
			}
			if(i==1)
			{
				Map<String, String> itemData = new HashMap<String, String>();
				itemData.put("id", ""+i);
				itemData.put("class_name","\u5220\u9664");
				data.add(itemData);
			}
		}
		String[] from = {"class_name"};
		int[] to = {R.id.class_name};
		ListView listView = (ListView) view.findViewById(R.id.list);
		SimpleAdapter adapter = new SimpleAdapter(context, data, R.layout.wechat_popuwindow_listview_item, from, to);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    //copy text
					if (v instanceof TextView) {
						 TextUtil.copy(((TextView)v).getText().toString(), context);
                         Toast.makeText(context, "\u6210\u529f\u590d\u5236\u5230\u526a\u8d34\u677f", Toast.LENGTH_LONG).show();
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
			}
		});
		// The popup is created once and reused. It is 150dp wide and 50dp high per entry, which is
		// 100dp for the two entries.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(context);
			popupWindow.setWidth((int) (150*density));
			popupWindow.setHeight((int) (50*density* data.size()));
			// a background drawable lets touches outside dismiss the popup
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}

        // Replaced on every show, so dismissing clears the grey background set on the view that
        // was tapped this time.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                v.setBackground(null);
            }
        });
		popupWindow.setContentView(view);
		popupWindow.showAsDropDown(v ,0,0);
		popupWindow.update();
	}
    /**
     * The listener set here is notified on comment taps and is the only path that sets replyId.
     */
    public void setOnViewsClickListener(ClassCircleListAdapter.OnViewsClickListener l) {
        this.viewsClickListener = l;
    }

}
