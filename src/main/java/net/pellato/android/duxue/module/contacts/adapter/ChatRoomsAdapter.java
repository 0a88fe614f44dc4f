/*
 * Shows two lists of chat rooms as one list, with class rooms first, then school rooms, and a
 * section header where each group starts. getCount and getContact treat the two lists as one index
 * range, so each position from 0 to getCount()-1 maps to one contact. getView reuses recycled rows
 * through a ViewHolder stored as the view's tag. It then sets the header, room name, class label
 * and icon for that contact.
 */
package net.pellato.android.duxue.module.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class ChatRoomsAdapter extends BaseAdapter {
    /**
     * Both lists must be non-null, since getCount and getContact read their sizes without checks.
     */
    private List<Contact> classRooms;
    private List<Contact> schoolRooms;
    private Context context;

    public ChatRoomsAdapter(Context context, List<Contact> classRooms, List<Contact> schoolRooms) {
        this.context = context;
        this.classRooms = classRooms;
        this.schoolRooms = schoolRooms;
    }

    /**
     * Only swaps the list reference and does not notify observers, so the list view is not told of
     * the change here.
     */
    public void setClassRooms(List<Contact> classRooms) {
        this.classRooms = classRooms;
    }

    public void setSchoolRooms(List<Contact> schoolRooms) {
        this.schoolRooms = schoolRooms;
    }

    @Override
    public int getCount() {
        return classRooms.size() + schoolRooms.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    // Class rooms come first, followed by school rooms.
    public Contact getContact(int position) {
        Contact contact;
        // Positions below the class count index classRooms directly; the rest are shifted down by
        // that count. Example: with 3 class rooms and 2 school rooms, position 4 gives
        // schoolRooms.get(1).
        if (position < classRooms.size()) contact = classRooms.get(position);
        else contact = schoolRooms.get(position - classRooms.size());
        return contact;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main_tab_contacts, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.statusTitle = (TextView) convertView.findViewById(R.id.tv_status_title);
            holder.className = (TextView) convertView.findViewById(R.id.tv_class_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Contact contact = getContact(position);
        holder.detail.setText(contact.getRoomName());

        // Section headers: one before the first class room, one before the first school room
        if (position == 0 && !classRooms.isEmpty()) {
            holder.statusTitle.setVisibility(View.VISIBLE);
            holder.statusTitle.setText(R.string.class_group_chat);
        } else if (position == classRooms.size()) {
            holder.statusTitle.setVisibility(View.VISIBLE);
            holder.statusTitle.setText(R.string.school_group_chat);
        } else {
            // Hiding the header explicitly matters because a recycled row may still show one from
            // its earlier position.
            holder.statusTitle.setVisibility(View.GONE);
        }
        // A class room with a class name shows that name as an extra label. A class room without
        // one falls to the third branch and gets only the class icon.
        if (contact.getRoomType() == Contact.ROOM_TYPE.ROOM_CLASS && contact.getClassName() != null) {
            holder.className.setVisibility(View.VISIBLE);
            holder.className.setText(contact.getClassName());
            holder.avatar.setImageResource(R.drawable.icon_classes_chat);
        } else if (contact.getRoomType() == Contact.ROOM_TYPE.ROOM_SCHOOL) {
            holder.avatar.setImageResource(R.drawable.icon_school_chat);
            holder.className.setVisibility(View.GONE);
        } else if (contact.getRoomType() == Contact.ROOM_TYPE.ROOM_CLASS) {
            holder.avatar.setImageResource(R.drawable.icon_classes_chat);
            holder.className.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView detail, statusTitle, className;
    }
}
