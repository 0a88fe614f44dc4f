/*
 * Shows each album upload as a list row: a cover from the album's first local attachment, a title,
 * and a count and bar of uploaded attachments against the total. A failed upload also gets retry
 * and cancel buttons, whose clicks go with the row position and album to the OnViewsClickListener
 * given at construction. Rows are recycled through a ViewHolder kept in each view's tag, so every
 * bind must set every visual state again.
 */
package net.pellato.android.duxue.module.home.classalbum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.entity.bean.ClassAlbum;

public class UploadingListAdapter extends BaseAdapter {
    private Context context;
    private List<ClassAlbum> albums;
    private OnViewsClickListener listener;

    public UploadingListAdapter(Context context, List<ClassAlbum> albums, OnViewsClickListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public ClassAlbum getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Ids come from the album's own id, not its position, so a row keeps its id when the list
        // is reordered.
        return albums.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no row can be recycled, so the child views are looked up once and
        // cached in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_lv_album_uploading, null);
            holder.imageView = (ImageView) view.findViewById(R.id.iv_cover);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.progress = (TextView) view.findViewById(R.id.tv_progress);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
            holder.retry = (TextView) view.findViewById(R.id.tv_retry);
            holder.cancel = (TextView) view.findViewById(R.id.tv_cancel);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Final copies are needed so the anonymous click listeners below can capture the row's
        // position and album.
        final int position = i;
        final ClassAlbum album = getItem(i);

        // Each album needs at least one local attachment. An empty list throws here.
        final String path = album.getLocalAttachments().get(0).getLocalPath();
        ImageUtil.loadImage(context, holder.imageView, path, R.color.light_light_gray);

        holder.title.setText("上传照片到《" + album.getTitle() + "》");

        // 2: upload failed
        if (album.getStatus() == 2) {
            holder.progress.setTextColor(context.getResources().getColor(R.color.light_red));
            holder.progress.setText(R.string.upload_failed);
            holder.retry.setVisibility(View.VISIBLE);
            holder.cancel.setVisibility(View.VISIBLE);

            // The listeners are set again on every bind, so a recycled row always reports the
            // album it now shows.
            holder.retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRetry(position,album);
                }
            });

            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCancel(position,album);
                }
            });
        } else {
            holder.progress.setTextColor(context.getResources().getColor(R.color.light_gray));
            // The current progress is the number of attachments already uploaded; for example, 3
            // of 5 reads "3/5".
            holder.progress.setText(album.getCurrentProgress()+"/"+album.getLocalAttachments().size());
            // Hiding both buttons on non-failed rows matters, because a recycled row may have been
            // a failed one.
            holder.retry.setVisibility(View.GONE);
            holder.cancel.setVisibility(View.GONE);
        }

        // The bar's maximum is the attachment count, so with max 5 and progress 3 the bar is 60%
        // full.
        holder.progressBar.setMax(album.getLocalAttachments().size());
        holder.progressBar.setProgress(album.getCurrentProgress());

        return view;
    }

    private class ViewHolder {
        ImageView imageView;
        TextView title;
        TextView progress;
        ProgressBar progressBar;
        TextView retry;
        TextView cancel;
    }


    /**
     * Implemented by the list's owner, which decides what retrying or cancelling a failed upload
     * does.
     */
    public interface OnViewsClickListener {
        public void onRetry(int position, ClassAlbum album);

        public void onCancel(int position,ClassAlbum album);
    }
}
