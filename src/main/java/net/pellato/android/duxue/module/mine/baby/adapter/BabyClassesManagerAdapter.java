/*
 * Binds a baby's classes to rows that show school, class and student names, plus an
 * apply-to-manager button. The button's label and enabled state come from the class status:
 * statuses 1 and 2 disable it, each with its own label, and any other value enables it. A tap on
 * an enabled button goes to the owner's item-click listener, and only the position carries
 * information.
 */
package net.pellato.android.duxue.module.mine.baby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.ApiBabyClassesResponse;

public class BabyClassesManagerAdapter extends BaseAdapter {

    private Context context;
    private List<ApiBabyClassesResponse.Class> classes;
    /**
     * Receives apply taps. Parent and view are passed as null and the id as 0, so the listener can
     * rely only on the position.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public BabyClassesManagerAdapter(Context context, List<ApiBabyClassesResponse.Class> classes, AdapterView.OnItemClickListener itemClickListener) {
        this.context = context;
        this.classes = classes;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        return getClassAt(position);
    }

    public ApiBabyClassesResponse.Class getClassAt(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled. A new row is inflated and its views are cached in a ViewHolder tag
        // once; later binds reuse that tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_baby_classes_manager, null);
            viewHolder.applyButton = (TextView) convertView.findViewById(R.id.tv_apply_to_manager);
            viewHolder.studentNameText = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.schoolNameText = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.classNameText = (TextView) convertView.findViewById(R.id.tv_class_name);
            viewHolder.numLayout = (LinearLayout) convertView.findViewById(R.id.ll_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ApiBabyClassesResponse.Class item = getClassAt(position);
        // The listener is set on every bind because a recycled row may now show a different
        // position. The status is checked again so a tap in status 1 or 2 is never forwarded.
        viewHolder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getStatus() != 1 && item.getStatus() != 2) {
                    itemClickListener.onItemClick(null, null, position, 0);
                }
            }
        });
        viewHolder.schoolNameText.setText(item.getSchoolName());
        viewHolder.classNameText.setText(item.getClassName());
        // For example, status 1 shows the already-manager label and status 2 the applying label,
        // both disabled; status 0 shows the apply label and enables the button.
        if (item.getStatus() == 1) {
            viewHolder.applyButton.setText(R.string.you_have_done_manager);
            viewHolder.applyButton.setEnabled(false);
        } else if (item.getStatus() == 2) {
            viewHolder.applyButton.setText(R.string.apply_to_manager_now);
            viewHolder.applyButton.setEnabled(false);
        } else {
            viewHolder.applyButton.setText(R.string.apply_to_manager);
            viewHolder.applyButton.setEnabled(true);
        }
        viewHolder.studentNameText.setText(item.getStudentName());
        return convertView;
    }

    private class ViewHolder {
        TextView applyButton, studentNameText, classNameText, schoolNameText;
        LinearLayout numLayout;
    }
}
