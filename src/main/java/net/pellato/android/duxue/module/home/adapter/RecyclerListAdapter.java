/*
 * setCategories and setBadgeCounts replace what is bound without notifying, so the RecyclerView
 * must be refreshed after them. onBindViewHolder fills each cell and attaches a click that runs
 * openCategory and a long click that hands the holder to the OnStartDragListener. onItemMove, the
 * ItemTouchHelperAdapter callback, reorders the list at each step of a drag and writes it back
 * into the cached home response. Badges and navigation both branch on the category's type string,
 * through getBadgeKey and the switch in openCategory.
 */
package net.pellato.android.duxue.module.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.CookBookActivity;
import com.renvenia.ui.activity.SchoolIntroduceActivity;
import com.renvenia.ui.activity.ShowMyLeavesActivity;
import com.renvenia.ui.activity.TeachersShowClassFlipsActivity;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.NormalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.helper.ItemTouchHelperAdapter;
import net.pellato.android.duxue.common.helper.OnStartDragListener;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.module.classes.homework.ShowHomeworkActivity;
import net.pellato.android.duxue.module.classes.report.ParentScoresListActivity;
import net.pellato.android.duxue.module.classes.report.TeacherScoresListActivity;
import net.pellato.android.duxue.module.home.circle.ClassCircleActivity;
import net.pellato.android.duxue.module.home.classalbum.ClassAlbumActivity;
import net.pellato.android.duxue.module.home.exercise.ExerciseRankActivity;
import net.pellato.android.duxue.module.home.exercise.IntelligenceShoesActivity;
import net.pellato.android.duxue.module.home.leave.ChooseStudentActivity;
import net.pellato.android.duxue.module.home.leave.TodayLeavesActivity;
import net.pellato.android.duxue.module.home.pickup.PickUpOfStudentActivity;
import net.pellato.android.duxue.module.home.pickup.PickUpOfTeacherActivity;
import net.pellato.android.duxue.module.home.topic.TopicCircleActivity;
import net.pellato.android.duxue.module.mine.growthfile.GrowthFileActivity;
import net.pellato.android.duxue.module.mine.healthrecord.HealthRecordActivity;
import net.pellato.android.duxue.module.notification.MyNotificationsActivity;
import net.pellato.android.duxue.module.notification.SchoolNotificationsActivity;

/**
 * Home module grid: one cell per category of the home response, with its name, icon and unread
 * badge. A long press starts a drag; the new order is saved into the cached home response, whose
 * order HomeFragment keeps when it merges the next server reply.
 *
 * A cell opens the screen for its category's type. The code itself names three types: "12"
 * school news, "14" class messages and "24" the shoes. The other modules have no number in the
 * code, so they are keyed on the word the server sends in the same type field: "homework",
 * "leave", "cookbook", "flips", "score", "pickup", "topic", "exercise", "class_circle",
 * "class_album", "growth_file", "health_record" and "school_intro". Unknown types open nothing.
 * Where a module has a parent and a teacher screen, user type 1 (teacher) picks the teacher one.
 */
