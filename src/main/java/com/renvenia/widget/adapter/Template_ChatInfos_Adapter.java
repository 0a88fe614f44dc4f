/*
 * Shows chat members from Contact objects in the cells of an adapter view, using a caller-supplied
 * item layout with an avatar, a screen name and a delete badge. Contacts of type -2 and -3 stand
 * for the add and remove controls and show only an icon. Other contacts show avatar and name, with
 * the delete badge driven by the shared MyApplication.deleteMode flag. The chosen layout must
 * contain the bg, textview and shanchu views that getView looks up.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;
import com.renvenia.util.TextUtil;

import java.util.List;

import net.pellato.android.duxue.common.widget.AutoAdjustHeightCircleImageView;
import net.pellato.android.duxue.entity.bean.Contact;

public class Template_ChatInfos_Adapter extends BaseAdapter {
    Context context;
    List<Contact> contacts;
    LayoutInflater inflater;
    /**
     * Layout resource inflated for every cell; it must hold views with ids bg, textview and
     * shanchu of the types getView casts them to.
     */
    int itemLayoutId;
    private float density;
    int itemWidth;

    public Template_ChatInfos_Adapter(Context context, List<Contact> contacts, int itemLayoutId, int itemWidth) {
        this.itemWidth = itemWidth;

        this.context = context;
        this.contacts = contacts;
        this.itemLayoutId = itemLayoutId;
        density = context.getResources().getDisplayMetrics().density;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // A single view type lets any recycled cell serve any position, so add, remove and member
        // cells all share one ViewHolder shape.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no cell to reuse, inflate itemLayoutId and cache its three views on the tag;
        // otherwise read back the cached holder.
        if (null == convertView) {

            convertView = inflater.inflate(itemLayoutId, null);
            viewHolder = new ViewHolder();
            viewHolder.avatarView = (AutoAdjustHeightCircleImageView) convertView.findViewById(R.id.bg);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textview);
            viewHolder.deleteView = (ImageView) convertView.findViewById(R.id.shanchu);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Contact contact = contacts.get(position);
        // A missing contact or screen name becomes an empty string, so TextUtil.clean always
        // receives a non-null value.
        String screenname = "";
        if (null == contact || null == contact.getScreenName()) {
        } else {
            screenname = contact.getScreenName();
        }
        screenname = TextUtil.clean(screenname);

        // imageUrl stays empty when the contact, its avatar or the small URL is missing; each
        // branch below passes it to ImageUtil with a drawable chosen by type.
        String imageUrl = "";
        if (null == contact || null == contact.getAvatar() || null == contact.getAvatar().getSmall()) {
        } else {
            imageUrl = contact.getAvatar().getSmall();
        }

        // type -2 is the "add member" item, -3 the "remove member" item
        if (-2 == contact.getType()) {
            // INVISIBLE hides the badge and name while keeping the space they take in the cell.
            viewHolder.deleteView.setVisibility(View.INVISIBLE);
            viewHolder.textView.setVisibility(View.INVISIBLE);

            ImageUtil.loadImage(context, viewHolder.avatarView, imageUrl, R.drawable.info_icon_add);
        } else if (-3 == contact.getType()) {
            viewHolder.deleteView.setVisibility(View.INVISIBLE);
            viewHolder.textView.setVisibility(View.INVISIBLE);
            ImageUtil.loadImage(context, viewHolder.avatarView, imageUrl, R.drawable.info_icon_minus);
        } else {
            // MyApplication.deleteMode is a shared static flag. In delete mode every member
            // except the one at position 0 shows the badge.
            if (MyApplication.deleteMode && position != 0) {
                viewHolder.deleteView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteView.setVisibility(View.INVISIBLE);
            }
            // Member cells set badge visibility, name visibility and text on every bind, which
            // undoes the INVISIBLE state a recycled add or remove cell may carry.
            ImageUtil.loadImage(context, viewHolder.avatarView, imageUrl, R.drawable.df_avatar);
            viewHolder.textView.setVisibility(View.VISIBLE);
            viewHolder.textView.setText(screenname);

        }
        return convertView;
    }

    /**
     * Caches the avatar, name view and delete badge of one cell; it is stored in the tag and read
     * back on reuse.
     */
    class ViewHolder {
        AutoAdjustHeightCircleImageView avatarView;
        TextView textView;
        ImageView deleteView;

    }


}
