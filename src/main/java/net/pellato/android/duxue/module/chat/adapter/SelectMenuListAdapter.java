/*
 * Binds ChildMenu entries to rows of item_select_menu_list, caching each row's TextView in its tag
 * so recycling skips the lookup. The list can be swapped later through setData.
 */
package net.pellato.android.duxue.module.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.response.UsersShowMenuListResponse;

/**
 * Sub-menu entries of a service account's menu, one name per row.
 */
public class SelectMenuListAdapter extends BaseAdapter {

    private Context context;
    private List<UsersShowMenuListResponse.ChildMenu> childMenus;

    public SelectMenuListAdapter(Context context, List<UsersShowMenuListResponse.ChildMenu> childMenus) {
        this.context = context;
        this.childMenus = childMenus;
    }

    /**
     * Only swaps the list reference; notifyDataSetChanged must follow for the rows to show the new
     * entries.
     */
    public void setData(List<UsersShowMenuListResponse.ChildMenu> childMenus) {
        this.childMenus = childMenus;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so a list view can be attached before any menus arrive.
        return childMenus == null ? 0 : childMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return getChildMenu(position);
    }

    public UsersShowMenuListResponse.ChildMenu getChildMenu(int position) {
        return childMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_menu_list, null);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        // Each bind sets the text again, so a recycled row never keeps the previous entry's name.
        nameView.setText(getChildMenu(position).getCategoryName());
        return convertView;
    }
}
