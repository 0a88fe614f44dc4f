/*
 * Lays out four lists back to back in one position space: a lookup subtracts the sizes of the
 * earlier groups to find the group and the index within it, and getView repeats that walk to
 * choose the heading and click handling. The lists are replaced by reference through
 * setAddressBook or the single-group setters, none of which notify, so notifyDataSetChanged must
 * follow them. Clicks go out through OnAttentionListener, except a new parent's avatar, which
 * starts ParentInfoActivity itself. getPositionForSection is public and also decides, inside
 * getView, which student row shows a letter heading.
 */
package net.pellato.android.duxue.module.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.ApiBabyBabiesResponse;
import net.pellato.android.duxue.entity.response.ApiClassesAddressBookResponse;
import net.pellato.android.duxue.module.contacts.ParentInfoActivity;

/**
 * A class's address book in four groups, in this order: my babies, teachers, new parents who
 * have not finished their students' details, and students (sorted by initial). The first row of
 * a group shows its heading; a student row shows its initial when it starts a letter. A
 * teacher's avatar opens the teacher's card; a new parent's avatar opens ParentInfoActivity and
 * its "pay attention" button reminds that parent.
 */
public class ClassContactsAdapter extends BaseAdapter {

    /**
     * The constructor's listener receives both callbacks without a null check, so it must be
     * non-null for teacher avatars and the attention button to work.
     */
    public interface OnAttentionListener {
        void onAttention(Contact newParent);

        void onContactClick(Contact contact);
    }

    private Context context;
    private OnAttentionListener listener;

    /**
     * Every list starts empty so getCount and getItem work before any data arrives; any
     * replacement list must also be non-null, since the size sums call size() on each.
     */
    private List<ApiBabyBabiesResponse.Baby> babies = new ArrayList<>();
    private List<Contact> teachers = new ArrayList<>();
    private List<Contact> newParents = new ArrayList<>();
    private List<Contact> students = new ArrayList<>();

