/*
 * Binds SchoolClass entries to rows of item_select_class_list, keeping the row's single TextView
 * as the view's tag instead of a holder object. The type passed to the constructor applies to
 * every row.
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

import net.pellato.android.duxue.entity.bean.SchoolClass;

/**
 * Classes (type 1) or schools (type 2) to start a group chat in. A class row shows its class
 * name, a school row its school name. A null list counts as empty.
 */
public class SelectClassListAdapter extends BaseAdapter {

    private Context context;
    private int type;
    private List<SchoolClass> classes;

    public SelectClassListAdapter(Context context, int type, List<SchoolClass> classes) {
        this.context = context;
        this.type = type;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes == null ? 0 : classes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the same entry as getSchoolClass, typed as Object for the adapter contract.
        return getSchoolClass(position);
    }

    public SchoolClass getSchoolClass(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView nameView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_class_list, null);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            // The TextView itself is the tag; a recycled row reads it back below instead of
            // calling findViewById again.
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        SchoolClass schoolClass = getSchoolClass(position);
        // Only type 2 picks the school name; type 1, or any other value such as 3, shows the class
        // name.
        nameView.setText(type == 2 ? schoolClass.getSchoolName() : schoolClass.getClassName());
        return convertView;
    }
}
