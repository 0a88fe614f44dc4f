/*
 * Shows a list of transfer-card logs followed by one extra add row, where each card row can be
 * swiped to reveal a delete button. getCount reserves the trailing position, getLogAt returns null
 * for it, and fillValues picks the card or add layout by comparing the position with the list
 * size. generateView builds a row and stores its ViewHolder as the tag that fillValues reads back.
 * Clicks go to the OnAddListener given through setListener: onAdd for the add row, and delete with
 * the card's position.
 */
package net.pellato.android.duxue.module.home.pickup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;

public class CardManagerAdapter extends MyBaseSwipeAdapter {

    private Context context;

    private List<SchoolStudentTransferLog> transferLogs;

    /**
     * Receives add and delete clicks; it must be set before any row is clicked, because the click
     * handlers call it without a check.
     */
    private OnAddListener listener;

    public interface OnAddListener {

        void onAdd();

        void delete(int position);
    }

    public CardManagerAdapter(Context context, List<SchoolStudentTransferLog> transferLogs) {
        this.context = context;
        this.transferLogs = transferLogs;
    }

    public void setListener(OnAddListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One more than the log count for the trailing add row: with 2 logs, positions 0 and 1 are
        // cards and position 2 is the add row.
        return transferLogs.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getLogAt(position);
    }

    public SchoolStudentTransferLog getLogAt(int position) {
        SchoolStudentTransferLog log = null;
        // The add row's position equals the list size, so it yields null instead of reading past
        // the end of the list; getItem passes that null on.
        if (position < transferLogs.size()) {
            log = transferLogs.get(position);
        }

        return log;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_container;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.item_card_manager, null);
        viewHolder.cardNumText = (TextView) view.findViewById(R.id.tv_card_num);
        viewHolder.detailLayout = (LinearLayout) view.findViewById(R.id.ll_detail);
        viewHolder.addImage = (ImageView) view.findViewById(R.id.iv_add);
        viewHolder.deleteButton = (Button) view.findViewById(R.id.delete);
        viewHolder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_container);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Each branch sets both visibilities and the swipe state, so the row's look does not
        // depend on what was shown in it before.
        if (position < transferLogs.size()) {
            viewHolder.detailLayout.setVisibility(View.VISIBLE);
            viewHolder.addImage.setVisibility(View.GONE);

            viewHolder.cardNumText.setText(getLogAt(position).getTransferCard());

            // Card rows can be swiped to show delete, while the add row turns swiping off, so it
            // never exposes a delete button.
            viewHolder.swipeLayout.setSwipeEnabled(true);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.delete(position);
                }
            });

        } else {
            viewHolder.detailLayout.setVisibility(View.GONE);
            viewHolder.addImage.setVisibility(View.VISIBLE);

            viewHolder.swipeLayout.setSwipeEnabled(false);

            viewHolder.addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdd();
                }
            });
        }

    }

    private class ViewHolder {

        TextView cardNumText;

        Button deleteButton;

        LinearLayout detailLayout;

        ImageView addImage;

        SwipeLayout swipeLayout;
    }
}
