/*
 * Binds a list of Contact objects to grid cells, each showing a round avatar and the contact's
 * screen name. getView inflates item_gv_contact only when no recycled cell is given, keeps the
 * cell's two child views in a ViewHolder stored as the view's tag, and refills them from the
 * contact at that position on every call.
 */
package net.pellato.android.duxue.module.home.leave.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.widget.AutoAdjustHeightCircleImageView;
import net.pellato.android.duxue.entity.bean.Contact;

/**
 * ContactsGridViewAdapter
 * 主要作用: 电话簿 GridView Adapter 类
 */
public class ContactsGridViewAdapter extends BaseAdapter {
    private static final String logTag = ContactsGridViewAdapter.class.getSimpleName();
    private Context context;
    private TypedArray styleAttributes;
    private List<Contact> contacts;
    private Map<String, Integer> contactIndexMap;
    private int columnCount;
    private int rowCount;

    /**
     * 构造方法
     */
    public ContactsGridViewAdapter(Context context, List<Contact> contacts, Map<String,Integer> contactIndexMap) {
        this.context = context;
        this.contacts = contacts;
        this.contactIndexMap = contactIndexMap;
    }

    @Override
    public int getCount() {
        // The cell count is the list size, so an empty list gives an empty grid.
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not tied to a contact and move when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false lets the item layout's params be resolved
            // against the grid without adding the cell to it here.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_gv_contact, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (AutoAdjustHeightCircleImageView) convertView.findViewById(R.id.aahiv_avatar);
            holder.nameView   = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Contact contact = this.contacts.get(position);
        // Both branches set an image, so a recycled cell never keeps the previous contact's
        // avatar; a contact with no avatar gets df_avatar directly.
        if (contact.getAvatar() != null) {
            ImageUtil.loadImage(this.context, holder.avatarView, contact.getAvatar().getSmall(), R.drawable.df_avatar);
        } else {
            holder.avatarView.setImageResource(R.drawable.df_avatar);
        }
        holder.nameView.setText(contacts.get(position).getScreenName());
        return convertView;
    }

    /**
     * Holds one cell's avatar and name views so rebinding skips findViewById.
     */
    static final class ViewHolder {
        AutoAdjustHeightCircleImageView avatarView;
        TextView nameView;
    }
}
