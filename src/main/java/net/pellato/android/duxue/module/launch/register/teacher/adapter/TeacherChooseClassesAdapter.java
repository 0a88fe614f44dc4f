/*
 * Binds each SchoolClassAudit to a CheckedTextView row showing the class name, ticked from isCheck
 * and enabled only when its status equals 10. The choice lives in the items themselves: the
 * adapter only reads isCheck, so whatever handles clicks must set the flags and refresh the list.
 */
package net.pellato.android.duxue.module.launch.register.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.bean.SchoolClassAudit;

/**
 * Classes a teacher may apply to join. The checked row is the chosen one; only classes with
 * status 10 can be chosen, the others are shown disabled.
 */
public class TeacherChooseClassesAdapter extends BaseAdapter {

    private Context context;
    private List<SchoolClassAudit> classes;

    public TeacherChooseClassesAdapter(Context context, List<SchoolClassAudit> classes) {
        this.context = context;
        this.classes = classes;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    /**
     * Narrows the return type to SchoolClassAudit so callers need no cast.
     */
    @Override
    public SchoolClassAudit getItem(int position) {
        return classes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView titleView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_choose_classes, null);
            titleView = (CheckedTextView) convertView.findViewById(R.id.ctv_title);
            convertView.setTag(titleView);
        } else {
            titleView = (CheckedTextView) convertView.getTag();
        }
        SchoolClassAudit schoolClassAudit = getItem(position);
        titleView.setText(schoolClassAudit.getClassName());
        // The tick is read from the item on every bind, so recycled rows never show a stale one.
        titleView.setChecked(schoolClassAudit.isCheck());
        // Any status other than 10, e.g. 20, shows the row disabled.
        titleView.setEnabled(schoolClassAudit.getStatus() == 10);
        return convertView;
    }
}
