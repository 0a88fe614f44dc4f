/*
 * Shows a row of baby avatars, each checked or unchecked by the Baby's isCheck flag, where a first
 * entry with baby id 0 uses fixed drawables instead of a loaded avatar. Each bind sets the check
 * mark, the white overlay and the picture, recycling rows through ViewHolder.
 */
package net.pellato.android.duxue.module.home.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;

/**
 *小宝贝头像适配器
 */

public class RelateToBabiesHeaderAdapter extends BaseAdapter {

    /**
     * Held by reference; getCount and getBaby read it directly, so changes to the check flags show
     * on the next bind.
     */
    private ArrayList<ApiBabyBabiesResponse.Baby> babies;
    private Context context;
    public RelateToBabiesHeaderAdapter(Context context, ArrayList<ApiBabyBabiesResponse.Baby> babies) {
        this.context = context;
        this.babies = babies;
    }

    @Override
    public int getCount() {
        return babies.size();
    }

    @Override
    public Object getItem(int position) {
        return getBaby(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    /**
     * 获取位置为 position 的小宝贝
     */
    public ApiBabyBabiesResponse.Baby getBaby(int position) {
        return babies.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the inflater applies no layout params from the
            // item's root element.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_relate_to_babies_header, null);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.header = (CircleImageView) convertView.findViewById(R.id.iv_header);
            holder.whiteView = convertView.findViewById(R.id.v_white);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ApiBabyBabiesResponse.Baby baby = getBaby(position);
        // Only position 0 with id 0 gets the fixed drawables, swapped by check state; an id-0 baby
        // at any other position is drawn like any other.
        if (baby.getBabyId() == 0 && position == 0) {
            holder.whiteView.setVisibility(View.GONE);
            if (baby.isCheck()) {
                holder.header.setImageResource(R.drawable.icon_baby_all_pressed);
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.header.setImageResource(R.drawable.icon_baby_all_nor);
            }
        } else {
            // Checked shows the mark with no overlay; unchecked hides the mark and covers the
            // avatar with the white view.
            if (baby.isCheck()) {
                holder.checkIcon.setVisibility(View.VISIBLE);
                holder.whiteView.setVisibility(View.GONE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
                holder.whiteView.setVisibility(View.VISIBLE);
            }
            // Calls getSmall on the avatar, so every baby except the special first entry must have
            // a non-null avatar.
            ImageUtil.loadImage(context, holder.header, baby.getAvatar().getSmall(), R.drawable.df_avatar);
        }
        holder.name.setText(baby.getBabyName());
        return convertView;
    }

    /**
     * Cached views of one item; whiteView is the overlay shown for unchecked babies.
     */
    private class ViewHolder {
        TextView name;
        CircleImageView header;
        ImageView checkIcon;
        View whiteView;
    }

}
