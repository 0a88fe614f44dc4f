/*
 * Shows school home categories as rows, each with the category name over a cover image. The image
 * goes in an AutoAdjustHeightImageView loaded through ImageUtil. There is one layout, so a
 * recycled view is always reused through its ViewHolder tag.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.widget.AutoAdjustHeightImageView;
import net.pellato.android.duxue.entity.response.AppShowSchoolHomeResponse;

/**
 * 学校简介列表适配器
 * 
 */
public class SchoolIntroduceListAdapter extends BaseAdapter {

    Context context;
    List<AppShowSchoolHomeResponse.Category> categories;
    LayoutInflater inflater;
    
    public SchoolIntroduceListAdapter(Context context, List<AppShowSchoolHomeResponse.Category> categories) {
        this.context = context;
        this.categories = categories;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView is the only case that inflates, since every row shares
        // item_channel_template_12.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_channel_template_12, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.background = (AutoAdjustHeightImageView) convertView.findViewById(R.id.aahniv_bg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppShowSchoolHomeResponse.Category category = categories.get(position);

        String name = category.getName();
        holder.title.setText(name);
        // A missing cover or empty photo leaves the URL empty, so loadImage falls back to df_img
        // rather than keeping a recycled row's picture.
        String photoUrl = "";
        if (null != category.getCover() && !TextUtils.isEmpty(category.getCover().getPhoto())) {
            photoUrl = StringUtils.getImageUrl(category.getCover().getPhoto());
        } else {
            photoUrl = "";
        }
        // This overload takes an extra true flag, unlike the calls in the other adapters.
        ImageUtil.loadImage(context, holder.background, photoUrl, R.drawable.df_img,true);

        return convertView;
    }

    /**
     * Caches the title and background views of a row.
     */
    class ViewHolder {
        /** 分类名称 */
        TextView title;
        public AutoAdjustHeightImageView background;
    }


}