    public ClassContactsAdapter(Context context, OnAttentionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Shows the whole address book. A null book leaves the lists as they are.
     */
    public void setAddressBook(ApiClassesAddressBookResponse.ClassAddressBook addressBook) {
        if (addressBook != null) {
            // The book's own lists are kept, not copied.
            babies = addressBook.getBabies();
            teachers = addressBook.getTeachers();
            newParents = addressBook.getNewParents();
            students = addressBook.getStudents();
        }
    }

    public List<ApiBabyBabiesResponse.Baby> getBabies() {
        return babies;
    }

    public void setBabies(List<ApiBabyBabiesResponse.Baby> babies) {
        this.babies = babies;
    }

    public List<Contact> getTeachers() {
        return teachers;
    }

    public void setTeachers(List<Contact> teachers) {
        this.teachers = teachers;
    }

    public List<Contact> getNewParents() {
        return newParents;
    }

    public void setNewParents(List<Contact> newParents) {
        this.newParents = newParents;
    }

    public List<Contact> getStudents() {
        return students;
    }

    public void setStudents(List<Contact> students) {
        this.students = students;
    }

    @Override
    public int getCount() {
        return babies.size() + teachers.size() + newParents.size() + students.size();
    }

    @Override
    public Object getItem(int position) {
        // Example with 1 baby, 2 teachers, 1 new parent and 3 students: position 4 drops the baby
        // (3), then the teachers (1), then the new parent (0), so it returns students.get(0).
        if (position < babies.size()) {
            return babies.get(position);
        }
        position -= babies.size();
        if (position < teachers.size()) {
            return teachers.get(position);
        }
        position -= teachers.size();
        if (position < newParents.size()) {
            return newParents.get(position);
        }
        return students.get(position - newParents.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The first student row whose initial is the given letter, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        // Student rows start after the other three groups, so the found index is shifted by their
        // total.
        int offset = babies.size() + teachers.size() + newParents.size();
        for (int i = 0; i < students.size(); i++) {
            String initial = students.get(i).getScreenPinyin();
            // section is compared with a char, so callers pass a letter's code such as 'B'; with
            // group sizes 1, 2 and 1 and the first B student at index 2, the result is 6. The scan
            // is linear and runs once for every student row bound.
            if (initial != null && initial.length() > 0 && initial.toUpperCase().charAt(0) == section) {
                return offset + i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_contacts, null);
            holder.catalogView = (TextView) convertView.findViewById(R.id.tv_catalog);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_header);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.attentionView = (TextView) convertView.findViewById(R.id.tv_send_message);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners and visibility are set on every bind, because a recycled row keeps the last
        // row's.
        holder.catalogView.setVisibility(View.GONE);
        holder.attentionView.setVisibility(View.GONE);
        holder.avatarView.setOnClickListener(null);
        // setOnClickListener(null) leaves a View clickable, so clickable is turned off explicitly;
        // setting a listener below turns it back on. attentionView's old listener is not cleared,
        // but the view stays GONE outside the new-parent group, so it cannot be tapped.
        holder.avatarView.setClickable(false);

        Object item = getItem(position);
        if (item instanceof ApiBabyBabiesResponse.Baby) {
            ApiBabyBabiesResponse.Baby baby = (ApiBabyBabiesResponse.Baby) item;
            // Babies come first, so position 0 is the only baby row that gets the group heading.
            // The baby's avatar is read without a null check, so each baby must have one.
            if (position == 0) {
                showCatalog(holder, context.getString(R.string.tab_name_5));
            }
            ImageUtil.loadImage(context, holder.avatarView, baby.getAvatar().getSmall(), R.drawable.df_avatar);
            holder.nameView.setText(baby.getBabyName());
            return convertView;
        }

        final Contact contact = (Contact) item;
        String avatarUrl = contact.getAvatar() != null ? contact.getAvatar().getSmall() : "";
        ImageUtil.loadImage(context, holder.avatarView, avatarUrl, R.drawable.df_avatar);
        holder.nameView.setText(contact.getScreenName());

        // The same subtractions as getItem: below teachers.size() the row is a teacher, then below
        // newParents.size() a new parent, otherwise a student.
        int index = position - babies.size();
        if (index < teachers.size()) {
            if (index == 0) {
                showCatalog(holder, context.getString(R.string.teacher));
            }
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onContactClick(contact);
                }
            });
            return convertView;
        }

        index -= teachers.size();
        if (index < newParents.size()) {
            if (index == 0) {
                showCatalog(holder, context.getString(R.string.parent_not_finish_student_message));
            }
            holder.attentionView.setVisibility(View.VISIBLE);
            holder.attentionView.setText(R.string.pay_attention);
            holder.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAttention(contact);
                }
            });
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ParentInfoActivity.class);
                    // The contact travels as an extra, which the putExtra overloads allow only for
                    // Serializable or Parcelable values.
                    intent.putExtra("contact", contact);
                    intent.putExtra("class_name", contact.getClassName());
                    context.startActivity(intent);
                }
            });
            return convertView;
        }

        String initial = contact.getScreenPinyin();
        // Only the first student with a given initial gets the heading: with students A, B, B,
        // only the first B row's position matches getPositionForSection('B'). A null or empty
        // pinyin gives no heading.
        if (initial != null && initial.length() > 0 && position == getPositionForSection(initial.toUpperCase().charAt(0))) {
            showCatalog(holder, String.valueOf(initial.toUpperCase().charAt(0)));
        }
        return convertView;
    }

    private void showCatalog(ViewHolder holder, String text) {
        holder.catalogView.setVisibility(View.VISIBLE);
        holder.catalogView.setText(text);
    }

    private class ViewHolder {
        TextView catalogView;
        ImageView avatarView;
        TextView nameView;
        TextView attentionView;
    }
}
