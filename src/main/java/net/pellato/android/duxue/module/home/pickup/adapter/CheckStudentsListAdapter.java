/*
 * Binds each SchoolStudentTransfers entry to a row with avatar, name, relation and phone. Rows are
 * recycled through a ViewHolder kept in the view tag, and every bind rewrites all four views, so a
 * recycled row carries nothing over from its last person. The student's name is given once at
 * construction and put in front of every relation text.
 */
package net.pellato.android.duxue.module.home.pickup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;

/**
 * Read-only list of the people who may pick up one student: avatar, name, relation to the
 * student and telephone.
 */
public class CheckStudentsListAdapter extends BaseAdapter {

    private Context context;

    private List<SchoolStudentTransfers> transfers;

    /**
     * Fixed for the adapter's life and put in front of each row's relation.
     */
    private String studentName;

    public CheckStudentsListAdapter(Context context, List<SchoolStudentTransfers> transfers, String studentName) {
        this.context = context;
        this.transfers = transfers;
        this.studentName = studentName;
    }

    @Override
    public int getCount() {
        return transfers.size();
    }

    @Override
    public Object getItem(int position) {
        return transfers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_check_students_list, null);
            viewHolder.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_pick_up_name);
            viewHolder.relationText = (TextView) convertView.findViewById(R.id.tv_relationship);
            viewHolder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SchoolStudentTransfers transfer = transfers.get(position);
        // The avatar is a map keyed by size name, as in PickUpOfStudentAdapter.
        if (transfer.getAvatar() != null && transfer.getAvatar().get("small") != null) {
            ImageUtil.loadImage(context, viewHolder.headerImage, (String) transfer.getAvatar().get("small"), 0);
        } else {
            viewHolder.headerImage.setImageResource(0);
        }
        viewHolder.nameText.setText(transfer.getTransferName());
        // Plain concatenation with no separator, e.g. name "A" and relation "B" give "AB"; a null
        // on either side shows as the text null.
        viewHolder.relationText.setText(studentName + transfer.getRelation());
        viewHolder.phoneText.setText(transfer.getTelephone());
        return convertView;
    }

    /**
     * Holds the four views found once when the row is inflated.
     */
    private class ViewHolder {
        ImageView headerImage;
        TextView nameText, relationText, phoneText;
    }
}