public class RecyclerListAdapter extends RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder>
		implements ItemTouchHelperAdapter {

	private Context context;

	private OnStartDragListener dragStartListener;

	/**
	 * Counts keyed by the strings getBadgeKey returns; the map may be null, and a missing key
	 * means no badge.
	 */
	private Map<String, Integer> badgeCounts;

	private List<AppShowAppHomeResponse.Category> categories = new ArrayList<>();

	/**
	 * The map is kept by reference, so counts updated in it show on the next bind.
	 */
	public RecyclerListAdapter(Context context, OnStartDragListener dragStartListener, Map<String, Integer> badgeCounts) {
		this.context = context;
		this.dragStartListener = dragStartListener;
		this.badgeCounts = badgeCounts;
	}

	public void setBadgeCounts(Map<String, Integer> badgeCounts) {
		this.badgeCounts = badgeCounts;
	}

	/**
	 * Keeps the given list itself, so a move reorders the caller's list as well.
	 */
	public void setCategories(List<AppShowAppHomeResponse.Category> categories) {
		// A null list is replaced by an empty one, so getItemCount and onItemMove never see null.
		this.categories = categories == null ? new ArrayList<AppShowAppHomeResponse.Category>() : categories;
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent without attaching, so the root gets the RecyclerView's
		// layout params while the RecyclerView adds the view itself.
		View view = LayoutInflater.from(context).inflate(R.layout.item_rw_home, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ItemViewHolder holder, int position) {
		final AppShowAppHomeResponse.Category category = categories.get(position);
		holder.titleView.setText(category.getName());
		ImageUtil.loadImage(context, holder.iconView, category.getIcon(), R.drawable.df_img);

		int count = 0;
		String badgeKey = getBadgeKey(category.getType());
		// Checking for null before reading avoids the NullPointerException that unboxing a missing
		// Integer would raise. Example: a "14" cell reads its count under "class_message".
		if (badgeCounts != null && badgeKey != null && badgeCounts.get(badgeKey) != null) {
			count = badgeCounts.get(badgeKey);
		}
		// Example: 120 shows "99+", 7 shows "7", and 0 hides the badge altogether.
		holder.badgeView.setText(count > 99 ? "99+" : String.valueOf(count));
		holder.badgeView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);

		// Listeners are set on every bind and capture this bind's category and holder, so a
		// recycled cell never opens the previous category.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCategory(category);
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				dragStartListener.onStartDrag(holder);
				// Returning true consumes the long press, so no click follows it when the drag
				// starts.
				return true;
			}
		});
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Removing and then inserting moves one cell and shifts those in between: on [A, B, C, D],
		// moving 0 to 2 gives [B, C, A, D], and moving 2 to 0 gives [C, A, B, D].
		categories.add(toPosition, categories.remove(fromPosition));
		// Only the move is announced, so cells keep their bound data; their listeners hold
		// categories, not positions, so they stay correct.
		notifyItemMoved(fromPosition, toPosition);

		// The cache is read and rewritten on every move step, not only when the drag ends; without
		// a cached response the new order lives only in this list.
		AppShowAppHomeResponse cachedResponse = CacheUtil.getAppShowAppHome();
		if (cachedResponse != null) {
			cachedResponse.setCategories(categories);
			CacheUtil.saveAppShowAppHome(cachedResponse);
		}
		return true;
	}

	/**
	 * The key HomeFragment counts unread notifications of this category's kind under, or null.
	 */
	private String getBadgeKey(String type) {
		// Only seven types have a badge key; any other type, such as "cookbook", gets null and
		// never shows a count.
		if ("12".equals(type)) {
			return "school_news";
		} else if ("14".equals(type)) {
			return "class_message";
		} else if ("24".equals(type)) {
			return "range_in";
		} else if ("homework".equals(type)) {
			return "homework";
		} else if ("leave".equals(type)) {
			return "student_leave_message";
		} else if ("pickup".equals(type)) {
			return "signin";
		} else if ("class_circle".equals(type)) {
			return "comment";
		}
		return null;
	}

	private void openCategory(AppShowAppHomeResponse.Category category) {
		String type = category.getType();
		// Needed before the switch, since switching on a null String throws a
		// NullPointerException.
		if (type == null) {
			return;
		}
		// Compared with user type 1; every other user type takes the parent branch in the cases
		// that split.
		boolean isTeacher = Common.getInstance().getCurrentUserType() == 1;
		Intent intent = null;
		switch (type) {
			case "12":
				intent = new Intent(context, SchoolNotificationsActivity.class);
				// The whole category goes along as an extra, which putExtra accepts only as a
				// Serializable or Parcelable value.
				intent.putExtra("categoryObject", category);
				break;
			case "14":
				intent = new Intent(context, MyNotificationsActivity.class);
				intent.putExtra("class_id", NormalUtil.getCurrentClassId());
				intent.putExtra("categoryObject", category);
				break;
			case "24":
				intent = new Intent(context, IntelligenceShoesActivity.class);
				intent.putExtra("title", category.getName());
				break;
			case "homework":
				intent = new Intent(context, ShowHomeworkActivity.class);
				intent.putExtra("class_id", NormalUtil.getCurrentClassId());
				intent.putExtra("categoryObject", category);
				break;
			case "leave":
				if (isTeacher) {
					intent = new Intent(context, TodayLeavesActivity.class);
					intent.putExtra("class_id", Common.getInstance().getCurrentClassId());
					intent.putExtra("categoryObject", category);
				} else {
					// A parent's leave screen opens with no extras.
					intent = new Intent(context, ShowMyLeavesActivity.class);
				}
				break;
			case "cookbook":
				intent = new Intent(context, CookBookActivity.class);
				intent.putExtra("categoryObject", category);
				break;
			case "flips":
				intent = new Intent(context, TeachersShowClassFlipsActivity.class);
				intent.putExtra("categoryObject", category);
				break;
			case "score":
				intent = new Intent(context, isTeacher ? TeacherScoresListActivity.class : ParentScoresListActivity.class);
				break;
			case "pickup":
				intent = new Intent(context, isTeacher ? PickUpOfTeacherActivity.class : PickUpOfStudentActivity.class);
				break;
			case "topic":
				intent = new Intent(context, TopicCircleActivity.class);
				break;
			case "exercise":
				intent = new Intent(context, ExerciseRankActivity.class);
				intent.putExtra("title", category.getName());
				break;
			case "class_circle":
				intent = new Intent(context, ClassCircleActivity.class);
				intent.putExtra("title", category.getName());
				break;
			case "class_album":
				intent = new Intent(context, ClassAlbumActivity.class);
				break;
			case "growth_file":
				if (isTeacher) {
					// ChooseStudentActivity is started directly and intent stays null, so the
					// start at the end is skipped; health_record does the same for teachers.
					ChooseStudentActivity.start(context, ChooseStudentActivity.Mode.GROWTH_FILE);
				} else {
					// Without extras the screen shows the current class's own student.
					intent = new Intent(context, GrowthFileActivity.class);
				}
				break;
			case "health_record":
				if (isTeacher) {
					ChooseStudentActivity.start(context, ChooseStudentActivity.Mode.HEALTH_RECORD);
				} else {
					// As BabyFragment opens a parent's own child: editable.
					intent = new Intent(context, HealthRecordActivity.class);
					intent.putExtra("user_id", Common.getInstance().getStudentId());
					intent.putExtra("class_id", Common.getInstance().getCurrentClassId());
					intent.putExtra("IS_UPDATE", true);
				}
				break;
			case "school_intro":
				intent = new Intent(context, SchoolIntroduceActivity.class);
				intent.putExtra("categoryObject", category);
				break;
			default:
				break;
		}
		// Null for unknown types and for the two teacher cases that start a screen themselves.
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		ImageView iconView;

		TextView titleView;

		TextView badgeView;

		/**
		 * Views are looked up once per holder and reused on every bind.
		 */
		public ItemViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.iv_icon);
			titleView = (TextView) itemView.findViewById(R.id.tv_title);
			badgeView = (TextView) itemView.findViewById(R.id.tv_badge);
		}
	}
}
