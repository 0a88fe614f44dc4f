/*
 * Adapts a baby's parents to swipeable rows that show relation name, telephone and avatar, using
 * the base swipe adapter's generateView and fillValues split. Each row has a delete button and an
 * update button. Both report to the inherited delete listener with only the position: delete calls
 * onDeleteClick and update calls onUndoClick.
 */
package net.pellato.android.duxue.module.mine.baby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.response.ApiBabyParentsResponse;

public class MyBabyRelationAdapter extends MyBaseSwipeAdapter {

    private Context context;
    /**
     * Held by reference; the owner changes this list and calls notifyDataSetChanged to redraw.
     */
    private List<ApiBabyParentsResponse.Parent> parents;

    public MyBabyRelationAdapter(Context context, List<ApiBabyParentsResponse.Parent> parents) {
        this.context = context;
        this.parents = parents;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_container;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Inflates the row and caches its views in a tag once; fillValues only binds data.
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_baby_manager, null);
        holder.deleteButton = (Button) view.findViewById(R.id.delete);
        holder.updateButton = (Button) view.findViewById(R.id.update);
        holder.avatar = (ImageView) view.findViewById(R.id.iv_header);
        holder.telephoneText = (TextView) view.findViewById(R.id.tv_num);
        holder.relationshipText = (TextView) view.findViewById(R.id.tv_relationship);
        view.setTag(holder);
        return view;
    }

    @Override
    public void fillValues(final int position, View view) {
        // Listeners are set again on every bind because a reused row can show another position.
        ViewHolder holder = (ViewHolder) view.getTag();
        ApiBabyParentsResponse.Parent parent = getParent(position);
        holder.relationshipText.setText(parent.getRelativeName());
        holder.telephoneText.setText(parent.getTelephone());
        ImageUtil.loadImage(context, holder.avatar, parent.getAvatar().getSmall(), R.drawable.df_avatar);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteClick(position);
            }
        });
        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An update tap is reported through the listener's undo callback, so whatever the
                // owner does in onUndoClick runs when update is tapped.
                deleteListener.onUndoClick(position);
            }
        });
    }

    @Override
    public int getCount() {
        return parents.size();
    }

    @Override
    public Object getItem(int position) {
        return getParent(position);
    }

    public ApiBabyParentsResponse.Parent getParent(int position) {
        return parents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Unlike the other adapters here, the id equals the position, so an item's id changes when
        // rows above it are removed.
        return position;
    }

    private class ViewHolder {
        Button deleteButton, updateButton;
        ImageView avatar;
        TextView relationshipText, telephoneText;
    }
}
