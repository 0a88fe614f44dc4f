/*
 * Binds a flat list of Contact entries to rows with an avatar and a name, using a single row type.
 * Chat rooms, type 3, get a theme-resolved group avatar and a generated name when theirs is empty.
 * Single users, types 1 and 2, get their small avatar loaded by URL and show the "me" string when
 * their id matches the current user's.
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
import com.j256.ormlite.dao.Dao;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;

public class ContactListAdapterNew extends BaseAdapter {
    private static final String TAG = ContactListAdapterNew.class.getSimpleName();
    Context context;
    List<Contact> contacts;
    LayoutInflater inflater;

    public ContactListAdapterNew(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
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

    /**
     * A single view type means every recycled row comes from the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wechat_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.head);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.msgCount = (TextView) convertView.findViewById(R.id.msg_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Contact contact = contacts.get(position);
        // type 3: chat room; types 1 and 2: single users
        if (contact.getType() == 3) {
            // The fallback name is written back into the Contact, so it persists in the list. For
            // example, a room with id 42 and no name becomes the no-name-group string followed by
            // "42".
            contact.setRoomName(TextUtils.isEmpty(contact.getRoomName()) ? context.getResources().getString(R.string.no_name_group) + contact.getId() : contact.getRoomName());
            holder.nameView.setText(contact.getRoomName());
            int groupAvatar = ThemeUtils.resolveThemeAttribute(context, R.attr.groupAvatarImageView).resourceId;
            holder.avatar.setImageResource(groupAvatar);
        } else if (contact.getType() == 1 || contact.getType() == 2) {
            String avatarUrl = "";
            // Falls back to an empty URL when there is no avatar or no small size; that URL is
            // passed on together with the df_avatar placeholder resource.
            if (contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall())) {
                avatarUrl = contact.getAvatar().getSmall();
            }
            if (Common.getInstance().getCurrentUserId() == contact.getId()) {
                holder.nameView.setText(R.string.me);
            } else {
                holder.nameView.setText(contact.getScreenName());
            }
            ImageUtil.loadImage(context, holder.avatar, avatarUrl, R.drawable.df_avatar);
        }

        return convertView;
    }

    /**
     * Fetches the ORMLite DAO for ChatMessage from the shared DatabaseHelper instance.
     */
    private Dao<ChatMessage, Integer> getChatMessageDao() {
        return DatabaseHelper.getInstance().getDao(ChatMessage.class);
    }

    class ViewHolder {
        ImageView avatar;
        TextView nameView;
        public TextView msgCount;
    }
}
