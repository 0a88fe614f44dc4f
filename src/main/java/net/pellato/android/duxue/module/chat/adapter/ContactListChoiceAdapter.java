/*
 * Binds contacts to rows of the wechat_list_item layout, storing a view holder in each row's tag
 * so a recycled row skips its view lookups. The adapter keeps the caller's list itself rather than
 * a copy, so the list must not be null, and changes to it appear after notifyDataSetChanged.
 */
package net.pellato.android.duxue.module.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * Members of a chat to pick one from: avatar and screen name.
 */
public class ContactListChoiceAdapter extends BaseAdapter {

    private Context context;
    private List<Contact> contacts;

    public ContactListChoiceAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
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
        // The position doubles as the id, so ids do not stay with a contact when the list changes
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params on the layout's root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.wechat_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.head);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Contact contact = contacts.get(position);
        // An empty string stands in for a missing avatar or an empty small url, so loadImage never
        // receives null from this row.
        String avatarUrl = "";
        if (contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall())) {
            avatarUrl = contact.getAvatar().getSmall();
        }
        ImageUtil.loadImage(context, holder.avatar, avatarUrl, R.drawable.df_avatar);
        holder.nameView.setText(contact.getScreenName());
        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView nameView;
    }
}
