/*
 * Lists the people registered to pick up a student, with one row per person showing avatar, name,
 * relationship and phone, plus whether that person is today's pick-up person and whether they are
 * the default. getView recycles rows through a ViewHolder kept in the tag, fills the row from the
 * transfer at that position and wires up its controls. Clicks on edit, delete, make-today and
 * set-default go to the OnOperateListener together with the row position. A tap on the avatar
 * opens ShowImagesPagerActivity directly. The adapter never changes the list itself.
 */
package net.pellato.android.duxue.module.home.pickup.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

public class PickUpOfStudentAdapter extends BaseAdapter {

    private Context context;

    /**
     * Receives row actions; it must be set through setListener before any row control is clicked,
     * because the handlers call it without a check.
     */
    private OnOperateListener listener;

    private List<SchoolStudentTransfers> transfers;

    public interface OnOperateListener {

        void onEdit(int position);

        void delete(int position);

        void onMakeToPickUp(int position);

        void onSetDefault(int position);
    }

    public PickUpOfStudentAdapter(Context context, List<SchoolStudentTransfers> transfers) {
        this.context = context;
        this.transfers = transfers;
    }

    public void setListener(OnOperateListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return transfers.size();
    }

    @Override
    public Object getItem(int position) {
        return getTransfer(position);
    }

    public SchoolStudentTransfers getTransfer(int position) {
        return transfers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pick_up_student, null);
            viewHolder = new ViewHolder();
            viewHolder.headerImage = (ImageView) convertView.findViewById(R.id.iv_header);
            viewHolder.checkImage = (ImageView) convertView.findViewById(R.id.iv_is_check);
            viewHolder.defaultImage = (ImageView) convertView.findViewById(R.id.iv_default);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_pick_up_name);
            viewHolder.relationText = (TextView) convertView.findViewById(R.id.tv_relationship);
            viewHolder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone_num);
            viewHolder.editText = (TextView) convertView.findViewById(R.id.tv_edit);
            viewHolder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
            viewHolder.makeToPickUpLayout = (LinearLayout) convertView.findViewById(R.id.ll_make_to_pick_up);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SchoolStudentTransfers transfer = getTransfer(position);

        // The avatar is a map keyed by size name. The small entry is cast to String for the
        // thumbnail. Without that entry the image is reset to resource 0, so a recycled row keeps
        // no old picture.
        if (transfer.getAvatar() != null && transfer.getAvatar().get("small") != null) {
            ImageUtil.loadImage(context, viewHolder.headerImage, (String) transfer.getAvatar().get("small"), 0);
        } else {
            viewHolder.headerImage.setImageResource(0);
        }

        // isDefault and isToday are compared with exact ints, so only the value 1 selects the
        // first drawable and every other value selects the second.
        if (transfer.getIsDefault() == 1) {
            viewHolder.defaultImage.setImageResource(R.drawable.btn_default_norx);
        } else {
            viewHolder.defaultImage.setImageResource(R.drawable.btn_default_pressx);
        }

        viewHolder.nameText.setText(transfer.getTransferName());
        viewHolder.phoneText.setText(transfer.getTelephone());
        viewHolder.relationText.setText(transfer.getRelation());

        if (transfer.getIsToday() == 1) {
            viewHolder.checkImage.setImageResource(R.drawable.btn_choose_press);
        } else {
            viewHolder.checkImage.setImageResource(R.drawable.btn_choose_nor);
        }

        // Listeners are set again on every getView, so the handlers of a recycled row refer to the
        // current position and the transfer captured in these final variables.
        viewHolder.makeToPickUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a person who is not already marked for today is reported; tapping the row
                // of today's pick-up person does nothing.
                if (transfer.getIsToday() == 0) {
                    listener.onMakeToPickUp(position);
                }
            }
        });

        viewHolder.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transfer.getAvatar() != null) {
                    ArrayList<ImageAttachment> attachments = new ArrayList<>();
                    ImageAttachment media = new ImageAttachment();
                    // The viewer gets the super entry of the avatar map, while the list row shows
                    // the small one.
                    media.setPhoto((String) transfer.getAvatar().get("super"));
                    attachments.add(media);

                    Intent intent = new Intent(context, ShowImagesPagerActivity.class);
                    intent.putExtra("attachments", attachments);
                    intent.putExtra("current_index", 0);
                    intent.putExtra("do_not_change", true);
                    context.startActivity(intent);
                }
            }
        });

        viewHolder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit(position);
            }
        });

        viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.delete(position);
            }
        });

        viewHolder.defaultImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set-default is reported only when isDefault is 0, so tapping the current default
                // does nothing.
                if (transfer.getIsDefault() == 0) {
                    listener.onSetDefault(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's views once per inflated row, so binding a row again skips findViewById.
     */
    private class ViewHolder {

        ImageView headerImage;

        ImageView checkImage;

        ImageView defaultImage;

        TextView nameText;

        TextView relationText;

        TextView phoneText;

        TextView editText;

        TextView deleteText;

        LinearLayout makeToPickUpLayout;
    }
}
