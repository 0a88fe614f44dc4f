/*
 * Backs a grid of picked images. Each cell shows one image Uri, loaded by Glide, center-cropped
 * and cross-faded, plus a check mark read from the hosting activity's selectedStates at the same
 * position. The Context given to the constructor must be a XiangCeActivity, because getView casts
 * it to read those states.
 */
package com.renvenia.widget.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.XiangCeActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {
    List<Uri> uris;
    int itemLayoutId;
    LayoutInflater inflater;
    Context context;

    int columns;
    private ContentResolver contentResolver;
    private String[] projection;
    private Uri thumbnailUri;
    private int backgroundColor;
    private DisplayImageOptions displayOptions;

    public AlbumGridAdapter(Context context, List<Uri> uris, int itemLayoutId, int columns) {
        super();
        this.columns = columns;
        this.context = context;
        this.uris = uris;
        this.itemLayoutId = itemLayoutId;
        // Columns for a MediaStore thumbnail query: the image id, the thumbnail's source image id
        // and the file path.
        this.projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Media.DATA};
        this.thumbnailUri = MediaStore.Images.Thumbnails.getContentUri("external");
        this.contentResolver = MyApplication.getInstance().getContentResolver();
        inflater = LayoutInflater.from(context);
        backgroundColor = Color.parseColor("#F0F1F3");
        // Universal Image Loader options: honour EXIF orientation, clear the view before loading,
        // cache in memory and on disk, and scale to the exact view size.
        this.displayOptions = new DisplayImageOptions.Builder().considerExifParams(true)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getCount() {
        return uris.size();
    }

    @Override
    public Object getItem(int position) {
        return uris.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Every position uses the same item layout, so there is a single view type.
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are reused, and the holder saved as the tag spares the findViewById lookups when a
        // recycled cell is bound again.
        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            viewHolder.check = (ImageView) convertView.findViewById(R.id.check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the icon, so a recycled cell never keeps the check state of the
        // position it showed before.
        if (((XiangCeActivity) context).selectedStates.get(position))
            viewHolder.check.setImageResource(R.drawable.zhaopian_xuanze);
        else
            viewHolder.check.setImageResource(R.drawable.zhaopian_weixuanze);
        Uri imageUri = uris
                .get(position);
        Glide.with(context).load(imageUri).centerCrop().crossFade().into(viewHolder.image);
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        ImageView check;
    }
}
