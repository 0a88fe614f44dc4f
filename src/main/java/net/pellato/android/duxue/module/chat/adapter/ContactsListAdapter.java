/*
 * Expandable list adapter that shows contacts in named groups: groupNames[i] is the title of the
 * group whose members are groups[i]. Group headers show the name with an open or close indicator.
 * Child rows follow the same room versus single-user rendering as the flat contact list, and label
 * the current user with the teacher variant of the "me" string. The current user id is read once,
 * at construction.
 */
package net.pellato.android.duxue.module.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.bean.Contact;

public class ContactsListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private String[] groupNames;
    /**
     * Matches groupNames by index; a null entry is allowed and counts as an empty group in
     * getChildrenCount.
     */
    private List<Contact>[] groups;
    /**
     * Read once in the constructor; every child row compares against this value.
     */
    private int currentUserId;

    public ContactsListAdapter(Context context, String[] groupNames, List<Contact>[] groups) {
        this.context = context;
        this.groupNames = groupNames;
        this.groups = groups;
        this.currentUserId = Common.getInstance().getCurrentUserId();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getContact(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupContacts(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child ids are only the position within the group, so two groups can share an id;
     * hasStableIds returns false to match.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getGroupCount() {
        // The group count comes from groups, so groupNames must have at least as many entries.
        return groups.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups[groupPosition] == null ? 0 : groups[groupPosition].size();
    }

    public Contact getContact(int groupPosition, int childPosition) {
        return groups[groupPosition].get(childPosition);
    }

    public List<Contact> getGroupContacts(int groupPosition) {
        return groups[groupPosition];
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header view is inflated on every call and convertView is not reused, so no header
        // state carries over from another group.
        View groupView = LayoutInflater.from(context).inflate(R.layout.item_lv_about, parent, false);
        TextView title = (TextView) groupView.findViewById(R.id.tv_title);
        ImageView expandIndicator = (ImageView) groupView.findViewById(R.id.iv_expand_indicator);
        title.setText(groupNames[groupPosition]);
        // Expanded groups get the close drawable and collapsed groups get the open drawable.
        if (isExpanded) {
            expandIndicator.setImageResource(R.drawable.drawable_expand_close);
        } else {
            expandIndicator.setImageResource(R.drawable.drawable_expand_open);
        }
        return groupView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.wechat_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.head);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.msgCount = (TextView) convertView.findViewById(R.id.msg_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the same list that getGroupContacts returns, so the row matches what getChild and
        // getContact give for this position.
        Contact contact = getGroupContacts(groupPosition).get(childPosition);
        // type 3: chat room; types 1 and 2: single users
        if (contact.getType() == 3) {
            // As in the flat list, a blank room name is replaced and stored on the Contact. For
            // example, id 7 becomes the no-name-group string plus "7".
            contact.setRoomName(TextUtils.isEmpty(contact.getRoomName()) ? context.getString(R.string.no_name_group) + contact.getId() : contact.getRoomName());
            holder.nameView.setText(contact.getRoomName());
            int groupAvatar = ThemeUtils.resolveThemeAttribute(context, R.attr.groupAvatarImageView).resourceId;
            holder.avatar.setImageResource(groupAvatar);
        } else if (contact.getType() == 1 || contact.getType() == 2) {
            String avatarUrl = "";
            if (contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall())) {
                avatarUrl = contact.getAvatar().getSmall();
            }
            if (currentUserId == contact.getId()) {
                holder.nameView.setText(R.string.me_teacher);
            } else {
                holder.nameView.setText(contact.getScreenName());
            }
            // Unlike the flat list, placeholder resource 0 is passed, so no drawable resource is
            // named for missing avatars.
            ImageUtil.loadImage(context, holder.avatar, avatarUrl, 0);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        ImageView avatar;
        TextView nameView;
        public TextView msgCount;
    }

}
