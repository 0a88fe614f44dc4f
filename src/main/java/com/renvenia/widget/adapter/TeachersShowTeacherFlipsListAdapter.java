/*
 * Shows a teacher's flips in swipeable rows with cover, detail text, praise count, class names,
 * day and time labels, and a delete button that reports the row position to deleteListener.
 * generateView inflates item_movie_line and stores its views in a ViewHolder tag. fillValues reads
 * that tag back and binds the flip at the position. setSelection turns a checkbox mode on or off
 * and supplies the list of selected flips that ticks each row, then asks the list view to redraw.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TimeUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;

public class TeachersShowTeacherFlipsListAdapter extends MyBaseSwipeAdapter {

    private Context context;
    private List<TeachersShowTeacherFlipsResponse.SchoolClassFlip> flips;
    /**
     * When true, every row shows a checkbox ticked from selectedFlips; it starts false, so rows
     * have no checkbox until setSelection turns the mode on.
     */
    private boolean selectable = false;
    /**
     * Null until setSelection is called, and it must be non-null whenever selectable is true
     * because fillValues calls contains on it. It is held by reference, so edits the caller makes
     * show on the next redraw.
     */
    private List<TeachersShowTeacherFlipsResponse.SchoolClassFlip> selectedFlips;

    public TeachersShowTeacherFlipsListAdapter(Context context, List<TeachersShowTeacherFlipsResponse.SchoolClassFlip> flips) {
        this.context = context;
        this.flips = flips;
    }


    public void setSelection(boolean selectable, List<TeachersShowTeacherFlipsResponse.SchoolClassFlip> selectedFlips) {
        this.selectable = selectable;
        this.selectedFlips = selectedFlips;
        // Makes every visible row run fillValues again, so checkboxes appear, vanish or change
        // state at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return flips.size();
    }

    @Override
    public Object getItem(int position) {
        return getFlip(position);
    }

    /**
     * Returns the same element as getItem, but typed, so callers need no cast.
     */
    public TeachersShowTeacherFlipsResponse.SchoolClassFlip getFlip(int position) {
        return flips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_container;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_movie_line, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.coverView = (ImageView) convertView.findViewById(R.id.niv_attach_url);
        viewHolder.detailView = (EmojiconTextView) convertView.findViewById(R.id.tv_detail);
        viewHolder.likeCountView = (TextView) convertView.findViewById(R.id.tv_like_count);
        viewHolder.classesView = (TextView) convertView.findViewById(R.id.tv_classes);
        viewHolder.monthDayView = (TextView) convertView.findViewById(R.id.tv_month_day);
        viewHolder.hourMinuteView = (TextView) convertView.findViewById(R.id.tv_hour_minute);
        viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
        viewHolder.deleteButton = (Button) convertView.findViewById(R.id.delete);
        convertView.setTag(viewHolder);

        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        final TeachersShowTeacherFlipsResponse.SchoolClassFlip flip = flips.get(position);

        if (selectable) {
            //选择状态
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // Membership is decided by List.contains, that is, by SchoolClassFlip's equals. The
            // checked state is written in both branches because rows are reused.
            if (selectedFlips.contains(flip)) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
        } else {
            //并非选择状态
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        //删除
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener per bind captures the current final position, so a recycled row
                // reports the flip it now shows.
                deleteListener.onDeleteClick(position);
            }
        });
        ImageUtil.loadImage(context, viewHolder.coverView, flip.getCoverUrl(), true);
        viewHolder.detailView.setText(flip.getDetail());
        // Concatenating with an empty string turns the count into a String, so setText shows it as
        // text instead of looking it up as a resource id.
        viewHolder.likeCountView.setText("" + flip.getPraiseCount());
        // A null list and an empty list both clear the text, so a reused row never keeps another
        // flip's classes.
        if (null != flip.getClasses() && flip.getClasses().size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (TeachersShowTeacherClassesResponse.Clazz clz : flip.getClasses()) {
                builder.append(clz.getClassName()).append(", ");
            }
            // Drops the trailing ", " left by the loop: for classes A and B the builder holds "A,
            // B, " and becomes "A, B". The size check above ensures at least one separator was
            // appended, so the length is at least 2.
            builder.delete(builder.length() - 2, builder.length());
            viewHolder.classesView.setText(builder.toString());
        } else {
            viewHolder.classesView.setText("");
        }

        // dateline is in seconds. Both labels come from the same millisecond value:
        // TimeUtil.getDayLabelPrefix gives the day part and TimeUtil.formatTimeOfDay gives the
        // time.
        viewHolder.monthDayView.setText(TimeUtil.getDayLabelPrefix(flip.getDateline() * 1000L));
        viewHolder.hourMinuteView.setText(TimeUtil.formatTimeOfDay(flip.getDateline() * 1000L));
    }

    static final class ViewHolder {
        ImageView coverView;
        EmojiconTextView detailView;
        TextView likeCountView;
        TextView classesView;
        TextView monthDayView;
        TextView hourMinuteView;
        CheckBox checkBox;
        Button deleteButton;
    }
}
