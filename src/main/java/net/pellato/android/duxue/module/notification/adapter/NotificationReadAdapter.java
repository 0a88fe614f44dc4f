/*
 * Shows each ClassMessageUser as an avatar and a name, recycling views through a ViewHolder kept
 * in the view's tag. The list is stored as given and read on every call.
 */
package net.pellato.android.duxue.module.notification.adapter;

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

import net.pellato.android.duxue.entity.response.ClassesShowClassMessageUserListResponse;

public class NotificationReadAdapter extends BaseAdapter {
    private static final String TAG = NotificationReadAdapter.class.getSimpleName();
    
    private Context context;
    private List<ClassesShowClassMessageUserListResponse.ClassMessageUser> users;

    public NotificationReadAdapter(
            Context context,
            List<ClassesShowClassMessageUserListResponse.ClassMessageUser> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return getUserAt(position);
    }

    public ClassesShowClassMessageUserListResponse.ClassMessageUser getUserAt(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not a user id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false resolves the item root's layout
            // params from the parent. The AdapterView itself adds the returned view, and it throws
            // if a child is attached here instead.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_contact, parent,
                    false);
            holder = new ViewHolder();
            holder.avatar = (ImageView)convertView.findViewById(R.id.aahiv_avatar);
            holder.name = (TextView)convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ClassesShowClassMessageUserListResponse.ClassMessageUser cmUser = getUserAt(position);
        // df_avatar is passed as the default image resource for the avatar.
        ImageUtil.loadImage(context, holder.avatar, cmUser.getAvatar(), R.drawable.df_avatar);
        holder.name.setText(cmUser.getUname());

        return convertView;
    }

    static final class ViewHolder {
        ImageView avatar;
        TextView name;
    }

}
