/*
 * Lists pending class applications, one row per apply, with avatar, applicant name, a relationship
 * line and a check-message line built from string resources and apply fields. The ok, cancel and
 * check-message views do not act on their own. Each forwards its tap to the single
 * OnItemClickListener given to the constructor, passing the tapped view and the row position. The
 * listener tells the three actions apart by the view it receives.
 */
package net.pellato.android.duxue.module.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.ApiClassesRelativeApplyResponse.ClassApply;

public class NewApplyStudentAdapter extends BaseAdapter {
    private Context context;
    private List<ClassApply> applies;
    /**
     * Must be non-null once rows can be tapped, since each click handler calls it directly.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public NewApplyStudentAdapter(Context context, List<ClassApply> applies, AdapterView.OnItemClickListener listener) {
        this.context = context;
        this.applies = applies;
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
        return applies.size();
    }

    @Override
    public Object getItem(int position) {
        return getApply(position);
    }

    /**
     * Positions come straight from the list view, so they must be below applies.size().
     */
    public ClassApply getApply(int position) {
        return applies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_apply_student, null);
            holder = new ViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.relationship = (TextView) convertView.findViewById(R.id.tv_relationship);
            holder.checkMessage = (TextView) convertView.findViewById(R.id.tv_check_message);
            holder.okButton = (TextView) convertView.findViewById(R.id.tv_ok);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.tv_cancel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ClassApply apply = getApply(position);
        // Loads the small avatar URL into the image view, with df_avatar as the fallback.
        // getAvatar() must not return null here, because getSmall() is called on its result
        // directly.
        ImageUtil.loadImage(context, holder.avatar, apply.getAvatar().getSmall(), R.drawable.df_avatar);

        holder.name.setText(apply.getRealName());
        // Built by plain concatenation of he_is, the student name, is and the relative name, with
        // no spacing added between the parts.
        holder.relationship.setText(context.getString(R.string.he_is) + apply.getStudentName() + context.getString(R.string.is) + apply.getRelativeName());
        holder.checkMessage.setText(context.getString(R.string.check_message_check) + apply.getStudentName() + context.getString(R.string.check_message_message));
        // A final copy lets the anonymous click listeners below capture the holder.
        final ViewHolder myHolder = holder;
        // Clicks are reported to the listener with the clicked view and the item position
        holder.okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, myHolder.okButton, position, 0);
            }
        });
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, myHolder.cancelButton, position, 0);
            }
        });
        holder.checkMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, myHolder.checkMessage, position, 0);
            }
        });

        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView name, relationship, checkMessage, okButton, cancelButton;
    }
}
