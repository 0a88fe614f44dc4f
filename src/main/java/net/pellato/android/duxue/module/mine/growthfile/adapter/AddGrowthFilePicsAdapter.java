/*
 * Supplies a grid of pictures, one cell per PictureInfo in the caller's list. An entry whose Uri
 * string is exactly "add_pic" is drawn as an add icon instead of an image, and every other entry
 * is loaded from its Uri through StringUtils.getImageUrl.
 */
package net.pellato.android.duxue.module.mine.growthfile.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.bean.PictureInfo;

public class AddGrowthFilePicsAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the caller's list itself, not a copy, so the caller's changes show once the adapter
     * is refreshed.
     */
    private List<PictureInfo> pictures;

    public AddGrowthFilePicsAdapter(Context context, List<PictureInfo> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    public PictureInfo getPicture(int position) {
        return pictures.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPicture(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_post_class_circle, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.pictureView = (ImageView) convertView.findViewById(R.id.aahiv_picture);
            viewHolder.addView = (ImageView) convertView.findViewById(R.id.aahiv_add);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Uri uri = pictures.get(position).getUri();
        // A cell shows either the add icon or the picture, never both. Both visibilities are set
        // each time, so a recycled cell cannot keep the other state.
        if (uri.toString().equals("add_pic")) {
            viewHolder.addView.setVisibility(View.VISIBLE);
            viewHolder.pictureView.setVisibility(View.GONE);
        } else {
            viewHolder.pictureView.setVisibility(View.VISIBLE);
            viewHolder.addView.setVisibility(View.GONE);
            LogUtil.error(AddGrowthFilePicsAdapter.class.getSimpleName(), StringUtils.getImageUrl(uri.toString()));
            // The Uri string goes through StringUtils.getImageUrl before loading, and it is the
            // same string logged above.
            ImageUtil.loadImage(context, viewHolder.pictureView, StringUtils.getImageUrl(uri.toString()), R.color.light_light_gray, true);
        }
        return convertView;
    }

    /**
     * Keeps a cell's two image views so that recycled cells skip findViewById.
     */
    final static class ViewHolder {
        ImageView pictureView;
        ImageView addView;
    }
}
