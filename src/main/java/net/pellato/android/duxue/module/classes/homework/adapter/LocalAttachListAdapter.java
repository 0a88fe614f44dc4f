/*
 * Lists attachments picked on the device for a homework. Each row shows an image thumbnail or a
 * document-type icon with its size, plus a delete icon in EDIT mode. getView reuses rows through a
 * ViewHolder stored in the tag and rebinds every field on each call. The mode and the delete
 * callback are fixed at construction, and the list is kept by reference. Deleting goes through
 * OnDeleteAttachListener with the row position, and the caller is left to change the list and
 * refresh the adapter.
 */
package net.pellato.android.duxue.module.classes.homework.adapter;

import android.content.Context;
import android.net.Uri;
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
import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

public class LocalAttachListAdapter extends BaseAdapter {

    /**
     * VIEW hides the per-row delete icon; EDIT shows it and wires it to the delete listener.
     */
    public static enum Mode {
        VIEW, EDIT
    }

    /**
     * Receives the adapter position of the tapped row; the adapter itself never removes anything
     * from its list.
     */
    public static interface OnDeleteAttachListener {

        public void onDeleteAttach(int position);

    }

    static final class ViewHolder {
        ImageView icon;
        TextView sizeText;
        ImageView deleteIcon;
    }

    private Context context;
    private List<LocalAttach> attaches;
    private OnDeleteAttachListener deleteListener;
    private Mode mode;

    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true)
            .showImageOnFail(R.drawable.df_img)
            .resetViewBeforeLoading(true).build();

    public LocalAttachListAdapter(Context context, List<LocalAttach> attaches, Mode mode,
                                  OnDeleteAttachListener deleteListener) {
        this.context = context;
        this.attaches = attaches;
        this.deleteListener = deleteListener;
        this.mode = mode;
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
        // The position doubles as the id, so ids shift when items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_lv_create_homework_attach_file, parent, false);
            vh = new ViewHolder();
            vh.icon = (ImageView) convertView.findViewById(R.id.aahiv_add);
            vh.sizeText = (TextView) convertView.findViewById(R.id.tv_file_size);
            vh.deleteIcon = (ImageView) convertView.findViewById(R.id.v_delete);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        LocalAttach attach = attaches.get(position);
        String fileName = attach.getName();
        // The icon is cleared first so that a recycled row does not keep the previous file's
        // thumbnail or icon while a new image loads.
        vh.icon.setImageDrawable(null);
        if (fileName.endsWith("jpg") || fileName.endsWith("png")
                || fileName.endsWith("jpeg")) {
            // A local File takes priority over a Uri. If both are null the icon stays blank,
            // because no load is started.
            if (attach.getFile() != null) {
                ImageUtil.loadImage(context, vh.icon,
                        Uri.fromFile(attach.getFile()).toString(), R.drawable.df_img, true);
            } else if (attach.getUri() != null) {
                ImageUtil.loadImage(context, vh.icon, StringUtils.getImageUrl(attach.getUri().toString()),
                        R.drawable.df_img, true);
            }
            vh.sizeText.setVisibility(View.GONE);
        } else {
            vh.sizeText.setVisibility(View.VISIBLE);
            if (fileName.endsWith("doc") || fileName.endsWith("docx")) {
                vh.icon.setImageResource(R.drawable.word);
            } else if (fileName.endsWith("ppt") || fileName.endsWith("pptx")
                    || fileName.endsWith("pps") || fileName.endsWith("ppsx")) {
                vh.icon.setImageResource(R.drawable.ppt);
            } else if (fileName.endsWith("txt")) {
                vh.icon.setImageResource(R.drawable.txt);
            } else if (fileName.endsWith("xls") || fileName.endsWith("xlsx")) {
                vh.icon.setImageResource(R.drawable.excel);
            } else {
                vh.icon.setImageResource(R.drawable.unknown);
            }
        }
        DecimalFormat format = new DecimalFormat("#.##");
        String text;
        // Same unit rule as the server list: under 1024 shows bytes, under 1048576 shows KB, and
        // anything larger shows MB. For example, 3072 bytes gives "3KB".
        if (attach.getSize() < 1024) {
            text = format.format(attach.getSize()) + "Byte";
        } else if (attach.getSize() < 1024 * 1024) {
            text = format.format(attach.getSize() / 1024f) + "KB";
        } else {
            text = format.format(attach.getSize() / (1024f * 1024f)) + "MB";
        }
        vh.sizeText.setText(text);

        // In VIEW mode the icon is hidden, so any listener left over from an earlier bind cannot
        // be reached.
        if (mode == Mode.VIEW) {
            vh.deleteIcon.setVisibility(View.GONE);
        } else {
            vh.deleteIcon.setVisibility(View.VISIBLE);
            // The listener is set again on each bind so that it reports this row's current
            // position.
            vh.deleteIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteListener.onDeleteAttach(position);
                }

            });
        }
        return convertView;
    }

}
