/*
 * Binds Contact entries to swipeable rows through MyBaseSwipeAdapter, which calls generateView to
 * build a row and fillValues to bind it. fillValues shows the initial on the first row of each
 * letter, loads the avatar with a default, shows an unread badge on the row whose id is -1, and
 * allows swiping except on the teacher list and that row. Delete-button and detail taps are
 * forwarded by position to the inherited deleteListener, which must be set before rows are tapped.
 * setContacts swaps the list without notifying.
 */
package net.pellato.android.duxue.module.mine.classmanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.renvenia.russula.R;
import com.renvenia.util.ImageUtil;

import java.util.List;

import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.entity.bean.Contact;

/**
 * Students or teachers of a class, sorted by initial, with the initial shown on the first row of
 * each letter. Student rows can be swiped open to delete; type 1 (the teacher list) cannot. The
 * synthetic first student row (id -1) opens the relative applications and shows their unread
 * count, which the fragment keeps in its birthdate.
 */
public class ContactListAdapter extends MyBaseSwipeAdapter {

    private Context context;
    private List<Contact> contacts;
    /**
     * 1 means the teacher list, where swiping to delete is off for every row.
     */
    private int type;

    public ContactListAdapter(Context context, List<Contact> contacts, int type) {
        this.context = context;
        this.contacts = contacts;
        this.type = type;
    }

    /**
     * Only replaces the reference; the caller has to notify the adapter.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts = contacts;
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
        return position;
    }

    /**
     * The first row whose initial is the given letter, or -1 when there is none.
     */
    public int getPositionForSection(int section) {
        // Scans from the top so the earliest match wins; null or empty initials are skipped, and
        // section is compared with the upper-cased first character's code.
        for (int i = 0; i < contacts.size(); i++) {
            String initial = contacts.get(i).getScreenPinyin();
            if (initial != null && initial.length() > 0 && initial.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The id by which the base class finds the SwipeLayout in each row.
        return R.id.swipe_container;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // Each row is built once here with its holder in the tag, which fillValues reads back.
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_manager_contact, null);
        ViewHolder holder = new ViewHolder();
        holder.catalog = (TextView) view.findViewById(R.id.tv_catalog);
        holder.deleteButton = (Button) view.findViewById(R.id.delete);
        holder.avatar = (ImageView) view.findViewById(R.id.iv_header);
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.badge = (TextView) view.findViewById(R.id.tv_badge);
        holder.swipeContainer = (SwipeLayout) view.findViewById(R.id.swipe_container);
        holder.detailLayout = (LinearLayout) view.findViewById(R.id.ll_detail);
        view.setTag(holder);
        return view;
    }

    @Override
    public void fillValues(final int position, View view) {
        ViewHolder holder = (ViewHolder) view.getTag();
        Contact contact = getContact(position);
        // The apply row is recognised only by its id of -1.
        boolean isApplyRow = contact.getId() == -1;

        String initial = contact.getScreenPinyin();
        // The apply row never gets a header, even when it is the first row with its initial.
        if (!isApplyRow && initial != null && initial.length() > 0
                && position == getPositionForSection(initial.toUpperCase().charAt(0))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(initial);
        } else {
            holder.catalog.setVisibility(View.GONE);
        }

        holder.name.setText(contact.getScreenName());
        // Without an avatar object an empty url is passed along with the df_avatar default.
        String avatarUrl = contact.getAvatar() != null ? contact.getAvatar().getSmall() : "";
        ImageUtil.loadImage(context, holder.avatar, avatarUrl, R.drawable.df_avatar);

        // On the apply row birthdate carries the unread count, e.g. 3 shows a badge "3" and 0
        // hides it; other rows never show the badge.
        if (isApplyRow && contact.getBirthdate() > 0) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(String.valueOf(contact.getBirthdate()));
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // Set on every bind so a recycled row takes the right state: off on the teacher list and
        // on the apply row.
        holder.swipeContainer.setSwipeEnabled(type != 1 && !isApplyRow);
        // Listeners are replaced on each bind with this row's position, so a recycled row reports
        // its current index.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDeleteClick(position);
            }
        });
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the detail area, the apply row's included, go to onItemClick with the
                // position, and the listener tells them apart.
                deleteListener.onItemClick(position);
            }
        });
    }

    private class ViewHolder {
        TextView catalog, name, badge;
        Button deleteButton;
        ImageView avatar;
        SwipeLayout swipeContainer;
        LinearLayout detailLayout;
    }
}
