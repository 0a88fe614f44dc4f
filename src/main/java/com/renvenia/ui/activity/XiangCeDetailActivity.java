/*
 * Shows one photo footprint passed in through the "footprint" intent extra: its text, time, a
 * swipeable pager of its image attachments, and praise, comment, share, save and delete actions.
 * onCreate reads the footprint, then initViews binds the top bar and buttons and initViewPager
 * fills the pager. The page change listener keeps currentPosition in step with the visible page,
 * which savePhoto reads when the save item is picked. Praise and delete go through Volley
 * requests. Their replies update the footprint in memory and put "is_praised" or "is_deleted" into
 * the result intent.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.renvenia.widget.HackyViewPager;
import com.renvenia.widget.photoview.PhotoView;
import com.renvenia.widget.photoview.PhotoViewAttacher;

import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.glide.DownloadPhotoTarget;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.ApiFootprintsFootprintDeleteRequest;
import net.pellato.android.duxue.entity.request.ApiPraisesFootprintAddRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.PraisesCreateFootprintPraiseResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;
import net.pellato.android.duxue.module.home.circle.ClassCircleDetailActivity;

/**
 * 相册详情
 */

public class XiangCeDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Index of the page last selected in the pager. It starts at 0 because no selection event
	 * fires for the first page.
	 */
	private int currentPosition = 0;
	/**
	 * Same object as this. The dialog builder and system service lookups use it.
	 */
	private Activity activity;
	private TextView praiseText;

	private HackyViewPager viewPager;
	/**
	 * Deserialized from the launching intent. Every action here reads or changes this one
	 * instance.
	 */
	private Footprint footprint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_xiangce_detail);
		this.activity = this;
		footprint = (Footprint) getIntent().getSerializableExtra("footprint");

		// A footprint with id 0 gets no text, no listeners and no pager, so the screen keeps its
		// bare layout.
		if (footprint.getId() != 0) {
			((TextView) findViewById(R.id.content)).setText(footprint.getDetail());

			initViews();
			initViewPager();
		}

	}

	/**
	 * Fills the top bar title with the formatted time, attaches this activity as click listener
	 * for the back, more, praise, comment and share views, and marks the praise label if already
	 * praised.
	 */
	public void initViews() {
		String strTime = "";
		if (!"".equals(footprint.getDateline())) {
			// The dateline is in seconds and the formatter takes milliseconds. The long literal
			// makes the product a long, so 90 becomes 90000 with no int overflow.
			strTime = TimeUtil.formatDateTimeMinutes(footprint.getDateline() * 1000L);
		}

		((TextView) findViewById(R.id.tv_top_bar_title)).setText(strTime);
		((ImageView) findViewById(R.id.iv_top_bar_back))
				.setOnClickListener(this);

		((ImageView) findViewById(R.id.iv_top_bar_more))
				.setOnClickListener(this);

		findViewById(R.id.rl_btn_praise).setOnClickListener(
				this);
		findViewById(R.id.rl_btn_comment).setOnClickListener(
				this);
		findViewById(R.id.rl_btn_share).setOnClickListener(
				this);

		praiseText = (TextView) findViewById(R.id.tv_praise);

		// Only the praised case is set here. Otherwise the label keeps the text from the layout.
		if (footprint.isPraise()) {
			praiseText.setText("已赞");
		}
	}

	/**
	 * The adapter and listener are attached only when there is at least one attachment.
	 * PhotoPagerAdapter.getCount relies on this, since it reads the list size directly.
	 */
	public void initViewPager() {
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		if (footprint.getAttachments() != null
				&& footprint.getAttachments().size() != 0) {
			viewPager.setAdapter(new PhotoPagerAdapter());
			// Keeps up to two pages on each side of the current one alive, so nearby photos are
			// not reloaded on every swipe.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					currentPosition = position;
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

			});
		}
	}

	/**
	 * 构建当前用户
	 *
	 * @return
	 */
	public UsersShowResponse buildCurrentUser() {
		// Copies the signed-in Contact into a UsersShowResponse, so the local Praise added after a
		// successful praise names the current user.
		Contact user = Common.getInstance().getCurrentUser();

		UsersShowResponse usersShow = new UsersShowResponse();
		// Avatar is an inner class, so it needs an enclosing UsersShowResponse instance. A
		// throwaway one is created for that.
		UsersShowResponse.Avatar avatar = new UsersShowResponse().new Avatar();

		avatar.setSmall(user.getAvatar().getSmall());
		avatar.setLarge(user.getAvatar().getLarge());

		usersShow.setAvatar(avatar);
		usersShow.setScreenName(user.getScreenName());

		usersShow.setType(user.getType());
		usersShow.setId(user.getId());
		// appId is copied only when positive; otherwise the response keeps its default value.
		if(user.getAppId()>0){
			usersShow.setAppId(user.getAppId());
		}

		usersShow.setBackground(user.getBackground());
		usersShow.setCreatedAt(user.getCreateAt());
		usersShow.setEmail(user.getEmail());
		usersShow.setGender(user.getGender());
		usersShow.setLocation(user.getLocation());
		usersShow.setQq(user.getQq());
		usersShow.setSign(user.getSign());
		usersShow.setLocationId(user.getLocationId());
		usersShow.setTelephone(user.getTelephone());
		usersShow.setUuid(user.getUuid());

		return usersShow;
	}

	/**
	 * Sends an uncached praise request for this footprint. Each tap sends a new request, and the
	 * server reply decides whether the praise took effect.
	 */
	private void praise() {
		ApiPraisesFootprintAddRequest request = new ApiPraisesFootprintAddRequest(
				footprint.getId(),
				new ResponseListener<PraisesCreateFootprintPraiseResponse>() {

					@Override
					public void onFinish() {

					}

					@Override
					public void onErrorResponse(VolleyError error) {
						// A CustomError carries the server's own error body, whose message is
						// shown. Any other failure gets the generic network error text.
						if (error instanceof CustomError) {
							InterfaceResponse r = ((CustomError) error)
									.getResponse();
							Toast.makeText(MyApplication.getInstance(),
									r.getError().getError(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyApplication.getInstance(),
									R.string.internet_error, Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onCacheResponse(
							PraisesCreateFootprintPraiseResponse response) {

					}

					@Override
					public void onResponse(
							PraisesCreateFootprintPraiseResponse response) {
						if (response != null && response.getPraise() != null) {
							// A praise with a relate type counts as new. One without it is
							// reported as already praised, and a missing praise as a failure.
							if (response.getPraise().getRelateType() != null) {
								praiseText.setText(R.string.already_zan);
								Footprint.Praise praise = new Footprint().new Praise();
								praise.setUser(buildCurrentUser());
								// The praise list may be null on a footprint that had no praises.
								// It is created before appending so the add cannot throw.
								if (footprint.getPraises() == null) {
									footprint.setPraises(new ArrayList<Footprint.Praise>());
								}
								footprint.getPraises().add(praise);
								footprint.setPraise(true);

								// Writing the flag into this activity's own intent and returning
								// it as the result lets the caller learn of the praise after this
								// screen closes.
								getIntent().putExtra("is_praised", true);
								setResult(RESULT_OK, getIntent());
							} else {
								Toast.makeText(MyApplication.getInstance(),
										R.string.you_have_already_zan, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(MyApplication.getInstance(),
									R.string.zan_fail, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {

					}
				});

		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_top_bar_back:
				finish();
				break;
			case R.id.iv_top_bar_more:
				showMoreDialog();
				break;
			case R.id.rl_btn_share:
				// Sharing is offered only when the footprint allows it. The image falls back to an
				// empty string when there are no attachments.
				if(footprint.isShare()) {
					ShareUtil.showShareDialog(this, getString(R.string.app_name)+getString(R.string.is)+getString(R.string.ui_photo), footprint.getDetail(), getFirstPhotoUrl(),
							footprint.getShortUrl(), "");
				}else{
					Toast.makeText(MyApplication.getInstance(), R.string.this_no_share, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.rl_btn_praise:
				praise();
				break;
			case R.id.rl_btn_comment:
				// Comments are handled by the circle detail screen, which receives the same
				// footprint object.
				Intent detail = new Intent(XiangCeDetailActivity.this,
						ClassCircleDetailActivity.class);
				detail.putExtra("footprint", footprint);
				startActivity(detail);
				break;
			default:
				break;
		}
	}

	private String getFirstPhotoUrl(){
		return footprint.getAttachments()!=null&&footprint.getAttachments().size()!=0?footprint.getAttachments().get(0).getPhoto():"";
	}

	/**
	 * 保存图片
	 */
	public void savePhoto() {
		// Guards against a null list or a currentPosition past the end before indexing, so a save
		// with no photos does nothing.
		if (footprint.getAttachments() == null
				|| footprint.getAttachments().size() <= currentPosition) {
			return;
		}
		String url = StringUtils.getImageUrl(footprint.getAttachments().get(currentPosition).getPhoto());
		// downloadOnly fetches the file without binding it to a view. DownloadPhotoTarget receives
		// the downloaded result.
		Glide.with(this)
				.load(url)
				.downloadOnly(new DownloadPhotoTarget());
	}

	private void showMoreDialog() {
		// The keyboard is hidden through the decor view's window token before the dialog appears.
		final View decorView = getWindow().peekDecorView();
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(decorView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 隐藏输入键盘
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.hint);
		builder.setItems(new String[]{getString(R.string.save_in_phone), getString(R.string.delete_collection)+getString(R.string.class_circle),  getString(R.string.cancel)}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The indexes match the item array order: 0 saves, 1 asks to confirm deletion, and
				// 2 is cancel, which just lets the dialog close.
				switch (which) {
					case 0:
						savePhoto();
						break;
					case 1:
						showDeleteDialog();
						break;
					case 2:
						break;
				}
			}
		});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showDeleteDialog() {
		// Builds a confirm dialog from a shared layout and fills its title, divider, message and
		// both buttons.
		final Dialog dialog = new Dialog(XiangCeDetailActivity.this, R.style.dialog);
		View view = LayoutInflater.from(XiangCeDetailActivity.this).inflate(R.layout.dialog_confirm, null);
		dialog.setContentView(view);
		// The dialog is shown first, then its window attributes are copied, widened to full width
		// with 20 dp padding, and written back.
		dialog.show();

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window window = dialog.getWindow();
		int padding = BaseInfoUtil.dipToPx(MyApplication.getInstance(), 20.0F);
		window.getDecorView().setPadding(padding, padding, padding, padding);
		params.copyFrom(window.getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);

		TextView titleText = (TextView) view.findViewById(R.id.tv_title);
		titleText.setText(R.string.hint);

		View dividerView = view.findViewById(R.id.view_divider);
		dividerView.setVisibility(View.VISIBLE);

		TextView contentText = (TextView) view.findViewById(R.id.tv_content);
		contentText.setVisibility(View.VISIBLE);
		contentText.setText(R.string.make_sure_delete);

		TextView cancelText = (TextView) view.findViewById(R.id.tv_left);
		cancelText.setText(R.string.cancel);

		TextView deleteText = (TextView) view.findViewById(R.id.tv_right);
		deleteText.setText(R.string.ok);

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is started before the dialog closes. Its result arrives later through
				// the request listener.
				deleteFootprint();
				dialog.cancel();
			}
		});
	}

	/**
	 * Sends an uncached delete request. On success it returns "is_deleted" in the result intent
	 * and finishes, so the caller can drop the item.
	 */
	private void deleteFootprint() {
		ApiFootprintsFootprintDeleteRequest request = new ApiFootprintsFootprintDeleteRequest(
				footprint.getId(), new ResponseListener<ResultResponse>() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof CustomError) {
					InterfaceResponse r = ((CustomError) error)
							.getResponse();
					Toast.makeText(MyApplication.getInstance(),
							r.getError().getError(), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyApplication.getInstance(),
							R.string.internet_error, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCacheResponse(ResultResponse resultResponse) {

			}

			@Override
			public void onResponse(ResultResponse response) {
				// A null response shows nothing. A false status shows the failure toast and keeps
				// the screen open.
				if (response != null) {
					if (response.isStatus()) {
						Toast.makeText(MyApplication.getInstance(),
								R.string.delete_success, Toast.LENGTH_SHORT).show();
						getIntent().putExtra("is_deleted", true);
						setResult(RESULT_OK, getIntent());
						finish();
					} else {
						Toast.makeText(MyApplication.getInstance(),
								R.string.delete_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onStart() {

			}
		});

		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This finishes early only for a back key event whose repeat count is exactly 1. Every
		// event still goes on to the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 1) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates one zoomable PhotoView per attachment. It is only installed when the attachment list
	 * is non-empty.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container,
									  final int position) {
			return createPhotoView(container, position);
		}

		@Override
		public int getCount() {
			return footprint.getAttachments().size();
		}

		public View createPhotoView(final ViewGroup parent, final int position) {
			final PhotoView photoView = new PhotoView(parent.getContext());

			final ImageAttachment attachment = footprint.getAttachments().get(position);
			final String url = StringUtils.getImageUrl(attachment.getPhoto());
			// An empty thumbnail address is used when the attachment has no photo.
			String thumbUrl = "";
			if (attachment != null && attachment.getPhoto() != null) {
				thumbUrl = StringUtils.getImageUrl(attachment.getPhoto());
			}
			// The first load shows the placeholder drawable while loading. The second load, 200 ms
			// later, passes 0 instead, so no placeholder replaces the image already shown.
			ImageUtil.loadImage(XiangCeDetailActivity.this, photoView,
					thumbUrl, R.drawable.df_img, true);
			photoView.postDelayed(new Runnable() {
				@Override
				public void run() {
					ImageUtil.loadImage(XiangCeDetailActivity.this, photoView,
							url, 0, true);
				}
			}, 200L);//延迟加载原图，加快显示缩略图
			// A single tap on the photo closes the screen.
			photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

						@Override
						public void onViewTap(View view, float x, float y) {
							finish();
						}
					}
			);

			photoView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showMoreDialog();
					// Returning false leaves the long click unconsumed after the dialog opens.
					return false;
				}
			});
			parent.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself, so identity decides which page a view
			// belongs to.
			return view == object;
		}
	}
}
