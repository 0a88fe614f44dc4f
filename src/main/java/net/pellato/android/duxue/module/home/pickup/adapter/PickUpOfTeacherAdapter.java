/*
 * Lists the students of a class by name, one row per SchoolTeacherTransfers entry, and starts
 * CheckStudentsListActivity for a tapped row with that entry as the "school_transfers" extra.
 * setData swaps the backing list but does not notify the adapter, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package net.pellato.android.duxue.module.home.pickup.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.ClassesShowSchoolTeacherTransferListResponse;
import net.pellato.android.duxue.module.home.pickup.CheckStudentsListActivity;

/**
 * The students of the class for the pick-up overview. Tapping a student opens the list of the
 * people who may pick that student up.
 */
public class PickUpOfTeacherAdapter extends BaseAdapter {

    private Context context;

    private List<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers> transfers;

    public PickUpOfTeacherAdapter(Context context, List<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers> transfers) {
        this.context = context;
        this.transfers = transfers;
    }

    /**
     * Replaces the list reference only; the ListView is not told, so the caller must notify the
     * adapter before the next layout.
     */
    public void setData(List<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers> transfers) {
        this.transfers = transfers;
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
        TextView nameText;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pick_up_teacher, null);
            nameText = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(nameText);
        } else {
            nameText = (TextView) convertView.getTag();
        }

        // Final so the click listener below can capture the entry of this position.
        final ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers transfer = transfers.get(position);
        nameText.setText(transfer.getStudentName());
        // The listener is set on every bind and replaces the one from the row's earlier position,
        // so a recycled row opens the student it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CheckStudentsListActivity.class);
                // The entry travels as an intent extra, so it is serialized rather than shared
                // with the opened screen.
                intent.putExtra("school_transfers", transfer);
                context.startActivity(intent);
            }
        });
        return convertView;
    }
}
