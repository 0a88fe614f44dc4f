/*
 * Lists contacts as a single section, with a header only above the first row; the role given at
 * construction picks the header text. Rows are recycled through a ViewHolder kept in the view's
 * tag and filled with the contact's small avatar and screen name.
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
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;

public class SchoolContactsAdapter extends BaseAdapter {
    private Context context;
    private List<Contact> contacts;
    // 0 shows the teacher header, anything else the family member header
    private int role = 0;

    /**
     * Leaves role at 0, so lists built this way show the teacher header.
     */
    public SchoolContactsAdapter(Context context, List<Contact> contacts) {
        this.context = context;
        this.contacts = contacts;
    }

    public SchoolContactsAdapter(Context context, List<Contact> contacts, int role) {
        this.context = context;
        this.contacts = contacts;
        this.role = role;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    public Contact getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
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

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Contact contact = getContact(position);
        // getAvatar() must not return null, since getSmall() is called on its result; df_avatar is
        // the fallback image.
        ImageUtil.loadImage(context, holder.avatar, contact.getAvatar().getSmall(), R.drawable.df_avatar);

        holder.detail.setText(contacts.get(position).getScreenName());


        // Only row 0 carries a header. Every other row hides it, so a recycled former first row
        // does not keep showing it. Example: with role 1 and three contacts, row 0 shows
        // family_member and rows 1 and 2 show no header.
        if (position == 0) {
            holder.statusTitle.setVisibility(View.VISIBLE);
            if(role==0)
            holder.statusTitle.setText(R.string.teacher);
            else holder.statusTitle.setText(R.string.family_member);
        } else {
            holder.statusTitle.setVisibility(View.GONE);
        }


        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView detail, statusTitle;
    }
}
