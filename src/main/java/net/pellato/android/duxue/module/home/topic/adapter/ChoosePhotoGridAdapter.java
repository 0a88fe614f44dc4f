/*
 * Feeds a photo grid from a list of picture entries, where an entry whose URI string is exactly
 * "add_pic" draws an add icon instead of an image. Each cell's view is inflated once and then
 * recycled, with its two image views cached in a ViewHolder kept as the view's tag. Binding shows
 * exactly one of those views and loads the picture by its URI string. The adapter keeps the
 * caller's list reference, so changes made through that list appear after the adapter is
 * refreshed.
 */
package net.pellato.android.duxue.module.home.topic.adapter;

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

public class ChoosePhotoGridAdapter extends BaseAdapter {

    private final static String TAG = ChoosePhotoGridAdapter.class.getSimpleName();

    private Context context;

    private List<PictureInfo> pictures;

    public ChoosePhotoGridAdapter(Context context, List<PictureInfo> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public Object getItem(int position) {
        return getPicture(position);
    }

    public PictureInfo getPicture(int position) {
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the item layout's own layout
            // parameters be applied without adding the view to the grid twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_post_class_circle, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.picture = (ImageView) convertView.findViewById(R.id.aahiv_picture);
            viewHolder.addIcon = (ImageView) convertView.findViewById(R.id.aahiv_add);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The "add_pic" entry is a placeholder that shows the add button instead of a picture
        Uri uri = pictures.get(position).getUri();
        // Both branches set both visibilities because a recycled cell may still show the state of
        // the entry it held before.
        if(uri.toString().equals("add_pic")) {
            viewHolder.addIcon.setVisibility(View.VISIBLE);
            viewHolder.picture.setVisibility(View.GONE);
        } else {
            viewHolder.picture.setVisibility(View.VISIBLE);
            viewHolder.addIcon.setVisibility(View.GONE);
            // The light gray color is passed as the placeholder shown until the image arrives.
            ImageUtil.loadImage(context,viewHolder.picture, uri.toString(), R.color.light_light_gray);
        }

        return convertView;
    }

    final static class ViewHolder {
        ImageView picture;
        ImageView addIcon;
    }

}
