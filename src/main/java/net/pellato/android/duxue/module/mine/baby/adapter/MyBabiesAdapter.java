/*
 * Adapts the shared baby list to swipeable rows for MyBabiesActivity. It follows the base swipe
 * adapter's split: generateView inflates a row and caches its views once, and fillValues binds
 * that row to a position. Each row has four section layouts and a delete button. Section taps go
 * to the item-click listener with the tapped layout as the view, and delete taps go to the
 * inherited delete listener.
 */
package net.pellato.android.duxue.module.mine.baby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;

public class MyBabiesAdapter extends MyBaseSwipeAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes the activity makes to its list appear after
     * notifyDataSetChanged.
     */
    private List<ApiBabyBabiesResponse.Baby> babies;
    private AdapterView.OnItemClickListener itemClickListener;

    public MyBabiesAdapter(Context context, List<ApiBabyBabiesResponse.Baby> babies, AdapterView.OnItemClickListener itemClickListener) {
        this.context = context;
        this.babies = babies;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return babies.size();
    }

    @Override
    public Object getItem(int position) {
        return getBaby(position);
    }

    public ApiBabyBabiesResponse.Baby getBaby(int position) {
        return babies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Id of the swipe container view inside each row layout, which the base class asks for by
        // position.
        return R.id.swipe_container;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Views are looked up once here and cached in the tag; fillValues only reads the tag.
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_babies, null);
        holder.avatar = (ImageView) view.findViewById(R.id.iv_header);
        holder.nameText = (TextView) view.findViewById(R.id.tv_name);
        holder.relationLayout = (LinearLayout) view.findViewById(R.id.ll_relation);
        holder.classLayout = (LinearLayout) view.findViewById(R.id.ll_class);
        holder.healthLayout = (LinearLayout) view.findViewById(R.id.ll_health);
        holder.safeLayout = (LinearLayout) view.findViewById(R.id.ll_safe);
        holder.deleteButton = (Button) view.findViewById(R.id.delete);
        view.setTag(holder);
        return view;
    }

    @Override
    public void fillValues(final int position, View view) {
        // Listeners are set again on every bind because a reused row may now stand for another
        // position.
        final ViewHolder holder = (ViewHolder) view.getTag();
        ApiBabyBabiesResponse.Baby baby = getBaby(position);
        holder.nameText.setText(baby.getBabyName());
        // Loads the small avatar image and passes df_avatar as the default drawable.
        ImageUtil.loadImage(context, holder.avatar, baby.getAvatar().getSmall(), R.drawable.df_avatar);
        holder.relationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parent is null and the id is 0. The activity switches on the passed layout's id
                // to choose the screen, so each section must pass its own layout.
                itemClickListener.onItemClick(null, holder.relationLayout, position, 0);
            }
        });
        holder.classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, holder.classLayout, position, 0);
            }
        });
        holder.healthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, holder.healthLayout, position, 0);
            }
        });
        holder.safeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(null, holder.safeLayout, position, 0);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteListener is not declared in this class, so it is inherited. It receives
                // only the row position.
                deleteListener.onDeleteClick(position);
            }
        });
    }

    private class ViewHolder {
        ImageView avatar;
        TextView nameText;
        LinearLayout relationLayout, classLayout, healthLayout, safeLayout;
        Button deleteButton;
    }
}
