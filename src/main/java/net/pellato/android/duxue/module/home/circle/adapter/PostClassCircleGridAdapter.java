/*
 * Feeds a picture grid in which each item's image is loaded from its Uri, except an item whose Uri
 * string is exactly "add_pic", which shows the add-picture cell instead. Rows are recycled through
 * ViewHolder.
 */
package net.pellato.android.duxue.module.home.circle.adapter;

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

import net.pellato.android.duxue.entity.bean.PictureInfo;

public class PostClassCircleGridAdapter extends BaseAdapter {

    private final static String TAG = PostClassCircleGridAdapter.class.getSimpleName();
    private Context context;
    /**
     * Held by reference; every PictureInfo needs a non-null Uri, since getView calls toString on
     * it.
     */
    private List<PictureInfo> pictures;

    @Override
    public Object getItem(int position) {
        return getPictureInfo(position);
    }



    public PostClassCircleGridAdapter(Context context, List<PictureInfo> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    public PictureInfo getPictureInfo(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when pictures are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_post_class_circle, parent, false);
            holder = new ViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.aahiv_picture);
            holder.addPicture = (ImageView) convertView.findViewById(R.id.aahiv_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Uri uri = pictures.get(position).getUri();
        String uriStr = uri.toString();

        // Each branch sets both image views' visibility, so a recycled cell never keeps the other
        // branch's state.
        if (uriStr.equals("add_pic")) {
            holder.addPicture.setVisibility(View.VISIBLE);
            holder.picture.setVisibility(View.GONE);
        } else {
            holder.picture.setVisibility(View.VISIBLE);
            holder.addPicture.setVisibility(View.GONE);
            ImageUtil.loadImage(context, holder.picture, uriStr, R.color.light_light_gray, true);
        }

        return convertView;
    }

    static final class ViewHolder {
        ImageView picture;
        ImageView addPicture;
    }
}
