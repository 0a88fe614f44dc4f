/*
 * Binds a list of class albums to rows that show a cover image, a title and a photo-count line.
 * Inflated rows are reused through a holder stored as the view's tag. The list passed in is kept
 * by reference, so later changes by the caller appear after notifyDataSetChanged.
 */
package net.pellato.android.duxue.module.home.classalbum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.entity.response.ApiAlbumsClassResponse;

public class ClassAlbumAdapter extends BaseAdapter
{

    private Context                     context;
    private List<ApiAlbumsClassResponse.Album> albums;

    public ClassAlbumAdapter(Context context, List<ApiAlbumsClassResponse.Album> albums)
    {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount()
    {
        return albums.size();
    }

    @Override
    public Object getItem(int position)
    {
        return getAlbum(position);
    }

    public ApiAlbumsClassResponse.Album getAlbum(int position)
    {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A recycled row already carries its holder as its tag, so only a freshly inflated row
        // pays for the findViewById lookups.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_album, null);

            holder.cover = (ImageView)convertView.findViewById(R.id.iv_header);
            holder.title = (TextView)convertView.findViewById(R.id.tv_name);
            holder.detail = (TextView)convertView.findViewById(R.id.tv_detail);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        ApiAlbumsClassResponse.Album album = getAlbum(position);

        ImageUtil.loadImage(context, holder.cover, album.getCover(), R.drawable.df_img);
        holder.title.setText(album.getTitle());
        // The localized suffix is appended right after the photo count, with no space added
        // between them.
        holder.detail.setText(album.getPhotos() + context.getString(R.string.zhang_pic));
        return convertView;
    }

    /**
     * Caches the three child views of one row so binding a recycled row only sets data.
     */
    private class ViewHolder
    {
        ImageView cover;
        TextView  title;
        TextView  detail;
    }

}
