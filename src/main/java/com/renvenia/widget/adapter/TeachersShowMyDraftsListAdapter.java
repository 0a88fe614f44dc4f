/*
 * Lists locally stored video drafts in swipeable rows whose delete button reports the row position
 * to deleteListener. generateView inflates item_drafts_line and stores a ViewHolder in its tag.
 * fillValues needs a view produced that way, since it casts the tag back before binding the draft
 * at the position. It binds an upload-failed marker, a decoded screenshot, a creation time and a
 * duration label. setDrafts swaps the list all these methods read.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.TimeUtil;

import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.module.mine.upgrabclass.PublishVideo;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.VideoDraft;

public class TeachersShowMyDraftsListAdapter extends MyBaseSwipeAdapter {

    private Context context;
    private List<VideoDraft> drafts;

    public TeachersShowMyDraftsListAdapter(Context context, List<VideoDraft> drafts) {
        this.context = context;
        this.drafts = drafts;
    }

    @Override
    public int getCount() {
        return drafts.size();
    }

    @Override
    public Object getItem(int position) {
        return drafts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Gives the id of the swipe container inside the item layout; the same id serves every
     * position.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_container;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_drafts_line, parent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.niv_attach_path);
        viewHolder.createDateView = (TextView) convertView.findViewById(R.id.tv_create_date);
        viewHolder.uploadFailView = (TextView) convertView.findViewById(R.id.tv_upload_fail);
        viewHolder.videoLongView = (TextView) convertView.findViewById(R.id.tv_video_long);
        viewHolder.deleteButton = (Button) convertView.findViewById(R.id.delete);

        convertView.setTag(viewHolder);

        return convertView;
    }


    @Override
    public void fillValues(final int position, View convertView) {

        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        VideoDraft draft = drafts.get(position);

        //上传失败的显示
        if (draft.getType() == 1)
            viewHolder.uploadFailView.setVisibility(View.VISIBLE);
        else
            viewHolder.uploadFailView.setVisibility(View.GONE);
        //截图
        if (!TextUtils.isEmpty(draft.getImagePath())) {
            // The image file is decoded on every bind. BitmapFactory.decodeFile returns null for a
            // file it cannot decode, which leaves the image empty.
            Bitmap bm = BitmapFactory.decodeFile(draft.getImagePath());
            viewHolder.imageView.setImageBitmap(bm);
        } else {
            // Clearing the bitmap stops a recycled row from showing the previous draft's
            // screenshot.
            viewHolder.imageView.setImageBitmap(null);
        }
        //时间
        Date date = new Date(draft.getDateline());
        // getDateline goes to Date unscaled, so it must already be in milliseconds, unlike the
        // seconds timestamps the flip adapters multiply by 1000.
        viewHolder.createDateView.setText(TimeUtil.formatLocalizedDateTime(date));

        //时长
        viewHolder.videoLongView.setText(PublishVideo.formatDuration(context, draft.getVideotime()));

        //删除
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured here. A new listener is set on each bind, so a
                // reused row reports the position it currently shows.
                deleteListener.onDeleteClick(position);
            }
        });
    }

    /**
     * Replaces the list read by getCount, getItem and fillValues; the list view picks up the new
     * contents on its next refresh.
     */
    public void setDrafts(List<VideoDraft> drafts) {
        this.drafts = drafts;
    }

    /**
     * Caches the image, three text views and the delete button of one swipe row, set in
     * generateView and read in fillValues.
     */
    static final class ViewHolder {
        ImageView imageView;
        TextView createDateView;
        TextView videoLongView;
        TextView uploadFailView;
        Button deleteButton;
    }
}
