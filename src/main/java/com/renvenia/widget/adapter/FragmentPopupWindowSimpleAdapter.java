/*
 * Shows the user's classes in a popup list, one row per SchoolClass. Rows with user type 1 show a
 * class the user manages, and all other rows show a child's name with the school and class. The
 * row whose id and uid both match Common's current class is drawn in orange with pressed-style
 * icons, and a new-message icon appears when the message count is positive. The section title is
 * shown on the first row and hidden when a row's user type matches the row above, which is why
 * getView reads the previous element of the list.
 */
package com.renvenia.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.entity.bean.SchoolClass;

/**
 * 弹出框中班级列表的适配器
 * 
 */
public class FragmentPopupWindowSimpleAdapter extends BaseAdapter {
    private List<SchoolClass> classes;
    private Context context;
    
    public FragmentPopupWindowSimpleAdapter(Context context, List<SchoolClass> classes) {
        this.classes = classes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return classes.size();
    }

    @Override
    public Object getItem(int position) {
        // Delegates to getSchoolClass so callers that want the typed object need not cast.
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
        ViewHold holder;
        // There is only one layout, so a non-null convertView is always reused with its ViewHold
        // tag.
        if (convertView == null) {
            holder = new ViewHold();
            convertView = LayoutInflater.from(context).inflate(R.layout.wechat_popuwindow_listview_item, null);
            holder.className = (TextView) convertView.findViewById(R.id.class_name);
            holder.newMessageIcon = (ImageView) convertView.findViewById(R.id.ic_new_message);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.popupText = (TextView) convertView.findViewById(R.id.tv_popup_window);
            holder.studentDetail = (TextView) convertView.findViewById(R.id.tv_student_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHold) convertView.getTag();
        }

        // 显示数据
        SchoolClass schoolClass = getSchoolClass(position);
        String className = schoolClass.getClassName();
        //消息数目
        int msgCount = schoolClass.getMsgCount();

        // 教老师显示老师的身份和班级名称。教孩子显示孩子的名字和班级
        if (schoolClass.getUserType().intValue()==1) {
            // Type 1 shows the managed-class title and the class name without a detail line; any
            // other type shows the child's screen name plus "school  class" in the detail line.
            holder.popupText.setText(R.string.my_manage_class);
            holder.className.setText(className);
            holder.studentDetail.setVisibility(View.GONE);
        } else {
            holder.popupText.setText(R.string.my_baby_class);
            holder.className.setText(schoolClass.getScreenName());
            holder.studentDetail.setVisibility(View.VISIBLE);
            holder.studentDetail.setText(schoolClass.getSchoolName() + "  " + className);
        }

       
        // Both id and uid must match, so the same class listed once as teacher and once as parent
        // is highlighted only for the entry matching the current class's uid.
        if (schoolClass.getId() == Common.getInstance().getCurrentClass().getId()&&schoolClass.getUid() == Common.getInstance().getCurrentClass().getUid()) {
            holder.className.setTextColor(context.getResources().getColor(R.color.dark_orange));
            holder.studentDetail.setTextColor(context.getResources().getColor(R.color.orange));
            if (schoolClass.getUserType().intValue()==1) {
                holder.typeIcon.setImageResource(R.drawable.icon_teacher_press_garten);
            } else {
                holder.typeIcon.setImageResource(R.drawable.icon_baby_nor_garten_press);
            }
        } else {
            holder.className.setTextColor(context.getResources().getColor(R.color.white));
            holder.studentDetail.setTextColor(context.getResources().getColor(R.color.white));
            if (schoolClass.getUserType().intValue()==1) {
                holder.typeIcon.setImageResource(R.drawable.icon_teacher_nor_garten);
            } else {
                holder.typeIcon.setImageResource(R.drawable.icon_baby_nor_garten_nor);
            }
        }
        
        // 收到了新消息
        if (msgCount>0) {
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
            // they have new messages.
            holder.newMessageIcon.setVisibility(View.VISIBLE);
        }else
        {
            holder.newMessageIcon.setVisibility(View.INVISIBLE);
        }

        // 老师和家长都需要显示title
        if (position == 0) { // 第一个条目总是显示标题
            holder.popupText.setVisibility(View.VISIBLE);
        } else {
            // 如果当前和上一个条目的类型一样就不显示，否则显示，第一个条目总是显示标题
            if (schoolClass.getUserType()==classes.get(position-1).getUserType()) {
                // The title is hidden when this row's getUserType() and the previous row's compare
                // equal with ==, so a run of same-type rows carries one title at its top.
                holder.popupText.setVisibility(View.GONE);
            }else
            {
                holder.popupText.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's views and keeps the title, name and detail lines separate so the two user
     * types can fill them differently.
     */
    class ViewHold {
        TextView popupText;
        TextView className; // 班级名称
        TextView studentDetail; // 学校和班级名称
        ImageView newMessageIcon; // 新消息
        ImageView typeIcon; // 老师或者学生
    }
}
