/*
 * Shows class flips from TeachersShowTeacherFlipsResponse as list rows, each with a cover image,
 * an emoji-capable title, the author's real name and a round avatar. getView inflates
 * item_teachers_show_class_flips only when no row is offered for reuse and keeps its views in a
 * ViewHolder tag. On every call it rebinds all four views from the flip at the given position.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.rockerhieu.emojicon.EmojiconTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import net.pellato.android.duxue.common.widget.AutoAdjustHeightImageView;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;

public class TeachersShowClassFlipsListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference and indexed directly by position in getCount, getItem and getView.
     */
    private List<TeachersShowTeacherFlipsResponse.SchoolClassFlip> flips;

    public TeachersShowClassFlipsListAdapter(Context context, List<TeachersShowTeacherFlipsResponse.SchoolClassFlip> flips) {
        this.context = context;
        this.flips = flips;
    }

    @Override
    public int getCount() {
        return flips.size();
    }

    @Override
    public Object getItem(int position) {
        return flips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            // Passing parent with attachToRoot false lets the item root's layout parameters be
            // built for the list, while leaving it to the list to add the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teachers_show_class_flips, parent, false);//需要传入当前的父布局容器  父容器
            viewHolder = new ViewHolder();
            viewHolder.backgroundView = (AutoAdjustHeightImageView) convertView.findViewById(R.id.aahniv_bg);
            viewHolder.titleView = (EmojiconTextView) convertView.findViewById(R.id.tv_title);
            viewHolder.realNameView = (TextView) convertView.findViewById(R.id.tv_real_name);
            viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.civ_avatar);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        TeachersShowTeacherFlipsResponse.SchoolClassFlip schoolClassFlip = flips.get(position);
        //背景图
        ImageUtil.loadImage(context, viewHolder.backgroundView, schoolClassFlip.getCoverUrl(), R.color.black);
        //标题
        viewHolder.titleView.setText(schoolClassFlip.getDetail());
        //作者
        viewHolder.realNameView.setText(schoolClassFlip.getRealName());
        //头像
        ImageUtil.loadImage(context, viewHolder.avatarView, schoolClassFlip.getAvatar().getSmall(), R.drawable.df_avatar);

        return convertView;
    }

    /**
     * Static, so the holder keeps no reference to the adapter; its four fields are filled once per
     * inflated row and read on each reuse.
     */
    static final class ViewHolder {
        AutoAdjustHeightImageView backgroundView;
        EmojiconTextView titleView;
        TextView realNameView;
        CircleImageView avatarView;
    }
}
