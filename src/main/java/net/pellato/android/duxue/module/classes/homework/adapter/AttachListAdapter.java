/*
 * Fills a list view with one row per server-side homework attachment, taken from the list passed
 * to the constructor. The list is kept by reference, not copied, so later edits to it show up once
 * the host calls notifyDataSetChanged. getView reuses recycled rows through a ViewHolder stored in
 * the row's tag. It then picks the row's look from the end of the saved file name: images load a
 * remote thumbnail through ImageUtil and hide the size, while every other file gets a fixed icon
 * by document type plus a readable size.
 */
package net.pellato.android.duxue.module.classes.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.DecimalFormat;
import java.util.List;

import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;

public class AttachListAdapter extends BaseAdapter {

    private Context context;
    private List<TeachersShowTeacherHomeworkResponse.Homework.Attach> attaches;

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnFail(R.drawable.df_img).build();

    public AttachListAdapter(Context context, List<TeachersShowTeacherHomeworkResponse.Homework.Attach> attaches) {
        this.context = context;
        this.attaches = attaches;
    }

    @Override
    public int getCount() {
        return attaches.size();
    }

    @Override
    public Object getItem(int position) {
        return attaches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it follows the slot rather than the attachment when
        // the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Only newly inflated rows look up their child views; a recycled convertView already
        // carries its ViewHolder from setTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_lv_create_homework_attach_file, parent, false);
            vh = new ViewHolder();
            vh.icon = (ImageView) convertView.findViewById(R.id.aahiv_add);
            vh.sizeText = (TextView) convertView.findViewById(R.id.tv_file_size);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        TeachersShowTeacherHomeworkResponse.Homework.Attach attach = attaches.get(position);
        String fileName = attach.getSaveName();
        // The type comes from a case-sensitive suffix match on the save name, so a name ending in
        // upper-case JPG falls through to the unknown icon.
        if (fileName.endsWith("jpg") || fileName.endsWith("png")
                || fileName.endsWith("jpeg")) {
            ImageUtil.loadImage(context, vh.icon, StringUtils.getImageUrl(attach.getSavePath()), R.drawable.df_img);
            // The size label is hidden for images because the thumbnail fills the row. Every other
            // branch must show it again, since a recycled row may have hidden it.
            vh.sizeText.setVisibility(View.GONE);
        } else {
            vh.sizeText.setVisibility(View.VISIBLE);
            if (fileName.endsWith("doc") || fileName.endsWith("docx")) {
                vh.icon.setImageResource(R.drawable.word);
            } else if (fileName.endsWith("ppt") || fileName.endsWith("pptx")) {
                vh.icon.setImageResource(R.drawable.ppt);
            } else if (fileName.endsWith("txt")) {
                vh.icon.setImageResource(R.drawable.txt);
            } else if (fileName.endsWith("xls") || fileName.endsWith("xlsx")) {
                vh.icon.setImageResource(R.drawable.excel);
            } else {
                vh.icon.setImageResource(R.drawable.unknown);
            }
        }
        // The unit is chosen by byte count, with up to two decimals: 512 gives "512Byte", 1536
        // gives 1536/1024 = "1.5KB", and 2621440 gives 2621440/1048576 = "2.5MB".
        DecimalFormat format = new DecimalFormat("#.##");
        String text;
        if (attach.getSize() < 1024) {
            text = format.format(attach.getSize()) + "Byte";
        } else if (attach.getSize() < 1024 * 1024) {
            text = format.format(attach.getSize() / 1024f) + "KB";
        } else {
            text = format.format(attach.getSize() / (1024f * 1024f)) + "MB";
        }
        vh.sizeText.setText(text);

        return convertView;
    }

    /**
     * Caches the two child views of a row so that rebinding avoids repeated findViewById calls.
     */
    static final class ViewHolder {
        ImageView icon;
        TextView sizeText;
    }

}
