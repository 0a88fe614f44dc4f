/*
 * Binds a list of teacher audit log entries to list rows, showing each entry's class name and a
 * label that depends on its status. getView inflates item_apply_record only when no recycled row
 * is given, and caches its four text views in a ViewHolder stored on the row's tag. Only refused
 * entries show the appeal text. A click on it is forwarded to the listener passed to the
 * constructor. The list is kept by reference, so it is shared with the caller.
 */
package net.pellato.android.duxue.module.launch.register.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.UsersShowSchoolTeacherAuditLogResponse;

public class ApplyRecordAdapter extends BaseAdapter {

    /**
     * Caches the row's view lookups so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        TextView appealText;
        TextView haveJoinText;
        TextView appealReasonText;
        TextView classNameText;
    }


    private Context context;
    private List<UsersShowSchoolTeacherAuditLogResponse.SchoolTeacherAudit> audits;
    private AdapterView.OnItemClickListener itemClickListener;

    public ApplyRecordAdapter(Context context,
                              List<UsersShowSchoolTeacherAuditLogResponse.SchoolTeacherAudit> audits,
                              AdapterView.OnItemClickListener itemClickListener) {
        this.context=context;
        this.audits=audits;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        // The count reads the shared list directly, so a null list would throw here.
        return audits.size();
    }

    public UsersShowSchoolTeacherAuditLogResponse.SchoolTeacherAudit getAudit(int position) {
        return audits.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getAudit(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder ;
        if (convertView == null) {
            // Inflated with no parent; the ListView attaches the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_apply_record,null);

            viewHolder = new ViewHolder();
            viewHolder.appealText = (TextView) convertView.findViewById(R.id.tv_appeal);
            viewHolder.haveJoinText = (TextView) convertView.findViewById(R.id.tv_have_join);
            viewHolder.appealReasonText = (TextView) convertView.findViewById(R.id.tv_appeal_reasion);
            viewHolder.classNameText = (TextView) convertView.findViewById(R.id.tv_class_name);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row always carries the holder set on its tag when it was inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final UsersShowSchoolTeacherAuditLogResponse.SchoolTeacherAudit audit = getAudit(position);
        viewHolder.classNameText.setText(audit.getClassName());
        // Every branch sets the visibility of all three status views, because a recycled row keeps
        // the previous row's state. For example, a row reused from a status-2 entry would
        // otherwise still show the appeal text.
        switch (audit.getStatus()) {
            // 1: joined, 2: refused, otherwise still pending
            case 1:
                viewHolder.appealReasonText.setVisibility(View.INVISIBLE);
                viewHolder.appealText.setVisibility(View.GONE);
                viewHolder.haveJoinText.setVisibility(View.VISIBLE);
                viewHolder.haveJoinText.setText(R.string.have_join);
            break;
            case 2:
                viewHolder.appealReasonText.setVisibility(View.VISIBLE);
                viewHolder.appealText.setVisibility(View.VISIBLE);
                viewHolder.haveJoinText.setVisibility(View.GONE);
                viewHolder.appealReasonText
                        .setText(context.getString(R.string.be_refuse) + audit.getReason());
            break;
            default:
                viewHolder.appealReasonText.setVisibility(View.INVISIBLE);
                viewHolder.appealText.setVisibility(View.GONE);
                viewHolder.haveJoinText.setVisibility(View.VISIBLE);
                viewHolder.haveJoinText.setText(R.string.have_send);
        }

        // An anonymous class may only capture final locals, hence this copy.
        final ViewHolder  finalViewHolder = viewHolder;
        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than an old one.
        viewHolder.appealText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the appeal view, a null parent and id 0, so the receiver can rely only on
                // the position.
                itemClickListener.onItemClick(null, finalViewHolder.appealText, position, 0);
            }
        });

        return convertView;
    }
}
