/*
 * Feeds a swipeable list of fence ranges, each row showing a range's name, address, radius,
 * creation date and sign count, with a delete button revealed by swiping. The swipe base class
 * calls generateView to inflate a row and store its ViewHolder as the tag, then fillValues to bind
 * a position's data into that holder. fillValues therefore depends on generateView having run for
 * the same view. Delete taps are reported by position through the inherited deleteListener.
 */
package net.pellato.android.duxue.module.home.exercise.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.bean.StudentYunduoRange;

public class FenceAdapter extends MyBaseSwipeAdapter {
    private Context context;
    private List<StudentYunduoRange> ranges;

    public FenceAdapter(Context context, List<StudentYunduoRange> ranges) {
        this.context = context;
        this.ranges = ranges;
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must
     * refresh the list view for new rows to show.
     */
    public void setRanges(List<StudentYunduoRange> ranges) {
        this.ranges = ranges;
    }

    @Override
    public int getCount() {
        return ranges.size();
    }

    public StudentYunduoRange getRange(int position) {
        return ranges.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getRange(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, which must exist inside item_fence.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_fence, null);
        viewHolder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
        viewHolder.radiusText = (TextView) convertView.findViewById(R.id.tv_radius);
        viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
        viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
        viewHolder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
        viewHolder.countText = (TextView) convertView.findViewById(R.id.tv_num);
        viewHolder.leftCircle = (LinearLayout) convertView.findViewById(R.id.ll_left_circle);
        viewHolder.deleteButton=(Button)convertView.findViewById(R.id.delete);
        convertView.setTag(viewHolder);
        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        StudentYunduoRange range = getRange(position);
        viewHolder.locationText.setText(range.getAddress());
        // Built by concatenation as label, number, unit; for example, a radius of 200 gives the
        // radius string + "200" + the meter string.
        viewHolder.radiusText.setText(context.getString(R.string.radius) +
                range.getRangeRadius() + context.getString(R.string.meter));
        viewHolder.nameText.setText(range.getRangeName());
        // The dateline is in seconds and is scaled to milliseconds. The 1000L keeps the
        // multiplication in long arithmetic, since an int seconds value times 1000 can exceed the
        // int range.
        viewHolder.timeText.setText(TimeUtil.formatDateOnly(1000L * range.getDateline()));
        viewHolder.countText.setText(String.valueOf(range.getSignCount()));

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteListener comes from the swipe base class and is called without a null
                // check, so it must be set before a delete tap.
                deleteListener.onDeleteClick(position);
            }
        });
        // Alternates the left circle by row: even positions 0, 2, 4 get icon_oval and odd ones get
        // the blue variant.
        if (position % 2 == 0) {
            viewHolder.leftCircle.setBackgroundResource(R.drawable.icon_oval);
        } else
            viewHolder.leftCircle.setBackgroundResource(R.drawable.icon_oval_blue);
    }

    private class ViewHolder {
        TextView locationText;
        TextView radiusText;
        TextView timeText;
        TextView nameText;
        TextView countText;
        LinearLayout leftCircle;
        Button deleteButton;
    }
}
